/*
 * Each test changes program state under LaneScreen.lock, destroys the MIDlet through
 * MidletHarness.stop and starts a new instance on the same memory record store with
 * MidletHarness.start, then compares what the new GameFlow read back with the old values. Calls
 * have to come in that order: start before flow(), and stop before a new start, because start
 * returns the running instance unless it was destroyed. The third test also damages the stores
 * directly through RecordStore between stop and start, and forgetEverything deletes all three
 * stores once the class is done.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * The three records (option.bin, state.bin, replay.bin) as SaveManager writes them when the
 * MIDlet is destroyed and GameFlow's start-up reads them back in a new instance on the same
 * memory record store.
 */
public class SaveFormatTest {

    @Test
    public void aSavedGameReadsBackFieldForField() throws Exception {
        // start returns the instance already running when it was not destroyed, so this test may
        // reuse one left by an earlier test.
        MidletHarness.start();
        // The old flow is kept so that its fields can be compared with the new instance's after
        // the restart.
        GameFlow old = MidletHarness.flow();
        Character o = old.options;
        ScoreTracker t = old.playerState;
        StageController stage = old.gameSettings;
        // Holding LaneScreen.lock here is the same lock that MidletHarness.waitFor and
        // ScoringRulesTest.play hold around program state.
        synchronized (LaneScreen.lock) {
            // a game under way against the CPU: balls for whoever is up
            ChoiceNode node = stage.stack;
            node.active = true;
            // roll takes the slot of node.current, so these balls go to whichever bowler the node
            // has up after each advance.
            for (int pins : new int[] {10, 6, 3, 10, 7, 3, 5, 4, 0, 10, 9}) {
                ScoringRulesTest.roll(node, pins);
            }
            stage.setCell(37);
            stage.setRed(201);
            stage.setGreen(90);
            stage.setBlue(11);
            // Every field gets a value unlike its neighbours, so a field written or read in the
            // wrong order fails its assertion instead of matching by chance.
            o.status = 0x1234;
            o.ready = false;
            o.visible = false;
            o.hp = 1;
            o.maxMp = 2;
            o.xp = 3;
            o.maxHp = 4;
            o.speed = 5;
            o.agility = 6;
            o.atkBase[0] = 2;
            o.atkBase[1] = 3;
            o.atkScale[0] = 0;
            o.atkScale[1] = 1;
            o.level = 7;
            o.weapon.values[0] = 8;
            o.weapon.values[1] = 9;
            o.dead = true;
            // The name goes in through LaneScreen.toBundle and is checked later through
            // LaneScreen.toJavaString.
            o.name.set(LaneScreen.toBundle("Ann"));
            for (int i = 0; i < 3; i++) {
                t.countByCategory[i] = 100 + i;
                t.scoreCountByCategory[i] = 200 + i;
                // 300000 + i does not fit in 16 bits, so these totals read back only if they are
                // stored wider than a short.
                t.totalByCategory[i] = 300000 + i;
            }
            for (int i = 0; i < 15; i++) {
                // The values run from 0 to 280 in steps of 20.
                t.recentScores[i] = i * 20;
            }
            t.currentCategory = 2;
            t.bucketFlags[4] = true;
            t.achievedFlags[3] = true;
            t.perfectRuns = 11;
            t.perfectCount = 12;
            t.focusIndex = 13;
            t.clearCount = 14;
            t.specialCount = 15;
            t.bonusCount = 16;
            t.bestCombo = 17;
            t.maxLevel = 18;
            t.runScore = 19;
            t.newAchievements[1] = true;
            // play builds a fresh node for the mode given as its first argument, and sheet takes
            // bowler 0's renderer; the casts show that modes 0, 1 and 2 give CompositionState,
            // Bonus and TurnTracker.
            t.scoreRecord = (CompositionState) ScoringRulesTest.sheet(ScoringRulesTest.play(0, 10, 10, 7, 3, 9, 0, 8, 1));
            t.timeRecord = (Bonus) ScoringRulesTest.sheet(ScoringRulesTest.play(1, 10, 0, 10, 0, 0, 10));
            t.comboRecord = (TurnTracker) ScoringRulesTest.sheet(ScoringRulesTest.play(2, 10, 10, 4, 6, 10));
            t.statsRecord.score = 345;
            t.statsRecord.tick = 210;
            t.statsRecord.firstRun = false;
            t.statsRecord.loaded = true;
            t.statsRecord.flagged = true;
            // the replay block: the entry at the cursor is written with the flags after the ten
            old.dataLoader.state = 1;
            old.dataLoader.cursor = 3;
            old.saveStore.saveBlock();
        }
        // The node is read again after the balls so that its class and fields can be compared with
        // the node rebuilt by the new instance.
        ChoiceNode saved = stage.stack;
        // The flags are copied after saveBlock, so the expectation includes the flag set for
        // cursor 3 and stays fixed across the stop.
        boolean[] replayFlags = old.dataLoader.flags.clone();

        // start finds the application destroyed and calls initMIDlet on the same emulator, so the
        // new instance reads the same memory record store.
        MidletHarness.stop();
        MidletHarness.start();
        GameFlow now = MidletHarness.flow();
        assertNotSame(old, now);
        synchronized (LaneScreen.lock) {
            Character n = now.options;
            assertEquals(o.status, n.status);
            assertEquals(o.ready, n.ready);
            assertEquals(o.visible, n.visible);
            assertEquals(o.hp, n.hp);
            assertEquals(o.maxMp, n.maxMp);
            assertEquals(o.xp, n.xp);
            assertEquals(o.maxHp, n.maxHp);
            assertEquals(o.speed, n.speed);
            assertEquals(o.agility, n.agility);
            assertArrayEquals(o.atkBase, n.atkBase);
            assertArrayEquals(o.atkScale, n.atkScale);
            assertEquals(o.level, n.level);
            assertArrayEquals(o.weapon.values, n.weapon.values);
            assertEquals(o.dead, n.dead);
            assertEquals("Ann", LaneScreen.toJavaString(n.name));
            // the stage's settings travel in the options record
            StageController s = now.gameSettings;
            assertEquals(stage.mode, s.mode);
            assertEquals(stage.phase, s.phase);
            assertEquals(stage.variant, s.variant);
            assertEquals(stage.values[1], s.values[1]);
            assertEquals(stage.levels[1], s.levels[1]);

            // the game record: the stage, its node and both bowlers
            assertEquals(stage.packedState, s.packedState);
            ChoiceNode node = s.stack;
            // The record must rebuild the same ChoiceNode subclass, not only equal field values.
            assertSame(saved.getClass(), node.getClass());
            assertEquals(saved.level, node.level);
            assertEquals(saved.count, node.count);
            assertEquals(saved.current, node.current);
            assertEquals(saved.locked, node.locked);
            assertEquals(saved.active, node.active);
            for (int i = 0; i < 2; i++) {
                PlayerSlot a = saved.branches[i];
                PlayerSlot b = node.branches[i];
                assertSame(a.getClass(), b.getClass());
                assertEquals(a.seat, b.seat);
                assertEquals(a.playerId, b.playerId);
                assertEquals(a.level, b.level);
                assertEquals(a.frame, b.frame);
                assertEquals(a.flags, b.flags);
                assertEquals(a.score, b.score);
                // assertSameSheet checks each bowler's renderer, including the fields of the Bonus
                // or TurnTracker subclass.
                assertSameSheet("bowler " + i, a.renderer, b.renderer);
            }

            ScoreTracker u = now.playerState;
            assertArrayEquals(t.countByCategory, u.countByCategory);
            assertArrayEquals(t.scoreCountByCategory, u.scoreCountByCategory);
            assertArrayEquals(t.totalByCategory, u.totalByCategory);
            assertArrayEquals(t.recentScores, u.recentScores);
            assertEquals(t.currentCategory, u.currentCategory);
            assertArrayEquals(t.bucketFlags, u.bucketFlags);
            assertArrayEquals(t.achievedFlags, u.achievedFlags);
            assertEquals(t.perfectRuns, u.perfectRuns);
            assertEquals(t.perfectCount, u.perfectCount);
            assertEquals(t.focusIndex, u.focusIndex);
            assertEquals(t.clearCount, u.clearCount);
            assertEquals(t.specialCount, u.specialCount);
            assertEquals(t.bonusCount, u.bonusCount);
            assertEquals(t.bestCombo, u.bestCombo);
            assertEquals(t.maxLevel, u.maxLevel);
            assertEquals(t.runScore, u.runScore);
            assertArrayEquals(t.newAchievements, u.newAchievements);
            assertSameSheet("best classic game", t.scoreRecord, u.scoreRecord);
            assertSameSheet("best timed run", t.timeRecord, u.timeRecord);
            assertSameSheet("best target run", t.comboRecord, u.comboRecord);
            assertEquals(t.statsRecord.score, u.statsRecord.score);
            assertEquals(t.statsRecord.tick, u.statsRecord.tick);
            assertEquals(t.statsRecord.firstRun, u.statsRecord.firstRun);
            assertEquals(t.statsRecord.loaded, u.statsRecord.loaded);
            assertEquals(t.statsRecord.flagged, u.statsRecord.flagged);

            // The copied flags must contain the entry at cursor 3; otherwise the array comparison
            // below would pass even if saveBlock never wrote it.
            assertTrue(replayFlags[3]);
            assertArrayEquals(replayFlags, now.dataLoader.flags);
        }
    }

    @Test
    public void aSavedThrowReadsBackForItsReplay() throws Exception {
        MidletHarness.start();
        GameFlow flow = MidletHarness.flow();
        synchronized (LaneScreen.lock) {
            StageController stage = flow.gameSettings;
            RingBuffer ring = flow.dataLoader;
            // two throws kept as onRelease leaves them: the packed steps, the pins and the mood class
            ring.cursor = 4;
            stage.cachedPacked = 0x25C85A0B;
            stage.savedValue = 0x1F3;
            ring.state = 1;
            flow.saveStore.saveBlock();
            stage.cachedPacked = 0x11223344;
            stage.savedValue = 7;
            ring.state = 0;
            flow.saveStore.saveBlock();
            // These fields are cleared so that only the restore can put the saved values back.
            stage.cachedPacked = 0;
            stage.savedValue = 0;
            ring.state = 3;

            ring.head = 4;
            // saveOrRestore(false) reads the entry at ring.head back into the stage and
            // ring.state.
            flow.saveStore.saveOrRestore(false);
            assertEquals(1, ring.state);
            assertEquals(0x25C85A0B, stage.cachedPacked);
            assertEquals(0x1F3, stage.savedValue);
            assertTrue(stage.replaying && stage.stack.isTutorial());
            // 0x25 is the top byte of the cached value: 0x25C85A0B >>> 24 gives 0x25.
            assertEquals("the replay throws from the saved position", 0x25, stage.getAlpha());
            assertEquals(0x1F3, stage.getCurrentValue());
            // Moving the head one slot on must restore the second throw.
            ring.head = 5;
            flow.saveStore.saveOrRestore(false);
            assertEquals(0, ring.state);
            assertEquals(0x11223344, stage.cachedPacked);
            assertEquals(7, stage.savedValue);
        }
        MidletHarness.stop();
    }

    /**
     * The classes are compared first, so the casts of b below cannot fail when a passes the
     * instanceof test.
     */
    static void assertSameSheet(String what, PlayerBase a, PlayerBase b) {
        assertSame(what, a.getClass(), b.getClass());
        assertArrayEquals(what, a.cells, b.cells);
        assertEquals(what, a.totalPoints, b.totalPoints);
        assertEquals(what, a.cursorRow, b.cursorRow);
        assertEquals(what, a.maxRow, b.maxRow);
        assertEquals(what, a.cursorCol, b.cursorCol);
        assertEquals(what, a.lastValue, b.lastValue);
        assertEquals(what, a.totalCount, b.totalCount);
        assertEquals(what, a.flagged, b.flagged);
        assertEquals(what, a.counter, b.counter);
        if (a instanceof Bonus) {
            assertEquals(what, ((Bonus) a).stage, ((Bonus) b).stage);
            assertEquals(what, ((Bonus) a).hits, ((Bonus) b).hits);
            assertArrayEquals(what, ((Bonus) a).counts, ((Bonus) b).counts);
        }
        if (a instanceof TurnTracker) {
            assertEquals(what, ((TurnTracker) a).pointCount, ((TurnTracker) b).pointCount);
            assertEquals(what, ((TurnTracker) a).bestStreak, ((TurnTracker) b).bestStreak);
            assertEquals(what, ((TurnTracker) a).streak, ((TurnTracker) b).streak);
        }
    }

    /**
     * Each of the three cases begins with markAndStop, so the name "Ann" and perfectRuns 11 are
     * saved before the damage.
     */
    @Test
    public void aMissingOrDamagedRecordIsRebuiltAndTheOthersKept() throws Exception {
        // a damaged game record (its checksum no longer matches): only the game starts afresh
        markAndStop();
        RecordStore store = open(0);
        // getNextRecordID() - 1 is the id of the most recently added record in the game store.
        int id = store.getNextRecordID() - 1;
        byte[] data = store.getRecord(id);
        // XOR with 0x5a flips bits of byte 20 without touching the stored checksum, so the
        // checksum no longer matches.
        data[20] ^= 0x5a;
        store.setRecord(id, data, 0, data.length);
        store.closeRecordStore();
        MidletHarness.start();
        assertEquals("Ann", name());
        // The name survives but perfectRuns is back to 0, so the statistics live in the game
        // record and the options in store 1.
        assertEquals(0, MidletHarness.flow().playerState.perfectRuns);
        assertHeader();

        // a missing options record: only the options start afresh
        markAndStop();
        RecordStore.deleteRecordStore(storeName(1));
        MidletHarness.start();
        // With store 1 gone the name is empty again, and 191 is the status a fresh options record
        // starts with.
        assertEquals("", name());
        assertEquals(191, MidletHarness.flow().options.status);
        // perfectRuns stays 11 because the game record was not touched.
        assertEquals(11, MidletHarness.flow().playerState.perfectRuns);
        // open passes false, so RecordStore throws if the store is missing; this succeeds only if
        // the new start wrote store 1 again.
        open(1).closeRecordStore();

        // a game record of another format (the header, checksum right): everything starts afresh
        markAndStop();
        store = open(0);
        id = store.getNextRecordID() - 1;
        data = store.getRecord(id);
        // Byte 5 is the low byte of the short that assertHeader expects to be 78, so it now reads
        // 77.
        data[5] = 77;
        // The CRC covers every byte after the first four and is written into bytes 0 to 3 high
        // byte first (shifts of 24, 16, 8 and 0), so only the header differs from a valid record.
        int crc = (int) LaneScreen.crc32(data, 4, data.length - 4);
        for (int i = 0; i < 4; i++) {
            data[i] = (byte) (crc >>> (24 - 8 * i));
        }
        store.setRecord(id, data, 0, data.length);
        store.closeRecordStore();
        MidletHarness.start();
        // An unknown header resets the options as well, unlike the damaged checksum above.
        assertEquals("", name());
        assertEquals(0, MidletHarness.flow().playerState.perfectRuns);
        assertHeader();
    }

    /** Leaves the next test class a first start, as on a new device: no MIDlet, no records. */
    @AfterClass
    public static void forgetEverything() throws Exception {
        // stop is skipped when the MIDlet is already destroyed.
        if (!LaneScreen.application.destroyed) {
            MidletHarness.stop();
        }
        // Kinds 0, 1 and 2 are the game, options and replay stores as this class uses them.
        for (int kind = 0; kind < 3; kind++) {
            RecordStore.deleteRecordStore(storeName(kind));
        }
    }

    /** Gives the options and the statistics a mark, then destroys the MIDlet, which saves both. */
    static void markAndStop() throws Exception {
        MidletHarness.start();
        synchronized (LaneScreen.lock) {
            GameFlow flow = MidletHarness.flow();
            flow.options.name.set(LaneScreen.toBundle("Ann"));
            flow.playerState.perfectRuns = 11;
            // dirty is set so that the save during stop writes both changes.
            flow.saveStore.dirty = true;
        }
        MidletHarness.stop();
    }

    static String storeName(int kind) {
        // The store name comes from saveFileName with 0 as its second argument, matching what
        // assertHeader opens.
        return LaneScreen.toJavaString(LaneScreen.saveFileName(kind, (byte) 0));
    }

    static RecordStore open(int kind) throws Exception {
        return RecordStore.openRecordStore(storeName(kind), false);
    }

    static String name() {
        return LaneScreen.toJavaString(MidletHarness.flow().options.name);
    }

    /** The game record is whole again: its checksum holds and it starts with the header. */
    static void assertHeader() {
        // valid is checked before reading the header, which must read back as 78 and 983029 after
        // the checksum.
        RecordBuffer r = new RecordBuffer(LaneScreen.saveFileName(0, (byte) 0), (byte) 0);
        assertTrue(r.valid);
        assertEquals(78, r.readShort());
        assertEquals(983029, r.readInt());
        r.close();
    }
}
