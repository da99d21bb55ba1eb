package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Media player wrapper built from an in-memory byte array.
 */
public class MediaClip {
    public Player player;
    public byte[] data = null;

    public final void close() {
        // Every player access locks the object from getPalette(), so close, state queries and
        // creation cannot interleave.
        synchronized (LaneScreen.getPalette()) {
            LaneScreen.getPalette().removeTask(this);
            // Needs a created player. Afterwards player is null and getPlayerState() returns 0.
            this.player.close();
            this.player = null;
        }
    }

    /**
     * Overridden to give the MIME type passed to Manager.createPlayer.
     */
    public String mimeType() {
        return "Undefined";
    }

    public final int getPlayerState() {
        synchronized (LaneScreen.getPalette()) {
            int state = 0;
            if (this.player != null) {
                state = this.player.getState();
            }
            return state;
        }
    }

    /**
     * Any failure while creating or realizing is swallowed, and player keeps whatever was
     * assigned.
     */
    public final void createPlayer() {
        try {
            synchronized (LaneScreen.getPalette()) {
                this.player = Manager.createPlayer(
                        new ByteArrayInputStream(this.data),
                        this.mimeType());
                this.player.realize();
            }
        } catch (Throwable unused) {
        }
    }
}
