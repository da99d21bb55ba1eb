package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A throw rolled on the turn state's Board as StageController.beginDrop launches it (position,
 * power, aim and hook as the packed bytes the throw steps set), run to rest as the game screen
 * does, and the pins read back as onRelease reads them.
 */
public class BallPhysicsTest {

    /** The pins-down mask of one ball on a full rack; drop[0] gets the gutter flag. */
    static short roll(int position, int power, int aim, int hook, boolean[] drop) {
        StageController stage = new StageController();
        stage.setCell(position);
        stage.setRed(power);
        stage.setGreen(aim);
        stage.setBlue(hook);
        Board board = stage.audio;
        synchronized (GameplayScreen2.lock) {
            board.reset(GameplayScreen2.toFixed(stage.getAlpha()), (short) 0);
            board.spawnShot(GameplayScreen2.toFixed(stage.getAlpha()), GameplayScreen2.toFixed(stage.getRed()),
                    GameplayScreen2.toFixed(stage.getGreen()), stage.getBalance());
            for (int i = 0; i < 1000 && !board.finished; i++) {
                board.simulate(10000);
            }
        }
        assertTrue("the ball comes to rest", board.finished);
        drop[0] = board.airborne;
        return board.collisionMask();
    }

    @Test
    public void aStraightFullBallTakesMostPinsAndAGutterBallNone() {
        boolean[] drop = new boolean[1];
        // centre of the lane, straight at the head pin, the most power short of a foul (240)
        short mask = roll(128, 239, 128, 128, drop);
        assertTrue("head pin down", (mask & 1) != 0);
        assertTrue("pins down: " + GameplayScreen2.countPins(mask), GameplayScreen2.countPins(mask) >= 7);
        assertFalse(drop[0]);
        // a full hook from the centre runs into the gutter before the pins
        mask = roll(128, 239, 128, 0, drop);
        assertEquals(0, mask);
        assertTrue("the gutter ball is flagged", drop[0]);
    }
}
