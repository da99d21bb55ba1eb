package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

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
        synchronized (LaneScreen.lock) {
            board.reset(LaneScreen.toFixed(stage.getAlpha()), (short) 0);
            board.spawnShot(LaneScreen.toFixed(stage.getAlpha()), LaneScreen.toFixed(stage.getRed()),
                    LaneScreen.toFixed(stage.getGreen()), stage.getBalance());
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
        assertTrue("pins down: " + LaneScreen.countPins(mask), LaneScreen.countPins(mask) >= 7);
        assertFalse(drop[0]);
        // a full hook from the centre runs into the gutter before the pins
        mask = roll(128, 239, 128, 0, drop);
        assertEquals(0, mask);
        assertTrue("the gutter ball is flagged", drop[0]);
    }

    /**
     * A branch whose sphere misses the other leaf's by its inner sum still holds a leaf that
     * reaches it within the outer sums (each node: half size, margin), as a pin's groups do at its
     * ends: the contact is recorded.
     */
    @Test
    public void aLeafContactInsideABranchsOuterSumIsRecorded() throws Exception {
        Board board = new StageController().audio;
        BoundingNode branch = node(65536, 32768, 1, 0);
        BoundingNode leaf = node(32768, 32768, 0, 32768);
        branch.addChild(leaf);
        BoundingNode other = node(32768, 32768, 0, 131072);
        Method collide = Board.class.getDeclaredMethod("collideSpheres", BoundingNode.class, ObstacleMover.class,
                BoundingNode.class, ObstacleMover.class);
        collide.setAccessible(true);
        board.flags = 0;
        collide.invoke(board, branch, board.wheels[0], other, board.wheels[1]);
        assertEquals(1, board.flags);
    }

    static BoundingNode node(int half, int margin, int children, int x) {
        BoundingNode n = new BoundingNode(half, margin, children, new Vec3());
        n.bounds = new Vec3(x, 0, 0);
        n.active = true;
        return n;
    }
}
