package unnamed;

public class IntroScreen extends AnimatedScreen {

    public final void resetMainSlot() {
        // Needs at least two voices; both are made visible before the base reset.
        for (int i = 0; i < 2; i++) {
            this.voices[i].setVisible(true);
        }
        super.resetMainSlot();
    }

    public final void loadAssets() {
        // Base assets load first; the sprites come from scene object 42.
        super.loadAssets();

        ObjectReader reader = ((Game) Engine.context.game).sceneManager.openObject(42, true);

        this.slotMain = (Sprite) reader.getObject(221);
        this.duration = 2000;
        this.slotH = (Sprite) reader.getObject(222);
        this.startTick = 250;
        this.slotV = (Sprite) reader.getObject(217);
        this.loopStart = 250;
        this.owner2 = (Widget) reader.getObject(61);
    }

}
