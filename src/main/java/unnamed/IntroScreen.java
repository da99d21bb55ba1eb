/*
 * Sets up a timed intro player from sprite resource 42, loading three timelines and a level bar,
 * with a 2000 duration and start and loop points of 250; dismissing it first shows the first two
 * voices.
 */
package unnamed;

public class IntroScreen extends TimedPlayer {

    public final void dismiss() {
        for (int i = 0; i < 2; i++) {
            this.voices[i].setVisible(true);
        }
        super.dismiss();
    }

    public final void loadAssets() {
        super.loadAssets();

        ObjectReader reader = ((GameFlow) LaneScreen.context.resources).sceneManager.getSprite(42, true);

        this.slotMain = (Timeline) reader.getObject(221);
        this.duration = 2000;
        this.slotH = (Timeline) reader.getObject(222);
        this.startTick = 250;
        this.slotV = (Timeline) reader.getObject(217);
        this.loopStart = 250;
        this.levelBar = (Widget) reader.getObject(61);
    }

}
