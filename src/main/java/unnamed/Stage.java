/*
 * Drives a stage screen whose mode is held in boolval. openNext and menuNav each run a timeline
 * from sprite pack 42 through a StepGroup linked back to this screen. While mode 4 is active,
 * onSizeChanged steps the StageController's board simulation and then replays its result through
 * the renderer. Event 11 starts that playback and shows the HUD, and event 14 with value 0 stops
 * it and hides the HUD.
 */
package unnamed;

public class Stage extends ChoiceScreen {
    
    public boolean active;
    
    public int count;

    public final boolean isInRange() {
        return 4 == this.boolval || 5 == this.boolval;
    }

    /**
     * Event 11 is consumed here, while event 14 and all other events still go on to the
     * superclass.
     */
    public final boolean handleEvent(Widget n, int n2, int n3) {
        boolean handled = false;

        GameModel ed = ((GameFlow) LaneScreen.context.resources).getRenderer();
        if (11 == n2) {
            this.active = true;
            ((Level) ed).hud.setVisible(true);
            handled = true;
        } else if (14 == n2 && n3 == 0) {
            this.active = false;
            ((Level) ed).hud.setVisible(false);
        }
        if (!handled && !super.handleEvent(n, n2, n3)) {
            return false;
        }
        return true;
    }

    public final void onSizeChanged(int n, int n2) {
        if (4 == this.boolval && this.active) {
            GameFlow e = (GameFlow) LaneScreen.context.resources;
            StageController x = e.gameSettings;
            // Elapsed time feeds the simulation until it finishes. count grows only on ticks where
            // it is already finished, including the tick it finishes on, and stats.indexFor(count)
            // chooses what the renderer shows.
            if (!x.audio.finished) {
                x.audio.simulate(n2);
            }
            if (x.audio.finished) {
                count += n2;
                e.getRenderer().updateSprites(x.audio.stats.indexFor(count));
            }
        }
    }

    public final void deactivate() {
        ((Level) ((GameFlow) LaneScreen.context.resources).getRenderer()).setState((byte) 8, false);
        super.deactivate();
    }

    public final void open() {
        super.open();
        // Modes other than 4, 5 and 9 to 16 put the renderer in state 9 and show what
        // indexFor(8000) selects.
        if (4 != this.boolval && 10 != this.boolval && 11 != this.boolval && 9 != this.boolval && 12 != this.boolval && 13 != this.boolval && 14 != this.boolval && 15 != this.boolval && 16 != this.boolval && 5 != this.boolval) {
            GameModel ed = ((GameFlow) LaneScreen.context.resources).getRenderer();
            ed.setState((byte) 9, true);
            ed.pendingMode = false;
            ed.updateSprites(((GameFlow) LaneScreen.context.resources).gameSettings.audio.stats.indexFor(8000));
        }
    }

    public final void openNext() {
        super.openNext();
        GameFlow e = (GameFlow) LaneScreen.context.resources;
        StageController x = e.gameSettings;
        Board t = x.audio;
        ObjectReader j = e.sceneManager.getSprite(42, true);
        int n = -1;
        int n4 = -1;
        // Mode 4 restarts playback: count and active are cleared, the board is reset and a shot is
        // spawned from the settings, converted with toFixed where needed, then renderLayer(0) is
        // called.
        if (4 == this.boolval) {
            this.count = 0;
            this.active = false;
            t.reset(LaneScreen.toFixed(x.getAlpha()), x.getCurrentValue());
            t.spawnShot(LaneScreen.toFixed(x.getAlpha()), LaneScreen.toFixed(x.getRed()), LaneScreen.toFixed(x.getGreen()), x.getBalance());
            e.getRenderer().renderLayer((byte) 0);
            n = 16;
            n4 = 1800;
        } else if (5 == this.boolval) {
            n = 16;
            n4 = 3000;
        }
        // Mode 4 plays timeline 16 for 1800 and mode 5 plays it for 3000.
        this._linkedEntryA = new StepGroup((Timeline) j.getObject(n), n4);
        // Link index 0 here; menuNav links its banner with index 1.
        this._linkedEntryA.setLink(this, 0);
        this._linkedEntryA.complete();
    }

    public final void menuNav() {
        super.menuNav();
        GameFlow e = (GameFlow) LaneScreen.context.resources;
        ObjectReader j = e.sceneManager.getSprite(42, true);
        int n = -1;
        int n4 = 0;
        // Every listed mode uses timeline 16 for 4250, except mode 4, which first sends key 1023
        // and sets state 9 before using timeline 17, and mode 5, which runs for 2000.
        switch (this.boolval) {
            case 0: {
                n = 16;
                n4 = 4250;
                break;
            }
            case 1: {
                n = 16;
                n4 = 4250;
                break;
            }
            case 2: {
                n = 16;
                n4 = 4250;
                break;
            }
            case 3: {
                n = 16;
                n4 = 4250;
                break;
            }
            case 4: {
                GameModel ed = e.getRenderer();
                ed.handleKey((short) 1023);
                ed.setState((byte) 9, true);
                ed.pendingMode = false;
                n = 17;
                n4 = 4250;
                break;
            }
            case 5: {
                n = 16;
                n4 = 2000;
                break;
            }
            case 6: 
            case 7: 
            case 8: 
            case 9: 
            case 10: 
            case 11: 
            case 12: 
            case 13: 
            case 14: 
            case 15: 
            case 16: {
                n = 16;
                n4 = 4250;
                break;
            }
        }
        this._linkedEntryA = new StepGroup((Timeline) j.getObject(n), n4);
        this._linkedEntryA.setLink(this, 1);
        this._linkedEntryA.complete();
    }
}
