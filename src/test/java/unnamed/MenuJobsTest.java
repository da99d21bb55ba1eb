/*
 * Drives the MIDlet by keys through MidletHarness helpers (start, press, choose, settle, the
 * waits) and checks the state those keys leave behind. Name order fixes the run order, and the
 * tests lean on it: a1 to a4 walk one fresh start from language to welcome, so each later step
 * expects the screen the one before left on top, and b3 expects the name typed in a4. toMainMenu
 * is also used by GameJobsTest to get back to the main menu from wherever a test stopped.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.MidletHarness.*;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import ca.lanredex.flight.J2MEApp;

/**
 * The menu-side jobs, walked by keys in the order a first run meets them: language, sound prompt,
 * title, bowler name, then the main menu's screens, saving across a restart, pause and exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {

    static Character options() {
        return flow().options;
    }

    /** Walks back to the main menu (40) the way a player would. */
    static SettingsMenu toMainMenu() {
        // One action per pass, then top() is read again, so the walk adapts as each screen hands
        // over to the next; after 60 seconds the loop stops and the final wait fails the test
        // instead.
        long end = System.currentTimeMillis() + 60000;
        while (!(top() instanceof SettingsMenu) && System.currentTimeMillis() < end) {
            LinkedMenuItem t = top();
            // The waiting branches come before any key branch, so no key is sent while a screen is
            // still running in or its soft key is not yet live.
            if (t instanceof RatingScreen && !((LevelScreen) t).leftSoftKey.active) {
                settle(200); // the welcome runs to its end
            } else if (t instanceof CutsceneScreen) {
                settle(200); // the title runs to its end
            } else if (t instanceof LevelScreen && ((LevelScreen) t).phase != 3) {
                settle(200);
            } else if (t instanceof LaneScreen || t instanceof OptionsScreen) {
                press(SOFT_RIGHT); // the in-game menu (44)
            } else if (t instanceof BowlingScreen) {
                choose(84); // quit
            } else if (t instanceof InfoScreen && hasCommand((LevelScreen) t, 72)) {
                choose(72); // yes, to the main menu
            } else if (t instanceof LevelScreen && ((LevelScreen) t).rightSoftKey != null
                    && ((LevelScreen) t).rightSoftKey.active && ((LevelScreen) t).rightSoftKey.alignX == 1) {
                press(SOFT_RIGHT); // back
            } else {
                press(FIRE);
            }
        }
        return waitForTop(SettingsMenu.class, 5000);
    }

    static boolean hasCommand(LevelScreen s, int command) {
        // Scans the screen's list entries for one whose alignX equals the command; a screen
        // without a list gives false, since the null check is part of the loop condition.
        SelectionGroup g = (SelectionGroup) s.selectionGroup;
        for (int i = 0; g != null && i < g.count; i++) {
            if (g.getEntity(i).alignX == command) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void a1LanguageChoiceSetsTheLocale() {
        // Begins from a fresh start, where the language list is the first screen.
        start();
        waitForTop(SoundMenu.class, 20000);
        choose(95); // the third language, German
        waitForTop(InfoScreen.class, 5000);
        assertEquals(7, flow().cachedLocale);
        assertEquals(-1, flow().sceneManager.variant);
    }

    @Test
    public void a2SoundPromptSetsTheOption() {
        choose(101); // sound off
        waitForTop(CutsceneScreen.class, 5000);
        assertEquals(0, options().status);
    }

    @Test
    public void a3TitleShowsTheLocaleThenNameEntry() {
        final CutsceneScreen title = waitForTop(CutsceneScreen.class, 5000);
        waitFor("the title's second part", 10000, new Condition() {
            public boolean holds() {
                return title.cutscenePhase == 3;
            }
        });
        // The title's second part shows the frame that keyIndex gives for the same locale value a1
        // checked.
        assertEquals(LaneScreen.keyIndex((byte) 7), ((BallPanel) title.screenPack.getObject(1)).frame);
        assertTrue(waitForTop(ShopScreen.class, 10000).isHome);
    }

    @Test
    public void a4NameTypedByMultiTapIsStored() {
        waitForScreen(ShopScreen.class, 5000);
        press('2', '2');
        // Waiting lets the multi-tap hold lapse, so the letter is committed before the next key's
        // taps start a new one.
        settle(1000); // the multi-tap hold runs out: "b"
        press('6', '6', '6');
        settle(1000); // "o"
        // The OK key's place is kept to compare with where the welcome screen puts its Next key.
        int[] ok = onScreen(((LevelScreen) top()).leftSoftKey);
        press(SOFT_LEFT); // OK
        final RatingScreen welcome = waitForTop(RatingScreen.class, 5000);
        assertEquals("BO", LaneScreen.toJavaString(options().name));
        // The welcome's Next shows where the other screens' left soft key does.
        waitFor("Next", 20000, new Condition() {
            public boolean holds() {
                return welcome.phase == 3 && welcome.leftSoftKey.active;
            }
        });
        assertArrayEquals(ok, onScreen(welcome.leftSoftKey));
    }

    @Test
    public void b1MainMenuAndHelp() {
        toMainMenu();
        choose(41); // help
        InfoScreen help = waitForScreen(InfoScreen.class, 5000);
        String text = LaneScreen.toJavaString(((Label) help.screenPack.getObject(7)).text);
        assertEquals(LaneScreen.toJavaString((Bundle) help.screenPack.getObject(23)), text);
        assertTrue(text.length() > 0);
        press(SOFT_RIGHT); // back
        waitForTop(SettingsMenu.class, 5000);
    }

    @Test
    public void b2OptionsTogglesPersist() {
        toMainMenu();
        choose(36);
        SelectionGroup rows = (SelectionGroup) waitForScreen(ShopMenu.class, 5000).selectionGroup;
        // The current flag is read first so the test flips it whichever value an earlier run
        // saved.
        boolean tips = options().ready;
        // DOWN moves from the sound row (0) to the tips row (1).
        press(DOWN, tips ? RIGHT : LEFT, FIRE); // tips row: the other choice, applied
        assertEquals(!tips, options().ready);
        // The selected row and the row's chosen value are marked, the ones left are not.
        SelectionGroup choices = (SelectionGroup) rows.getEntity(1).getChild(1);
        assertTrue(marked(rows.getEntity(1)) && marked(choices.getEntity(tips ? 1 : 0)));
        assertFalse(marked(rows.getEntity(0)) || marked(choices.getEntity(tips ? 0 : 1)));
        press(SOFT_RIGHT); // back (24)
        waitForTop(SettingsMenu.class, 5000);
        // Leaving the options marks the save store dirty.
        assertTrue(flow().saveStore.dirty);
        choose(36);
        ShopMenu menu = waitForScreen(ShopMenu.class, 5000);
        // The reopened menu shows the flipped value: if tips was on, the row now reads 1 (off); if
        // it was off, 0 (on).
        assertEquals(tips ? 1 : 0, row(menu, 1));
        choose(24);
        assertEquals(!tips, options().ready);
    }

    static boolean marked(Entity entry) {
        // An entry counts as marked when its last child, a ColorBox, is enabled.
        return ((ColorBox) entry.lastChild).enabled;
    }

    static int row(LevelScreen s, int row) {
        // The current choice of a row is the index of the choice group that is the row entry's
        // second child.
        return ((SelectionGroup) ((SelectionGroup) s.selectionGroup).getEntity(row).getChild(1)).currentIndex;
    }

    @Test
    public void b3CareerShowsTheBowler() {
        toMainMenu();
        choose(46);
        choose(50);
        waitForTop(PlayScreen.class, 5000);
        // hp is checked after the career entry of the play menu, mp after the career start screen
        // (76) opens.
        assertEquals(1, options().hp);
        choose(76);
        CareerStartScreen career = waitForScreen(CareerStartScreen.class, 5000);
        assertEquals(1, options().mp);
        String text = LaneScreen.toJavaString(((Label) career.screenPack.getObject(4)).text);
        assertTrue(text, text.endsWith("BO"));
    }

    @Test
    public void b4StatisticsShowTheTotals() {
        // The totals are written straight into the tracker before the screen opens, so the pages
        // built from it must show these numbers.
        ScoreTracker tracker = flow().playerState;
        tracker.countByCategory[0] = 7;
        tracker.perfectRuns = 2;
        tracker.countByCategory[1] = 4;
        tracker.maxLevel = 9;
        toMainMenu();
        choose(66);
        ItemListScreen stats = waitForScreen(ItemListScreen.class, 5000);
        assertEquals("7", shown(stats, 0, 4));
        assertEquals("2", shown(stats, 0, 6));
        press(RIGHT); // the next page
        assertEquals(1, stats.mode);
        assertEquals("4", shown(stats, 1, 4));
        assertEquals("9", shown(stats, 1, 6));
        // The font draws each digit as its own glyph.
        SampleReader font = ((Label) ((ScrollList) ((SelectionGroup) stats.selectionGroup).getEntity(1).getChild(1)).getItem(4)).font;
        assertFalse(Arrays.equals(glyph(font, '4'), glyph(font, '9')));
        // A glyph counts as drawn when at least one of its pixels has a non-zero alpha byte.
        assertTrue(Arrays.stream(glyph(font, '4')).anyMatch(pixel -> pixel >>> 24 != 0));
    }

    /** The pixels of c's glyph: its record (srcX, srcY, w, h) in the font's image. */
    static int[] glyph(SampleReader font, char c) {
        short[] map = font.decoder.glyphMap, rec = font.source.frameData;
        // map[1] is the first character in the map and each record is 8 shorts, so if map[1] were
        // 32, '4' (code 52) would read map[23] and its record would start at that value times 8.
        int at = map[3 + c - map[1]] * 8;
        int[] pixels = new int[rec[at + 2] * rec[at + 3]];
        ((ImageHolder) font.source.drawer).image.getRGB(pixels, 0, rec[at + 2], rec[at], rec[at + 1], rec[at + 2], rec[at + 3]);
        return pixels;
    }

    static String shown(LevelScreen s, int page, int item) {
        ScrollList p = (ScrollList) ((SelectionGroup) s.selectionGroup).getEntity(page).getChild(1);
        return LaneScreen.toJavaString(((Label) p.getItem(item)).text);
    }

    @Test
    public void b5AwardsListMarksTheLockedOnes() {
        // The flag is set before the list opens, and entry 4 is then expected to lose the locked
        // prefix that entry 3 keeps.
        flow().playerState.achievedFlags[1] = true;
        toMainMenu();
        choose(49);
        ItemMenu awards = waitForScreen(ItemMenu.class, 5000);
        String locked = LaneScreen.toJavaString((Bundle) awards.screenPack.getObject(47));
        assertTrue(LaneScreen.toJavaString(awards.cellTexts[3]).startsWith(locked));
        assertFalse(LaneScreen.toJavaString(awards.cellTexts[4]).startsWith(locked));
    }

    @Test
    public void b6AboutShowsTheVersion() {
        toMainMenu();
        choose(26);
        VersionScreen about = waitForScreen(VersionScreen.class, 5000);
        String text = LaneScreen.toJavaString(((Label) about.screenPack.getObject(4)).text);
        assertTrue(text, text.contains("1.7.49") && !text.contains("Error"));
    }

    /** Records the device's vibrate requests. */
    static final List<Integer> vibrations = new ArrayList<Integer>();

    @Test
    public void c1SoundAndVibrationFollowTheOptions() {
        final Device device = DeviceFactory.getDevice();
        // The proxy forwards every call to the real device and only records the argument of
        // vibrate; the finally block puts the real device back even when an assertion fails.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class[] {Device.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (m.getName().equals("vibrate")) {
                            vibrations.add((Integer) args[0]);
                        }
                        return m.invoke(device, args);
                    }
                }));
        try {
            toMainMenu();
            choose(36);
            ShopMenu menu = waitForScreen(ShopMenu.class, 5000);
            setRow(menu, 0, 0); // sound on
            assertTrue(options().status != 0);
            // The first task's player follows the sound option: started when on, any other state
            // when off.
            assertEquals(Player.STARTED, LaneScreen.getPalette().tasks[0].getPlayerState());
            setRow(menu, 0, 1); // sound off
            assertEquals(0, options().status);
            assertNotEquals(Player.STARTED, LaneScreen.getPalette().tasks[0].getPlayerState());
            setRow(menu, 2, 1); // vibration off
            // With vibration off, vibrate returns false and no request reaches the device, so the
            // list must hold only the 1000 that turning vibration on makes.
            assertFalse(flow().audio.vibrate(500));
            setRow(menu, 2, 0); // vibration on
            assertEquals(Arrays.asList(1000), vibrations);
            choose(24);
        } finally {
            DeviceFactory.setDevice(device);
        }
    }

    /** Moves to the row and picks the other choice with LEFT/RIGHT, then applies it with FIRE. */
    static void setRow(LevelScreen s, int row, int choice) {
        SelectionGroup list = (SelectionGroup) s.selectionGroup;
        // The list's selection is moved first, because LEFT and RIGHT act on the selected row
        // only.
        while (list.currentIndex != row) {
            press(list.currentIndex < row ? DOWN : UP);
        }
        // One LEFT or RIGHT step must reach the target choice, so the row may not already hold it.
        assertNotEquals(choice, row(s, row));
        press(row(s, row) < choice ? RIGHT : LEFT);
        press(FIRE);
    }

    @Test
    public void d1SavedOptionsAndNameReadBackAfterRestart() throws Exception {
        toMainMenu();
        // The old profile object is kept so every declared field can be compared with the one read
        // back after the restart.
        Character saved = options();
        restart();
        waitFor("the saved profile", 10000, new Condition() {
            public boolean holds() {
                return flow().setupPhase == 3;
            }
        });
        // A new object shows the profile was loaded from storage, not kept in memory; the fields
        // are then compared by content through text().
        assertNotEquals(saved, options());
        for (Field f : Character.class.getDeclaredFields()) {
            assertEquals(f.getName(), text(f.get(saved)), text(f.get(options())));
        }
    }

    /** A field's value as text: arrays by content, the weapon by its values, the name as a string. */
    static String text(Object v) {
        if (v instanceof int[]) {
            return Arrays.toString((int[]) v);
        }
        if (v instanceof Equipment) {
            return Arrays.toString(((Equipment) v).values);
        }
        if (v instanceof Bundle) {
            return LaneScreen.toJavaString((Bundle) v);
        }
        return String.valueOf(v);
    }

    @Test
    public void d2PauseAndResumeByThePlatform() throws Exception {
        final J2MEApp app = start();
        toMainMenu();
        // The pause comes through the MIDlet access bridge, as the platform would send it.
        MIDletBridge.getMIDletAccess(app).pauseApp();
        waitFor("the pause", 5000, new Condition() {
            public boolean holds() {
                return app.gamePaused;
            }
        });
        long frozen = LaneScreen.cache.lastTime;
        settle(300);
        // While paused the game loop does not advance its last frame time.
        assertEquals(frozen, LaneScreen.cache.lastTime);
        MIDletBridge.getMIDletAccess(app).startApp();
        waitFor("the game loop to run again", 5000, new Condition() {
            public boolean holds() {
                return !app.gamePaused && LaneScreen.cache.lastTime != frozen;
            }
        });
        // A menu that opens and closes shows keys are taken again after resume.
        choose(36); // and keys are taken again
        waitForScreen(ShopMenu.class, 5000);
        choose(24);
    }

    @Test
    public void d3ExitCommandDestroysTheMidlet() {
        final J2MEApp app = start();
        toMainMenu();
        choose(31); // exit
        // The question stands above the yes/no entries.
        InfoScreen prompt = waitForScreen(InfoScreen.class, 5000);
        Label question = (Label) prompt.screenPack.getObject(7);
        // The question's bottom edge must not go below the top of the yes/no list.
        assertTrue(onScreen(question)[1] + question.height <= onScreen(prompt.selectionGroup)[1]);
        choose(25); // yes
        waitFor("the game thread to end", 5000, new Condition() {
            public boolean holds() {
                return !app.gameThread.isAlive();
            }
        });
        // The exit runs the whole way: the game thread has ended, the app is marked destroyed and
        // it is no longer the bridge's current MIDlet.
        assertTrue(app.destroyed);
        assertNotEquals(app, MIDletBridge.getCurrentMIDlet());
    }
}
