package unnamed;

import javax.microedition.lcdui.Display;

/**
 * Sound and vibration. The clips are the objects of one bound resource pack (3 in the menus, 4 in
 * the game), so a clip id is its index there. They play one at a time on the pool's slot, and only
 * while options.status is nonzero; vibration needs options.visible.
 */
public class AudioController {
    /**
     * Armed when a game starts; the root menu then plays track 0 once and clears it.
     */
    public boolean queued;

    /**
     * The pool's worker, which plays the slot.
     */
    public Worker channel = LaneScreen.getPalette().workers[0];

    /**
     * The bound pack, null after reset.
     */
    public ObjectReader clips;

    /**
     * Stops the channel, closes the players of the bound pack and unbinds it.
     */
    public final void reset() {
        this.channel.stop(-1);
        if (this.clips != null) {
            for (int i = 0; i < this.clips.objectCount; i++) {
                Object clip = this.clips.objects[i];
                if (clip instanceof MediaClip && ((MediaClip) clip).player != null) {
                    ((MediaClip) clip).close();
                }
            }
        }
        this.clips = null;
    }

    /**
     * Binds the clips of the pack, loading it now if it is not loaded, and creates the players
     * they do not have yet.
     */
    public final void load(int pack) {
        this.clips = ((GameFlow) LaneScreen.context.resources).sceneManager.getSprite(pack, false);
        for (int i = 0; i < this.clips.objectCount; i++) {
            Object clip = this.clips.objects[i];
            if (clip instanceof MediaClip && ((MediaClip) clip).getPlayerState() == 0) {
                ((MediaClip) clip).createPlayer();
            }
        }
    }

    /**
     * Starts clip id on the channel in place of what it plays, for ever when loop is set. Does
     * nothing while the sound option is off or no pack is bound.
     */
    public final void play(byte id, boolean loop) {
        if (this.clips != null && ((GameFlow) LaneScreen.context.resources).options.status != 0) {
            WorkerPool pool = LaneScreen.getPalette();
            synchronized (pool) {
                this.channel.stop(-1);
                pool.tasks[0] = (MediaClip) this.clips.getObject(id);
                pool.activeSlots[0] = loop ? -1 : 1;
                pool.updateWorkers();
            }
        }
    }

    /**
     * Vibrates for ms milliseconds while the vibration option is on; true when the device did.
     */
    public final boolean vibrate(int ms) {
        return ((GameFlow) LaneScreen.context.resources).options.visible
                && Display.getDisplay(LaneScreen.application).vibrate(ms);
    }
}
