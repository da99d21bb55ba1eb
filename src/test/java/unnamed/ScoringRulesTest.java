package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The score sheets of each mode, fed ball by ball as the turn state does after a roll: the node
 * built by LaneScreen.createNode, ChoiceNode.update with the pins-down mask, then advance.
 * Level 1 keeps the bowlers' statistics out of it.
 */
public class ScoringRulesTest {

    @BeforeClass
    public static void startMidlet() {
        // The nodes read the options and the sheets their tables from the running program.
        MidletHarness.start();
    }

    static ChoiceNode newGame(int mode) {
        ChoiceNode node = LaneScreen.createNode(mode, 1, 1, null, null);
        node.advance();
        return node;
    }

    /** One ball knocking down the given number of the pins still standing on the current rack. */
    static void roll(ChoiceNode node, int pins) {
        PlayerSlot slot = node.branches[node.current];
        short mask = slot.frame;
        for (int i = 0; i < 10 && pins > 0; i++) {
            if ((mask & (1 << i)) == 0) {
                mask |= 1 << i;
                pins--;
            }
        }
        node.update(slot, mask, false, false);
        node.advance();
    }

    static ChoiceNode play(int mode, int... balls) {
        ChoiceNode node = newGame(mode);
        synchronized (LaneScreen.lock) {
            for (int pins : balls) {
                roll(node, pins);
            }
        }
        return node;
    }

    static PlayerBase sheet(ChoiceNode node) {
        return node.branches[0].renderer;
    }

    /** The running total of each of the ten frames (the tenth sits one cell further on). */
    static int[] frameTotals(PlayerBase sheet) {
        int[] totals = new int[10];
        for (int f = 0; f < 10; f++) {
            totals[f] = sheet.cells[sheet.slotIndex(f)];
        }
        return totals;
    }

    @Test
    public void strikesAndSparesScoreTheirBonusBalls() {
        // X | 7 / | 9 0 | X | X | 7 2 | 0 / | 3 4 | 5 / | X 8 /
        ChoiceNode node = play(0, 10, 7, 3, 9, 0, 10, 10, 7, 2, 0, 10, 3, 4, 5, 5, 10, 8, 2);
        PlayerBase s = sheet(node);
        assertArrayEquals(new int[] {20, 39, 48, 75, 94, 103, 116, 123, 143, 163}, frameTotals(s));
        assertEquals(163, s.totalPoints);
        // marks: strike 10, spare 11
        assertEquals(10, s.getCell(0, 0));
        assertEquals(11, s.getCell(1, 1));
        assertEquals(11, s.getCell(6, 1));
        assertEquals(10, s.getCell(9, 0));
        assertEquals(8, s.getCell(9, 1));
        assertEquals(11, s.getCell(9, 2));
        assertTrue(s.flagged);
        assertTrue(node.locked);
    }

    @Test
    public void aPerfectGameIsTwelveStrikesFor300() {
        ChoiceNode node = play(0, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10);
        assertFalse("the eleventh strike still leaves a ball", node.locked);
        assertEquals(270, sheet(node).totalPoints);
        synchronized (LaneScreen.lock) {
            roll(node, 10);
        }
        assertArrayEquals(new int[] {30, 60, 90, 120, 150, 180, 210, 240, 270, 300}, frameTotals(sheet(node)));
        assertTrue(node.locked);
    }

    @Test
    public void theTenthFrameGivesAThirdBallOnlyForAMark() {
        int[] nineOpenFrames = {1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2};
        // open tenth: the game ends after two balls
        ChoiceNode open = play(0, concat(nineOpenFrames, 7, 2));
        assertTrue(open.locked);
        assertEquals(27 + 9, sheet(open).totalPoints);
        // spare, then the fill ball counts once
        ChoiceNode spare = play(0, concat(nineOpenFrames, 6, 4));
        assertFalse(spare.locked);
        synchronized (LaneScreen.lock) {
            roll(spare, 5);
        }
        assertTrue(spare.locked);
        assertEquals(27 + 15, sheet(spare).totalPoints);
        assertEquals(5, sheet(spare).getCell(9, 2));
        // strike, then two balls on a fresh rack that leave it open
        ChoiceNode strike = play(0, concat(nineOpenFrames, 10, 7, 2));
        assertTrue(strike.locked);
        assertEquals(27 + 19, sheet(strike).totalPoints);
        assertEquals(2, sheet(strike).getCell(9, 2));
        // a strike in the ninth takes the tenth's first two balls: X | X 7 ...
        ChoiceNode ninth = play(0, concat(new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, 10, 10, 7, 3));
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 0, 0, 27, 47}, frameTotals(sheet(ninth)));
    }

    @Test
    public void aFoulCountsNothingAndResetsTheRack() {
        ChoiceNode node = newGame(0);
        synchronized (LaneScreen.lock) {
            foul(node);
            assertEquals("a full rack again", 0, node.branches[0].frame);
            roll(node, 10);
            roll(node, 7);
            foul(node);
        }
        PlayerBase s = sheet(node);
        assertEquals(12, s.getCell(0, 0));
        assertEquals("all ten after a foul are a spare", 11, s.getCell(0, 1));
        assertEquals(12, s.getCell(1, 1));
        assertArrayEquals(new int[] {17, 24}, new int[] {s.getCell(0, 2), s.getCell(1, 2)});
    }

    @Test
    public void twoBowlersTakeTheirFramesInTurn() {
        ChoiceNode node = LaneScreen.createNode(0, 1, 2, null, null);
        synchronized (LaneScreen.lock) {
            node.advance();
            for (int frame = 0; frame < 10; frame++) {
                assertEquals("frame " + frame, 0, node.current);
                roll(node, 9);
                roll(node, 0);
                assertEquals("frame " + frame, 1, node.current);
                roll(node, 10);
            }
            assertFalse(node.locked);
            roll(node, 10);
            roll(node, 10);
        }
        assertTrue(node.locked);
        assertEquals(90, node.branches[0].renderer.totalPoints);
        assertEquals(300, node.branches[1].renderer.totalPoints);
    }

    /** A ball thrown over the foul line: whatever falls, nothing counts. */
    static void foul(ChoiceNode node) {
        PlayerSlot slot = node.branches[node.current];
        node.update(slot, (short) 1023, false, true);
        node.advance();
    }

    @Test
    public void timedStagesScoreByTheBallThatClearsThem() {
        // Each stage is a preset rack; clearing it with the first ball scores 77 (76 for the last),
        // the thirteen stages 1000.
        ChoiceNode node = play(1, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10);
        Bonus b = (Bonus) sheet(node);
        assertEquals(12, b.stage);
        assertEquals(12 * 77, b.totalPoints);
        assertFalse(node.locked);
        synchronized (LaneScreen.lock) {
            roll(node, 10);
        }
        assertEquals(1000, b.totalPoints);
        assertEquals(13, b.counts[0]);
        assertTrue(node.locked);

        // a miss keeps the stage and its rack; the second ball clears it for half the points
        node = play(1, 0, 10);
        b = (Bonus) sheet(node);
        assertEquals(1, b.stage);
        assertEquals(38, b.totalPoints);
        assertEquals(1, b.counts[1]);
        // three balls without clearing the stage end the run
        node = play(1, 0, 0);
        assertFalse(node.locked);
        synchronized (LaneScreen.lock) {
            roll(node, 0);
        }
        assertTrue(node.locked);
        assertEquals(0, ((Bonus) sheet(node)).stage);
    }

    @Test
    public void targetModeScoresStrikeRunsAndEndsOnAnOpenFrame() {
        // X X X: 10, 30, 50; a spare scores nothing and ends the run; X: 10; an open frame ends it
        ChoiceNode node = play(2, 10, 10, 10, 7, 3, 10);
        TurnTracker t = (TurnTracker) sheet(node);
        assertEquals(100, t.totalPoints);
        assertEquals(3, t.bestStreak);
        assertEquals(1, t.streak);
        assertEquals(4, t.pointCount);
        assertFalse(node.locked);
        synchronized (LaneScreen.lock) {
            roll(node, 5);
            roll(node, 2);
        }
        assertTrue(node.locked);
        assertEquals(100, t.totalPoints);
    }

    @Test
    public void practiceKeepsItsSetupAndNamesTheConversion() {
        ChoiceNode node = newGame(3);
        ToggleCell practice = (ToggleCell) node;
        PlayerBase sheet = sheet(node);
        synchronized (LaneScreen.lock) {
            roll(node, 10);
            assertEquals("strike", 3, sheet.mood);
            // set up the 7-10 split: every pin down but 7 (bit 6) and 10 (bit 9)
            for (int pin : new int[] {0, 1, 2, 3, 4, 5, 7, 8}) {
                practice.togglePin(pin);
            }
            node.advance();
            assertEquals(447, node.branches[0].frame);
            roll(node, 2);
            assertEquals("7-10 split converted", 9, sheet.mood);
            assertEquals("the setup stays for the next ball", 447, node.branches[0].frame);
            roll(node, 0);
            assertEquals("miss", 10, sheet.mood);
        }
        assertFalse(node.locked);
    }

    static int[] concat(int[] a, int... b) {
        int[] r = new int[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
