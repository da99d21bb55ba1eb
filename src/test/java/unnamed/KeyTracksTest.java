package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * LaneScreen.findKey on a packed key track (key count, channels, size, precision bits, blend
 * flag, loop length, key times), as the tweens look up the key for a time.
 */
public class KeyTracksTest {

    @Test
    public void aTimeBeforeTheFirstKeyTakesTheLoopsLastKeyOrNone() {
        // keys at 10 and 20; a loop of 30 wraps a time before the first key to the last key
        short[] track = {2, 1, 1, 8, 0, 30, 10, 20, 5, 7};
        assertEquals(1, LaneScreen.findKey(4, track));
        // a loop shorter than the first key's time leaves no key before it
        track[5] = 3;
        assertEquals(-1, LaneScreen.findKey(2, track));
    }
}
