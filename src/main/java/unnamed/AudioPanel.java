/*
 * Loads scene 42 and puts its object 50 into each of the three inherited panel fields; refresh
 * does nothing.
 */
package unnamed;

/**
 * Settings panel whose three panels are taken from scene 42.
 */
public class AudioPanel extends ScoreboardController
{
    public final void refresh( boolean z1 )
    {
    }

    public final void loadWidgets()
    {
        ObjectReader reader = ((GameFlow)LaneScreen.context.resources).sceneManager.getSprite(42, true);

        panelY = (Group)reader.getObject(50);
        slots = (Group)reader.getObject(50);
        panelD = (Group)reader.getObject(50);

        // The panels are assigned first so they are set before the base loadWidgets runs.
        super.loadWidgets();
    }
}
