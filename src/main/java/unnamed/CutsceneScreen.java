/*
 * Timed two-part sequence for screen 0x13, advanced by onSizeChanged with the tick it receives.
 * Once the screen pack has loaded (state 6) in phase 0, loadLevel attaches its root group and
 * phase 2 starts; phases 2 and 3 each last until their timer reaches 3000, and phase 3 shows
 * sprite pack 20 with a locale-based frame and loads audio 3. Phase 4 unloads and shows screen
 * 0x55. The constructor requests sprite packs 3 and 20 up front.
 */
package unnamed;

public class CutsceneScreen extends LevelScreen
{
    public byte     cutscenePhase = 0;
    public boolean  introDone;
    public int      phaseTimer;

    public final void unloadLevel()
    {
        super.unloadLevel();
        ((GameFlow) LaneScreen.context.resources).addPanelListener((Drawable) this);
        ((GameFlow) LaneScreen.context.resources).sceneManager.releaseSprite((short) 20);
    }

    public CutsceneScreen()
    {
        super((short) 0x13);

        GameFlow display = (GameFlow) LaneScreen.context.resources;
        ((GameFlow) LaneScreen.context.resources).sceneManager.getSprite((short) 3, true);

        display.sceneManager.getSprite((short) 20, true);
    }

    public final void onSizeChanged(int width, int tick)
    {
        // introDone is set when phase 3 loads audio 3, so the next call plays track 0 once and
        // clears it.
        if (introDone)
        {
            ((GameFlow) LaneScreen.context.resources).audio.play((byte) 0,false);
            introDone = false;
        }

        // Phase 0 waits here on each call until the pack reports state 6.
        if (   screenPack != null
                && screenPack.state == 6
                && cutscenePhase == 0)
        {
            loadLevel();
            switchPhase((byte) 2);
        }
        else
        {
            switch (cutscenePhase)
            {
            case 2:
                // Example: with ticks of 50 per call, phase 2 ends after 60 calls.
                this.phaseTimer += tick;
                if (this.phaseTimer >= 3000)
                {
                    switchPhase((byte) 3);
                }
                break;

            case 3:
                this.phaseTimer += tick;
                if (this.phaseTimer >= 3000)
                {
                    switchPhase((byte) 4);
                    break;
                }
                break;

            case 4:
                // unloadLevel releases sprite pack 20 before the next screen is shown.
                unloadLevel();
                ((GameFlow) LaneScreen.context.resources).showScreen((short) 0x55);
                break;
            }
        }
    }

    public final boolean keyStateChanged( int passThru, boolean state)
    {
        // Returns true exactly when state is true.
        boolean output = false;
        if (state)
            output = true;
        return output;
    }

    /**
     * Resets the phase timer, hides and detaches the current root group unless leaving phase 0,
     * picks the new group, then attaches and shows it; for a target other than 2 or 3 the current
     * group is shown again.
     */
    private void switchPhase(byte next)
    {
        GameFlow flow = (GameFlow) LaneScreen.context.resources;

        this.phaseTimer= 0;

        if ( this.cutscenePhase != 0)
        {
            this.rootGroup.setVisible(false);
            this.rootGroup.setOwner(null);
        }

        switch (next)
        {
        case 2:
            this.rootGroup = (Group) this.screenPack.getObject(0);
            break;

        case 3:
            // Pack 19 is released and pack 20 fetched; object 1 of that pack is a BallPanel whose
            // frame comes from LaneScreen.keyIndex of the cached locale.
            flow.sceneManager.releaseSprite((short) 19);
            this.rootGroup = null;
            this.screenPack = flow.sceneManager.getSprite((short) 20, true);
            this.rootGroup = (Group) this.screenPack.getObject(0);
            ((BallPanel) this.screenPack.getObject(1)).setFrame(LaneScreen.keyIndex(flow.cachedLocale));
            flow.audio.load(3);
            this.introDone = true;
            break;

        default:
            break;
        }
        this.rootGroup.setOwner(this);
        this.rootGroup.setVisible(true);
        this.cutscenePhase = next;
    }

    public final void loadLevel()
    {
        // Does nothing until the pack has loaded; then adds this screen under panels[1] and ends
        // the loading state.
        if (    this.screenPack != null
                && this.screenPack.state == 6 )
        {
            this.rootGroup = (Group) this.screenPack.getObject(0);
            this.prepareContent();
            this.rootGroup.setOwner(this);
            GameFlow display = (GameFlow) LaneScreen.context.resources;
            display.panels[1].addChild(this);
            display.setLoading(false);
        }
    }

}
