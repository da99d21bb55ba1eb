package unnamed;

import javax.microedition.media.Player;

/**
 * The pool's sound channel. A slot whose activeSlots entry is nonzero should sound, with that
 * entry as its loop count (-1 for ever).
 */
public class Worker {

    /**
     * Run by WorkerPool.updateWorkers: keeps each slot's player in step with the pool's lock.
     * Locked (the app is paused), a playing clip is stopped and keeps its slot, and a clip that has
     * already ended gives its slot up. Unlocked, a slot that should sound is started, on a new
     * player when the old one was closed (MicroEmulator closes a MIDI player at its end).
     */
    public final void update() {
        WorkerPool pool = LaneScreen.getPalette();
        for (int slot = 0; slot < pool.tasks.length; slot++) {
            MediaClip clip = pool.tasks[slot];
            if (clip != null && pool.activeSlots[slot] != 0) {
                try {
                    if (pool.locked) {
                        if (clip.getPlayerState() == Player.STARTED) {
                            clip.player.stop();
                        } else {
                            pool.activeSlots[slot] = 0;
                        }
                    } else if (clip.getPlayerState() != Player.STARTED) {
                        if (clip.getPlayerState() == 0) {
                            clip.createPlayer();
                        }
                        clip.player.setLoopCount(pool.activeSlots[slot]);
                        clip.player.start();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Gives up the slot (every slot for -1) and stops its clip, rewound so that it plays from the
     * start next time.
     */
    public final void stop(int slot) {
        WorkerPool pool = LaneScreen.getPalette();
        synchronized (pool) {
            for (int i = 0; i < pool.tasks.length; i++) {
                if (slot == -1 || slot == i) {
                    pool.activeSlots[i] = 0;
                    MediaClip clip = pool.tasks[i];
                    if (clip != null && clip.getPlayerState() != 0) {
                        try {
                            clip.player.stop();
                            clip.player.setMediaTime(0);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }
}
