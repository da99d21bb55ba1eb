package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import ca.lanredex.flight.J2MEApp;

/**
 * J2MEApp's event queue as the platform fills it (the canvas's key callbacks, pauseApp and
 * startApp). Holding LaneScreen.lock keeps the game loop from draining it while it is
 * inspected. Key 99999 maps to no game key, so the events that reach the game do nothing.
 */
public class EventQueueTest {
    static final int KEY = 99999;
    J2MEApp app;

    @Before
    public void runningAndDrained() {
        app = MidletHarness.start();
        MidletHarness.waitFor("an empty queue", 5000, new MidletHarness.Condition() {
            public boolean holds() {
                return app.eventCount == 0 && !app.gamePaused;
            }
        });
    }

    static int type(long entry) {
        return (int) (entry >> 32);
    }

    static int param(long entry) {
        return (int) entry;
    }

    @Test
    public void pressesStopAtFiveAndInputAtSix() {
        MainCanvas canvas = LaneScreen.cache;
        synchronized (LaneScreen.lock) {
            for (int i = 0; i < 7; i++) {
                canvas.keyPressed(KEY);
            }
            assertEquals(5, app.eventCount);
            canvas.keyReleased(KEY);
            canvas.keyReleased(KEY);
            assertEquals(6, app.eventCount);
            assertEquals(0, type(app.eventQueue[0]));
            assertEquals(KEY, param(app.eventQueue[0]));
            assertEquals(1, type(app.eventQueue[5]));
        }
        MidletHarness.waitFor("the loop to take them", 5000, new MidletHarness.Condition() {
            public boolean holds() {
                return app.eventCount == 0;
            }
        });
    }

    @Test
    public void aPauseEmptiesTheQueueAndAQueuedResumeBlocksTheRest() {
        MainCanvas canvas = LaneScreen.cache;
        final boolean poolLocked = LaneScreen.getPalette().locked;
        synchronized (LaneScreen.lock) {
            canvas.keyPressed(KEY);
            canvas.keyPressed(KEY);
            canvas.keyReleased(KEY);
            app.pauseApp();
            assertEquals("only the pause is left", 1, app.eventCount);
            assertEquals(2, type(app.eventQueue[0]));
            assertEquals(-1, param(app.eventQueue[0]));
            canvas.keyPressed(KEY);
            assertEquals("input waits for the resume", 1, app.eventCount);
            app.startApp();
            assertEquals(2, app.eventCount);
            assertEquals(4, type(app.eventQueue[1]));
            app.pauseApp();
            app.startApp();
            canvas.keyPressed(KEY);
            assertEquals("nothing passes a queued resume", 2, app.eventCount);
        }
        MidletHarness.waitFor("the pause and the resume", 5000, new MidletHarness.Condition() {
            public boolean holds() {
                return app.eventCount == 0 && !app.gamePaused && app.running;
            }
        });
        synchronized (LaneScreen.lock) {
            assertEquals("the pool's lock is restored", poolLocked, LaneScreen.getPalette().locked);
            // the release of the key that woke the game has lost its press and is dropped
            canvas.keyReleased(KEY);
            assertEquals(0, app.eventCount);
            canvas.keyPressed(KEY);
            canvas.keyReleased(KEY);
            assertEquals(2, app.eventCount);
        }
    }

    @Test
    public void pausedTimeIsNotCountedAndInputIsDropped() throws Exception {
        app.pauseApp();
        MidletHarness.waitFor("the pause", 5000, new MidletHarness.Condition() {
            public boolean holds() {
                return app.gamePaused && !app.running;
            }
        });
        long base = app.totalPlayTime;
        LaneScreen.cache.keyPressed(KEY);
        assertEquals(0, app.eventCount);
        Thread.sleep(300);
        app.startApp();
        MidletHarness.waitFor("the resume", 5000, new MidletHarness.Condition() {
            public boolean holds() {
                return !app.gamePaused && app.running;
            }
        });
        assertTrue("the start moves on by the pause", app.totalPlayTime - base >= 300);
        assertFalse(app.appSuspended);
    }

    /**
     * A pause that empties the queue after the game loop has seen an entry but before it takes
     * it: the loop takes nothing, and the queue still works.
     */
    @Test
    public void aQueueEmptiedBeforeTheLoopTakesItsEntryStaysEmpty() throws Exception {
        synchronized (app.eventQueue) {
            LaneScreen.cache.keyPressed(KEY);
            while (app.gameThread.getState() != Thread.State.BLOCKED) {
                Thread.sleep(5);
            }
            // as the pause's first step leaves it
            app.eventCount = 0;
        }
        Thread.sleep(100);
        assertEquals(0, app.eventCount);
        LaneScreen.cache.keyPressed(KEY);
        assertEquals(KEY, param(app.eventQueue[0]));
    }
}
