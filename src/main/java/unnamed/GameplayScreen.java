/*
 * Timed player screen that loads its timelines, two BallPanel tracks and a step group from sprite
 * bundle 42. It handles event 14 by clearing the launch state and sending event 8 to the game
 * flow. stopAll tears the step group down and drops every reference, so loadAssets must run again
 * before the screen is reused.
 */
package unnamed;

public class GameplayScreen extends TimedPlayer
{
    public StepGroup engine;
    public BallPanel leftTrack;
    public BallPanel rightTrack;
    public Timeline background;
    public Timeline overlay;
    public boolean launched;

    public final void stopAll()
    {
        super.stopAll();
        this.rightTrack = null;
        this.leftTrack = null;
        this.background = null;
        this.overlay = null;
        // The engine is dereferenced here, so stopAll needs loadAssets to have run since the last
        // stopAll. Target and index are cleared before complete, reset and clearLink.
        this.engine.target = null;
        this.engine.index = -1;
        this.engine.complete();
        this.engine.reset();
        this.engine.clearLink();
        this.engine = null;
    }

    public final boolean handleEvent(Widget caller, int eventId, int value)
    {
        // Event 14 is consumed here; every other event goes to the superclass.
        if (14 == eventId)
        {
            this.launched = false;
            this.engine.target = null;
            this.engine.index = -1;
            ((GameFlow) LaneScreen.context.resources).dispatchEvent(8, 0);
            return true;
        }

        return super.handleEvent(caller, eventId, value);
    }

    public final void dismiss()
    {
        super.dismiss();
        this.timer.setVisible(false);
        hideLabels();
    }

    public final void loadAssets()
    {
        super.loadAssets();

        ObjectReader reader = (((GameFlow) LaneScreen.context.resources).sceneManager.getSprite(42, true));
        this.background = (Timeline) reader.getObject(220);
        this.overlay = (Timeline) reader.getObject(227);
        this.slotMain = this.overlay;
        // The overlay also serves as the main slot, with a duration of 2000. Start tick and loop
        // start are both 250, the same value given to the step group.
        this.duration = 2000;
        this.slotH = (Timeline) reader.getObject(228);
        this.startTick = 250;
        this.slotV = (Timeline) reader.getObject(226);
        this.loopStart = 250;
        this.levelBar = (Widget) reader.getObject(63);

        this.rightTrack = (BallPanel) reader.getObject(158);
        this.leftTrack = (BallPanel) reader.getObject(159);

        Timeline timeline = (Timeline) reader.getObject(229);
        this.engine = new StepGroup(timeline, 250);
    }
}
