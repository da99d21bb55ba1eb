package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.MidletHarness.*;

import java.lang.reflect.Method;
import java.util.BitSet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game-play jobs, walked by keys from the main menu: a quick game against the CPU with the four
 * throw steps, the in-game menu (resume, replay of the last roll, quit), a game in each mode to its
 * end, practice with pin setup and the replay of saved throws. Rolls are skipped with the
 * left soft key once solved, as a player may; the aim is moved to a strike line by holding RIGHT.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {
    /** LevelSelectScreen choices: 1 is the first CPU opponent, 4 plays alone. */
    static final int CPU = 1, ALONE = 4;

    /** The aim that, with the steps taken as soon as they show, knocks all ten pins down (182 to 202). */
    static final int STRIKE_AIM = 182;

    /** States of the turn seen while playing, and whether the frame-result banner showed in state 13. */
    static final BitSet seen = new BitSet();
    static boolean bannerShown;

    static StageController stage() {
        return flow().gameSettings;
    }

    static LaneScreen game() {
        return (LaneScreen) top();
    }

    static PlayerBase sheet(int player) {
        return stage().stack.branches[player].renderer;
    }

    /** Reaches the main menu, entering a bowler name first on a fresh start. */
    static void toMainMenu() {
        start();
        if (LaneScreen.toJavaString(flow().options.name).length() == 0) {
            waitFor("the name entry", 60000, new Condition() {
                public boolean holds() {
                    if (!(top() instanceof ShopScreen) || ((LevelScreen) top()).phase != 3) {
                        LaneScreen.cache.keyPressed(FIRE); // language, sound prompt, title
                        LaneScreen.cache.keyReleased(FIRE);
                        return false;
                    }
                    return true;
                }
            });
            press('2');
            settle(1000);
            press(SOFT_LEFT);
        }
        MenuJobsTest.toMainMenu();
    }

    /** Main menu: play (46), the game types (48), then the mode's entry. */
    static void openMode(int command) {
        toMainMenu();
        choose(46);
        choose(48);
        choose(command);
    }

    /** Picks the opponent on the mode's setup screen and starts (87), past the tips (58). */
    static LaneScreen startGame(int opponent) {
        LevelSelectScreen setup = waitForScreen(LevelSelectScreen.class, 10000);
        SelectionGroup choices = (SelectionGroup) ((SelectionGroup) setup.selectionGroup).getEntity(0).getChild(1);
        while (choices.currentIndex != opponent) {
            press(choices.currentIndex < opponent ? RIGHT : LEFT);
        }
        press(FIRE); // applies the choice (14)
        choose(87);
        return enterGame();
    }

    static LaneScreen enterGame() {
        waitFor("the game or its tips", 10000, new Condition() {
            public boolean holds() {
                return top() instanceof LaneScreen || top() instanceof OptionsScreen && ((LevelScreen) top()).phase == 3;
            }
        });
        if (top() instanceof OptionsScreen) {
            press(SOFT_LEFT); // play (58)
        }
        LaneScreen g = waitForScreen(LaneScreen.class, 20000);
        seen.clear();
        bannerShown = false;
        return g;
    }

    /** Waits until the turn is in the state and the screen takes keys. */
    static void waitState(final int state) {
        try {
            waitFor("turn state " + state, 20000, new Condition() {
                public boolean holds() {
                    return top() instanceof LaneScreen && game().phase == 3 && stage().state == state;
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " in turn state " + stage().state);
        }
    }

    /** Waits until the step of the state shows (its panel's main motion plays). */
    static void waitStep(final int state, final TimedPlayer step) {
        waitFor("the step of state " + state, 10000, new Condition() {
            public boolean holds() {
                return stage().state == state && step.phase == 3;
            }
        });
    }

    /** One throw of the human: the aim by holding LEFT or RIGHT to reach aim, then FIRE in each step. */
    static void throwBall(int aim) {
        LaneScreen g = game();
        if (stage().state == 1) {
            waitStep(1, g.progress);
        }
        if (stage().state == 1 && g.progress.value != aim) {
            int key = g.progress.value > aim ? LEFT : RIGHT;
            LaneScreen.cache.keyPressed(key);
            for (int i = 0; i < 300 && (key == LEFT ? g.progress.value > aim : g.progress.value < aim); i++) {
                settle(5);
            }
            LaneScreen.cache.keyReleased(key);
        }
        TimedPlayer[] steps = {g.progress, g.tally, g.carousel, g.shared};
        for (int s = stage().state; s <= 4; s++) {
            waitStep(s, steps[s - 1]);
            for (int i = 0; i < 30 && stage().state == s; i++) {
                press(FIRE);
            }
        }
    }

    /** Plays by keys until the condition holds: the human throws, rolls and banners are skipped. */
    static void play(long timeoutMs, Condition until, int aim) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            synchronized (LaneScreen.lock) {
                if (until.holds()) {
                    return;
                }
            }
            assertTrue("game left or timed out in state " + stage().state, top() instanceof LaneScreen
                    && System.currentTimeMillis() < end);
            LaneScreen g = game();
            int state = stage().state;
            seen.set(state);
            bannerShown |= state == 13 && g.hud.visible;
            if (g.phase != 3) {
                settle(50);
            } else if (state == 1 && stage().stack.branches[stage().stack.current].seat != 1) {
                throwBall(aim);
            } else if ((state == 5 || state == 13 || state >= 8 && state <= 10) && g.leftSoftKey.active) {
                press(SOFT_LEFT);
            } else {
                settle(50);
            }
        }
    }

    static final Condition GAME_END = new Condition() {
        public boolean holds() {
            return stage().state == 15;
        }
    };

    @Test
    public void a1QuickGameAgainstTheCpuWithTheThrowSteps() throws Exception {
        openMode(78);
        LaneScreen g = startGame(CPU);
        assertTrue(stage().stack.isClassic());
        assertEquals(2, stage().stack.count);
        // Before any throw the in-game menu has no roll to replay (35), and resume (58) goes back.
        press(SOFT_RIGHT);
        BowlingScreen menu = waitForScreen(BowlingScreen.class, 10000);
        assertTrue(menu.mainPanel.alignX == 35 && !menu.mainPanel.active);
        choose(58);
        g = waitForScreen(LaneScreen.class, 20000);

        // Position: holding LEFT moves the aim; FIRE hands it to the turn state.
        waitStep(1, g.progress);
        assertEquals(128, g.progress.value);
        // An aim key off the centre queues the lane's rows and the far-view pins for repaint, so
        // they pan with it.
        synchronized (LaneScreen.lock) {
            RectPacker dirty = LaneScreen.registry;
            dirty.count = 0;
            g.keyRepeated(3);
            for (int y = ((Level) flow().getRenderer()).ballPos[6][1]; y < 287; y++) {
                for (int x = 0; x < 352; x++) {
                    int k = 0;
                    while (k < dirty.count && !(x >= dirty.startXs[k] && x < dirty.startXs[k] + dirty.widths[k]
                            && y >= dirty.startYs[k] && y < dirty.startYs[k] + dirty.heights[k])) {
                        k++;
                    }
                    assertTrue("(" + x + ", " + y + ") not queued", k < dirty.count);
                }
            }
        }
        LaneScreen.cache.keyPressed(LEFT);
        settle(900);
        LaneScreen.cache.keyReleased(LEFT);
        int aim = g.progress.value;
        assertTrue("aim " + aim, aim < 128);
        // The camera pans with the aim: each lane row, shifted as Level draws it, spans the screen.
        synchronized (LaneScreen.lock) {
            Level level = (Level) flow().getRenderer();
            Method shift = Level.class.getDeclaredMethod("computeOffset", int.class);
            shift.setAccessible(true);
            short[] rows = ((AnimationFrames) level.balls[0].sheet).frameData;
            for (int c = 0; c < 156; c++) {
                int x = level.cellOffsets[0][0] + rows[c * 8 + 4] + (Integer) shift.invoke(level, level.cellOffsets[0][1] + c);
                assertTrue("row " + c + " drawn from " + x, x <= 0 && x + rows[c * 8 + 2] >= 352);
            }
            // Each far-view pin (ball sprite 9 - i is pin i, as handleKey hides it), placed as Level
            // draws it, stands on its spot near the lane's far end.
            for (int i = 0; i < 10; i++) {
                short[] pin = level.ballPos[9 - i], spot = level.projectToScreen(((AimController) level.sprites[i]).currentInput);
                int x = pin[0] + (Integer) shift.invoke(level, pin[1] + pin[3]) + pin[2] / 2, bottom = pin[1] + pin[3];
                assertTrue("pin " + i + " at " + x + ", " + bottom, level.rightSprites[i].visible && spot[1] >= 131 && spot[1] < 147
                        && Math.abs(x - spot[0]) <= 2 && Math.abs(bottom - spot[1]) <= 2);
            }
        }
        press(FIRE);
        waitStep(2, g.tally);
        assertEquals(aim, stage().getAlpha());
        // Power, spin and hook: each gauge's value at FIRE goes to the turn state.
        press(FIRE);
        waitStep(3, g.carousel);
        assertEquals(g.tally.getValue(), stage().getRed());
        press(FIRE);
        waitStep(4, g.shared);
        assertEquals(g.carousel.getValue(), stage().getGreen());
        for (int i = 0; i < 30 && stage().state == 4; i++) {
            press(FIRE);
        }
        assertEquals(g.shared.getValue(), stage().packedState & 255);

        // The roll: the physics is solved and replayed to its end (no key), then the pins are scored.
        waitFor("the first ball to be scored", 40000, new Condition() {
            public boolean holds() {
                return sheet(0).cursorCol == 1 || sheet(0).cursorRow == 1;
            }
        });
        int down = LaneScreen.countPins(stage().stack.branches[0].frame);
        if (stage().getRed() < 240 && down < 10) { // neither a foul nor a strike
            assertEquals(down, sheet(0).cells[0]);
        }

        // The rest of the frame, then the CPU's turn.
        play(60000, new Condition() {
            public boolean holds() {
                return stage().stack.current == 1;
            }
        }, STRIKE_AIM);
        play(60000, new Condition() {
            public boolean holds() {
                return stage().stack.current == 0;
            }
        }, STRIKE_AIM);
        assertTrue("CPU turn", seen.get(6));
        assertTrue("frame-result banner", bannerShown);
        assertEquals(1, sheet(1).cursorRow);
        assertTrue(sheet(1).cells[0] >= 0);
    }

    @Test
    public void a2InGameMenuResumesReplaysTheRollAndQuits() throws Exception {
        if (!(top() instanceof LaneScreen)) {
            openMode(78);
            startGame(CPU);
        }
        // The replay (35) is offered when the menu is opened while aiming after a throw that left pins.
        play(60000, new Condition() {
            public boolean holds() {
                return stage().state == 1 && stage().stack.current == 0 && stage().savedValue != 1023;
            }
        }, 128);
        final PlayerBase before = sheet(0);
        int balls = before.cursorCol;
        press(SOFT_RIGHT);
        waitForScreen(BowlingScreen.class, 10000);
        choose(58); // resume
        waitForScreen(LaneScreen.class, 20000);
        waitState(1);
        assertSame(before, sheet(0));
        assertEquals(balls, sheet(0).cursorCol);

        // The replay of the last roll (35); '#' during it saves the throw.
        int saved = flow().dataLoader.cursor;
        press(SOFT_RIGHT);
        waitForScreen(BowlingScreen.class, 10000);
        choose(35);
        waitForScreen(LaneScreen.class, 20000);
        waitFor("the replay", 10000, new Condition() {
            public boolean holds() {
                return stage().state == 5 && stage().replaying && stage().audio.finished;
            }
        });
        // The side panel shows the board over the whole screen.
        GameModel board = flow().getRenderer();
        assertArrayEquals(new int[] {0, 0, 352, 416}, new int[] {onScreen(board)[0], onScreen(board)[1], board.width, board.height});
        savedThrow = stage().cachedPacked;
        press(POUND);
        assertEquals(saved + 1, flow().dataLoader.cursor);
        press(SOFT_LEFT); // skip: back to the throw
        waitState(1);
        assertSame(before, sheet(0));
        assertEquals(balls, sheet(0).cursorCol);

        press(SOFT_RIGHT);
        waitForScreen(BowlingScreen.class, 10000);
        choose(84); // quit
        choose(72); // yes
        waitForScreen(SettingsMenu.class, 10000);
    }

    /** The throw a2 saved. */
    static int savedThrow;

    @Test
    public void b1ClassicTenFramesEndWithTheScoreCardAndResults() throws Exception {
        openMode(78);
        startGame(ALONE);
        assertEquals(1, stage().stack.count);
        play(150000, GAME_END, STRIKE_AIM);
        LaneScreen g = game();
        PlayerBase sheet = sheet(0);
        assertTrue(sheet.flagged);
        assertEquals(9, sheet.cursorRow);
        assertEquals(sheet.totalPoints, sheet.cells[30]); // the tenth frame's total
        if (sheet.cells[27] == 10) {
            assertTrue("a strike in the tenth frame earns its bonus balls", sheet.cells[29] >= 0);
        }
        waitFor("the score card", 10000, new Condition() {
            public boolean holds() {
                return game().hud.visible;
            }
        });
        assertTrue(g.hud.visible);
        press(SOFT_LEFT);
        waitForScreen(ComparisonLabel.class, 20000); // the results of a lone game (33)
    }

    @Test
    public void b2TimedGameEnds() throws Exception {
        openMode(80);
        startGame(ALONE);
        assertTrue(stage().stack.isTimed());
        play(120000, GAME_END, STRIKE_AIM);
        assertTrue(sheet(0).flagged);
        press(SOFT_LEFT);
        waitForScreen(ComparisonLabel.class, 20000);
    }

    @Test
    public void b3TargetGameEnds() throws Exception {
        openMode(79);
        startGame(ALONE);
        assertTrue(stage().stack.isTarget());
        play(120000, GAME_END, 128);
        assertTrue(sheet(0).flagged);
        press(SOFT_LEFT);
        waitForScreen(ComparisonLabel.class, 20000);
    }

    @Test
    public void b4PracticeWithPinSetup() throws Exception {
        openMode(82);
        enterGame();
        assertTrue(stage().stack.isPractice());
        waitState(1);
        press(POUND); // pin setup
        waitState(7);
        // It shows the close-up, whose backdrop covers the lane's rows.
        final Level level = (Level) flow().getRenderer();
        waitFor("the close-up", 5000, new Condition() {
            public boolean holds() {
                return level.hudPanel.visible;
            }
        });
        ColorBox backdrop = (ColorBox) level.hudPanel.firstChild;
        int[] at = onScreen(backdrop), lane = onScreen(level.rowBounds[0]);
        assertTrue(backdrop.visible && backdrop.enabled && backdrop.active);
        assertTrue(at[0] <= 0 && at[0] + backdrop.width >= 352
                && at[1] <= lane[1] && at[1] + backdrop.height >= lane[1] + level.rowBounds[0].height);
        press('1', '2', '3', '5'); // knock down pins 0, 1, 2 and 4
        assertEquals(0x17, stage().stack.branches[stage().stack.current].frame);
        // The pin diagram and the far-view pins follow the set-up pins.
        for (int i = 0; i < 10; i++) {
            boolean up = (0x17 >> i & 1) == 0;
            assertTrue("pin " + i, level.leftSprites[i].visible == up && level.rightSprites[i].visible == up);
        }
        press(SOFT_LEFT); // done: the aim again (its release already takes the position)
        waitFor("the aim", 10000, new Condition() {
            public boolean holds() {
                return stage().state == 1 || stage().state == 2;
            }
        });
        assertEquals(0x17, stage().getCurrentValue());
        for (int i = 0; i < 3 && !(stage().state == 5 && stage().audio.finished); i++) {
            throwBall(128); // a foul (full power) is not rolled: throw again
            waitFor("the roll to be solved", 20000, new Condition() {
                public boolean holds() {
                    return stage().state == 5 && stage().audio.finished || stage().state == 1;
                }
            });
        }
        // The roll starts from the set-up pins: those stay down, others may fall.
        assertEquals(0x17, stage().audio.collisionMask() & 0x17);
        play(30000, new Condition() {
            public boolean holds() {
                return stage().state == 1;
            }
        }, 128);
        assertEquals(0x17, stage().getCurrentValue()); // practice sets them up again
    }

    @Test
    public void b5ReplayOfSavedThrows() throws Exception {
        toMainMenu();
        choose(46);
        choose(38);
        waitForScreen(CampScreen.class, 10000);
        assertTrue("a saved throw is listed", ((SelectionGroup) ((LevelScreen) top()).selectionGroup).getEntity(1).active);
        choose(88);
        waitForScreen(LaneScreen.class, 20000);
        assertTrue(stage().stack.isTutorial());
        waitState(1);
        press(FIRE); // watch
        waitState(5);
        assertTrue(stage().replaying);
        // LEFT and RIGHT step through the saved throws: there and back to the first.
        browse(RIGHT, 1);
        browse(LEFT, 0);
        waitState(15);
        assertEquals(savedThrow, stage().cachedPacked);
        press(FIRE);
        waitState(5);
        assertTrue(stage().replaying);
        waitFor("the saved throw to be replayed", 20000, new Condition() {
            public boolean holds() {
                return game().progressValue > 0;
            }
        });
    }

    /** Holds the key until the saved-throw cursor reaches the slot. */
    static void browse(int key, int slot) {
        LaneScreen.cache.keyPressed(key);
        for (int i = 0; i < 300 && flow().dataLoader.head != slot; i++) {
            settle(5);
        }
        LaneScreen.cache.keyReleased(key);
        assertEquals(slot, flow().dataLoader.head);
        settle(300);
    }
}
