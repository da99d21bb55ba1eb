/*
 * Timed player screen holding a level value that starts at 128, plus two step groups built from
 * bundle 42. loadAssets must run before stopAll, which clears and drops both groups.
 * startWithoutDelay only forwards to startWithDelay, which also shows the timer and starts motion
 * on slotW.
 */
package unnamed;

public class PositionStep extends TimedPlayer
{
    /**
     * Returned by getValue. setValue stores any value without range checks.
     */
    public int value = 128;
    public StepGroup leftBar;
    public StepGroup rightBar;

    public final void stopAll()
    {
        super.stopAll();
        this.rightBar.clearLink();
        this.rightBar = null;
        this.leftBar.clearLink();
        this.leftBar = null;
    }

    public final int getValue() { return this.value; }

    public final void setValue(int level)
    {
        this.value = level;
    }

    public final void loadAssets()
    {
        super.loadAssets();

        ObjectReader var_SEInputStream = ((GameFlow)LaneScreen.context.resources).sceneManager.getSprite(42, true);
        this.slotMain = (Timeline) var_SEInputStream.getObject(215);
        this.duration = 500;
        this.slotH = (Timeline) var_SEInputStream.getObject(216);
        // The main and horizontal slots use a duration of 500 and start tick 1; both bar step
        // groups are built with the same 500.
        this.startTick = 1;
        
        this.levelBar = (Widget) var_SEInputStream.getObject(60);

        Timeline var_AppResources = (Timeline) var_SEInputStream.getObject(218);
        this.rightBar = new StepGroup(var_AppResources, 500, true);

        Timeline var_Resources = (Timeline) var_SEInputStream.getObject(219);
        this.leftBar = new StepGroup(var_Resources, 500, true);
    }

    public final void startWithoutDelay(boolean unused)
    {
        startWithDelay(unused);
    }

    public final void startWithDelay(boolean unused)
    {
        super.startWithDelay(unused);
        this.timer.setVisible(true);
        LaneScreen.startMotion(this.slotW, 0);
    }
}
