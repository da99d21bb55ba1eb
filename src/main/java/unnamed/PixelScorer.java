/*
 * Produces a randomly varied ARGB colour for a pin bitmask. computeColor picks a base colour from
 * one of three tables, depending on how many bits are set and whether four bit pairs match. It
 * then jitters two distinct channels by an amount set by the game mode, a tier from recent scores
 * and the current player's progress. findIndex finds a pattern's position in a sorted table.
 */
package unnamed;

public class PixelScorer
{
    public int[] history;
    public short[] keyTable;
    public short[] patternTable;
    public int[] probTable;
    public int[] minCounts;
    public int[] maxCounts;
    public int[] extraTable;
    public int[] percent;
    public int[] mulFactor;
    public int[] baseStat;
    public int[] fullTable;
    public ImageData rules;

    public final int computeColor(short param1, int param2, int param3)
    {
        boolean[] arr;
        int idx;

        // rnd1, which is 0 or 1, picks one of the two colours stored per entry.
        short rnd1 = LaneScreen.randomRange((short)0, (short)1);

        int bits = LaneScreen.countPins(param1);
        int color;
        // Table lookup applies to more than four set bits, or to exactly four when bit 0 is set;
        // other patterns read history at param2 * 2 + rnd1, so param2 is 0 or 1.
        if ((3 < bits) && ( (4 != bits) || (LaneScreen.isBitSet(param1, 0)))) {
            int itable;
            // Patterns whose bits 1 and 2, 3 and 5, 7 and 8, and 6 and 9 agree use keyTable and
            // fullTable; the rest use patternTable and probTable.
            if ((LaneScreen.isBitSet(param1, 1) == LaneScreen.isBitSet(param1, 2)) &&
                    (LaneScreen.isBitSet(param1, 3) == LaneScreen.isBitSet(param1, 5)) &&
                    (LaneScreen.isBitSet(param1, 7) == LaneScreen.isBitSet(param1, 8)) &&
                    (LaneScreen.isBitSet(param1, 6) == LaneScreen.isBitSet(param1, 9))) {
                itable = 1;
            } else
                itable = 0;

            if (0 != itable) {
                idx = findIndex(this.keyTable, param1, 20, 10) * 2 + rnd1;
                color = LaneScreen.adjustColor(this.fullTable[idx], param3);
            } else {
                // probTable holds two colours for each of 680 patterns per param3 value, so param3
                // is 0 or 1: pattern 5 with param3 1 and rnd1 1 reads 10 + 1360 + 1 = 1371.
                idx = findIndex(this.patternTable, param1, 340, 170) * 2 + param3 * 680 * 2 + rnd1;
                color = this.probTable[idx];
            }
        } else {
            color = LaneScreen.adjustColor(this.history[param2 * 2 + rnd1], param3);
        }

        arr = new boolean[4];
        for (int i = 0; i < arr.length; i++)
        {
            arr[i] = false;
        }

        for (int i = 0; i < arr.length; i++)
        {
            arr[i] = false;
        }

        // Pick two distinct channels to perturb
        short rnd2 = LaneScreen.randomRange((short)0, (short)3);

        idx = 0;

        arr[rnd2] = true;

        // The second pick covers 0 to 2 and moves up one on a clash, so it never equals the first:
        // a first pick of 2 and a second of 2 gives 3.
        rnd2 = LaneScreen.randomRange((short)0, (short)2);

        if (arr[rnd2]) {
            rnd2 += 1;
        }

        arr[rnd2] = true;

        int[] channels = new int[4];
        // The alpha byte is masked after the shift because >> sign-extends when the colour's top
        // bit is set.
        channels[0] = (color & ~0xffffff) >> 24 & 0xff;
        channels[1] = (color & 0xff0000) >> 16;
        channels[2] = (color & 0xff00) >> 8;
        channels[3] = color & 0xff;

        for (idx = 0; idx < 4; idx++) {
            if (arr[idx]) {
                ChoiceNode node = ((GameFlow)LaneScreen.context.resources).gameSettings.stack;

                int mode = node.mode;

                ScoreTracker node3 = ((GameFlow)LaneScreen.context.resources).playerState;
                int i = 0;
                int j = 0;
                // Averages the mode's recent scores in slots 1 to 4, skipping -1: 100, -1, 140 and
                // 120 give 360 / 3 = 120, and all -1 gives 0.
                for (int k = 1; k < 5; k++) {
                    int s = node3.recentScores[(mode * 5 + k)];
                    if (-1 != s) {
                        i += s;
                        j++;
                    }
                }
                int s = 0;
                if (j != 0) {
                    s = i / j;
                }

                // k becomes the highest t, from 2 down to 0, whose frameData threshold is at most
                // the average; it starts at 3 and changes only on a match.
                int k = 3;
                int t = 2;
                do {
                    if (t < 0) {
                        break;
                    }
                    if (this.rules.frameData[(mode * 3 + t)] <= s) {
                        k = t;

                        break;
                    }
                    t--;
                }while (true);

                StageController sc = ((GameFlow)LaneScreen.context.resources).gameSettings;
                ChoiceNode node2=sc.stack;
                PlayerBase pd = node2.branches[node2.current].renderer;
                int count = pd.counter;

                int dx = 0;
                // Classic mode scales the jitter with count: count 5, minCounts 10 and maxCounts
                // 20 give 5*10*20/100 + 10 = 20.
                if (node.isClassic()) {
                    dx = count * this.minCounts[k] * this.maxCounts[k] / 100 + this.minCounts[k];
                } else if (node.isTimed()) {
                    dx = this.extraTable[LaneScreen.cellIndex(((Bonus) pd).stage, ((Bonus) pd).hits, k)];
                } else {
                    int v = ((TurnTracker) pd).streak;
                    int n = 0;
                    // n climbs to at most 2 while the streak meets each threshold, which picks a
                    // row of the 3 by 3 tables.
                    while ((v >= this.baseStat[(n * 3 + k)]) && (n < 2)) {
                        n++;
                    }
                    dx = count * this.percent[(n * 3 + k)] * this.mulFactor[(n * 3 + k)] / 100 + this.percent[(n * 3 + k)];
                }

                // Moves the channel by a random amount in [-dx, dx], then clamps it to 0..255.
                channels[idx] = LaneScreen.randomRange((short)-dx, (short)dx) + channels[idx];

                if (channels[idx] > 255) {
                    channels[idx] = 255;
                } else if (channels[idx] < 0) {
                    channels[idx] = 0;
                }
            }
        }

        return LaneScreen.argb(channels[0], channels[1], channels[2], channels[3]);
    }

    /**
     * Search over an ascending table from the middle, with a halving step that never drops below
     * 1; it returns only on an exact match, so param2 must be present.
     */
    private int findIndex(short[] param1, short param2, int index, int step) {
        if (param1[index] == param2) {
            return index;
        }
        int newIdx;
        if (param1[index] <= param2) {
            newIdx = index + step;
        } else {
            newIdx = index - step;
        }

        int newStep = step / 2;
        if (newStep == 0) {
            newStep++;
        }

        return findIndex(param1, param2, newIdx, newStep);
    }

    public PixelScorer() {
        this.history = new int[4];

        // Sizes 41 and 680 fit searches that start at 20 and 340; fullTable and probTable hold two
        // colours per entry.
        this.keyTable = new short[41];
        this.patternTable = new short[680];
        this.probTable = new int[2720];
        this.baseStat = new int[9];
        this.percent = new int[9];
        this.mulFactor = new int[9];
        this.fullTable = new int[82];
        this.minCounts = new int[3];
        this.maxCounts = new int[3];
        this.extraTable = new int[117];
    }
}
