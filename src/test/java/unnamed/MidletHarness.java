package unnamed;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import ca.lanredex.flight.J2MEApp;

/**
 * Shared by the job tests: runs the MIDlet once per JVM in MicroEmulator's Headless (memory record
 * store, the JAD's properties), sends keys through the MainCanvas and waits for the program.
 */
public final class MidletHarness {
    /** MIDP key codes of the emulated device, as MainCanvas receives them. */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = 42, POUND = 35;

    /** A condition on the program's state, read under LaneScreen.lock. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    private MidletHarness() {
    }

    /** Starts the MIDlet (again, if it was destroyed) and waits until its first screen shows. */
    public static synchronized J2MEApp start() {
        J2MEApp app = LaneScreen.application;
        if (app == null) {
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--propertiesjad",
                    "src/main/jad/J2MEApp.jad", "--appclassloader", "system", "ca.lanredex.flight.J2MEApp"});
        } else if (app.destroyed) {
            // The same emulator (and so the same record store) starts a new instance.
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        } else {
            return app;
        }
        waitFor("the first screen", 30000, new Condition() {
            public boolean holds() {
                return !LaneScreen.application.starting && top() != null;
            }
        });
        return LaneScreen.application;
    }

    /** Destroys the running MIDlet as the platform does (destroyApp, then notifyDestroyed), then starts a new one. */
    public static J2MEApp restart() throws Exception {
        stop();
        return start();
    }

    /**
     * Destroys the MIDlet as the platform does; destroyApp saves. The old game thread may stay
     * parked in serviceRepaints, as the emulator serves no repaint to a destroyed MIDlet.
     */
    public static void stop() throws Exception {
        final J2MEApp app = LaneScreen.application;
        MIDletBridge.getMIDletAccess(app).destroyApp(true);
        MIDletBridge.getMicroEmulator().notifyDestroyed(MIDletBridge.getMIDletContext(app));
        waitFor("the game thread to end", 10000, new Condition() {
            public boolean holds() {
                return !app.gameThread.isAlive() || app.gameThread.getState() == Thread.State.WAITING;
            }
        });
    }

    /** Presses and releases a key (a MIDP key code) through the MainCanvas, letting the game loop take each. */
    public static void press(int keyCode) {
        LaneScreen.cache.keyPressed(keyCode);
        settle(120);
        LaneScreen.cache.keyReleased(keyCode);
        settle(250);
    }

    /** Presses the keys in turn. */
    public static void press(int... keyCodes) {
        for (int k : keyCodes) {
            press(k);
        }
    }

    /**
     * Moves the top screen's list by UP or DOWN presses to the entry whose command is the one given
     * (the entry's alignX), waits until the screen takes keys (phase 3), then presses FIRE.
     */
    public static void choose(final int command) {
        waitFor("a list with command " + command, 20000, new Condition() {
            public boolean holds() {
                return top() instanceof LevelScreen && ((LevelScreen) top()).phase == 3 && indexOf(command) >= 0;
            }
        });
        for (int i = 0; i < 20 && selected() != command; i++) {
            press(indexOf(command) < list().currentIndex ? UP : DOWN);
        }
        if (selected() != command) {
            throw new AssertionError("entry " + command + " cannot be selected on " + describe(top()));
        }
        press(FIRE);
    }

    private static SelectionGroup list() {
        LinkedMenuItem t = top();
        return t instanceof LevelScreen && ((LevelScreen) t).selectionGroup instanceof SelectionGroup
                ? (SelectionGroup) ((LevelScreen) t).selectionGroup : null;
    }

    private static int indexOf(int command) {
        SelectionGroup g = list();
        for (int i = 0; g != null && i < g.count; i++) {
            if (g.getEntity(i).alignX == command && g.getEntity(i).active) {
                return i;
            }
        }
        return -1;
    }

    private static int selected() {
        synchronized (LaneScreen.lock) {
            SelectionGroup g = list();
            return g == null || g.currentIndex < 0 ? Integer.MIN_VALUE : g.getEntity(g.currentIndex).alignX;
        }
    }

    /** Where the widget is drawn (Widget.getAbsoluteX and getAbsoluteY). */
    public static int[] onScreen(Widget w) {
        return new int[] {w.getAbsoluteX(), w.getAbsoluteY()};
    }

    /** The top screen (the flow's focus target), or null. */
    public static LinkedMenuItem top() {
        GameFlow flow = LaneScreen.mainEngine;
        return flow == null ? null : flow.focusTarget;
    }

    /** The game flow (LaneScreen.mainEngine). */
    public static GameFlow flow() {
        return LaneScreen.mainEngine;
    }

    /** Waits until the condition holds (checked under LaneScreen.lock); fails after timeoutMs. */
    public static void waitFor(String what, long timeoutMs, Condition c) {
        long end = System.currentTimeMillis() + timeoutMs;
        Throwable last = null;
        while (true) {
            try {
                synchronized (LaneScreen.lock) {
                    if (c.holds()) {
                        return;
                    }
                }
                last = null;
            } catch (Throwable e) {
                last = e;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; top screen: " + describe(top()), last);
            }
            settle(20);
        }
    }

    /** Waits until the top screen is an instance of the class. */
    public static <T> T waitForTop(final Class<T> type, long timeoutMs) {
        waitFor("a " + type.getSimpleName() + " on top", timeoutMs, new Condition() {
            public boolean holds() {
                return type.isInstance(top());
            }
        });
        return type.cast(top());
    }

    /** Waits until a screen of the class is on top and built (phase 3, taking keys). */
    public static <T extends LevelScreen> T waitForScreen(final Class<T> type, long timeoutMs) {
        waitFor("a built " + type.getSimpleName() + " on top", timeoutMs, new Condition() {
            public boolean holds() {
                return type.isInstance(top()) && ((LevelScreen) top()).phase == 3;
            }
        });
        return type.cast(top());
    }

    static String describe(Object o) {
        return o == null ? "none" : o.getClass().getSimpleName();
    }

    /** Sleeps, giving the game loop time to run. */
    public static void settle(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
