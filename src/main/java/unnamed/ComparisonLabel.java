/*
 * Fills a Label group (object 4 of screenPack) with a headline and up to two caption-and-score
 * rows, then runs ListSelector's own setupSprites. Captions go to children 0 to 2, and the numbers
 * for rows 1 and 2 go to children 4 and 5; row 0 has no number and child 3 is left untouched.
 * gameSettings.stack selects one of three layouts. At level 0 with more than one slot, slot 0 is
 * compared with slot 1. At level 0 with one slot, the result is compared with the previous best or
 * with a per-mode count. At any other level, up to two slots are ranked by score.
 */
package unnamed;

public class ComparisonLabel extends ListSelector {
    public int labelId = -1;
    public ComparisonLabel() {
        super(22);
    }
    public final void setupSprites() {
        StageController settings = ((GameFlow)LaneScreen.context.resources).gameSettings;
        if(settings.stack.level == 0) {
            if(settings.stack.level == 0 && 1 < settings.stack.count) {
                settings = ((GameFlow)LaneScreen.context.resources).gameSettings;
                int score0 = settings.slotIndex(0).renderer.totalPoints;
                Group group = (Group)screenPack.getObject(4);
                int nums[] = new int[3];
                Bundle parts[] = LaneScreen.newBundles(3);
                int score1 = settings.slotIndex(1).renderer.totalPoints;
                int headline;
                // Headline 12 when slot 1 is ahead, 11 (prefixed with object 19) when slot 0 is
                // ahead, and 13 on a tie.
                if(score1 > score0) {
                    headline = 12;
                } else if(score1 < score0) {
                    headline = 11;
                    parts[0].append((Bundle)screenPack.getObject(19));
                } else {
                    headline = 13;
                }
                parts[0].append((Bundle)screenPack.getObject(headline));
                parts[1].set((Bundle)screenPack.getObject(7));
                nums[1] = score0;
                parts[2].append(settings.slotIndex(1).getLabel());
                parts[2].append(LaneScreen.toBundle(":"));
                nums[2] = score1;
                // childIndex runs 3, 4, 5 alongside i, so row 0's number is skipped and nums[1]
                // and nums[2] land in children 4 and 5.
                int childIndex = 3;
                for(int i = 0; i < 3; i++) {
                    ((Label)group.getChild(i)).setText(new Bundle(parts[i]));
                    if(childIndex != 3) {
                        ((Label)group.getChild(childIndex)).setText(new Bundle(nums[i]));
                    }
                    childIndex++;
                }
            } else {
                GameFlow flow = ((GameFlow)LaneScreen.context.resources);
                settings = flow.gameSettings;
                int score1 = settings.slotIndex(0).renderer.totalPoints;
                Group group = (Group)screenPack.getObject(4);
                int nums[] = new int[3];
                Bundle parts[] = LaneScreen.newBundles(3);
                final ScoreTracker tracker = flow.playerState;
                // beat is 0 when a previous best exists (it is not -1) and selects the comparison
                // rows below.
                int beat = 0;
                if(tracker.previousBest != -1) {
                    beat = 0;
                } else {
                    beat = 1;
                }
                // labelId is chosen only on the first call and reused after that: 17 if
                // statsRecord.loaded, otherwise 18 if flagged, otherwise 20.
                if(labelId == -1) {
                    labelId = 20;
                    if(((GameFlow)LaneScreen.context.resources).playerState.statsRecord.loaded) {
                        labelId = 17;
                    } else if(((GameFlow)LaneScreen.context.resources).playerState.statsRecord.flagged) {
                        labelId = 18;
                    }
                }
                if(!((GameFlow)LaneScreen.context.resources).playerState.statsRecord.flagged) {
                    parts[0].append((Bundle)screenPack.getObject(19));
                }
                parts[0].append((Bundle)screenPack.getObject(labelId));
                parts[1].set((Bundle)screenPack.getObject(7));
                nums[1] = score1;
                int childIndex = 3;
                if(0 == beat) {
                    // set replaces the headline built above, so when a previous best exists, row 0
                    // shows object 9 alone.
                    parts[0].set((Bundle)screenPack.getObject(9));
                    parts[2].set((Bundle)screenPack.getObject(10));
                    nums[2] = tracker.previousBest;
                } else {
                    parts[2].set((Bundle)screenPack.getObject(8));
                    // Without a previous best, the third row shows the count for the current mode.
                    nums[2] = tracker.countByCategory[settings.stack.mode];
                }

                for(int i = 0; i < 3; i++) {
                    ((Label)group.getChild(i)).setText(new Bundle(parts[i]));
                    if(childIndex != 3) {
                        ((Label)group.getChild(childIndex)).setText(new Bundle(nums[i]));
                    }
                    childIndex++;
                }
            }
        } else {
            // Both arrays hold two entries, so stack.count must be at most 2 here.
            int scores[] = new int[2];
            int order[] = new int[2];
            settings = ((GameFlow)LaneScreen.context.resources).gameSettings;
            Group group = (Group)screenPack.getObject(4);
            int nums[] = new int[3];
            Bundle parts[] = LaneScreen.newBundles(3);
            int count = settings.stack.count;
            for(int i = 0; i < count; i++) {
                order[i] = i;
                scores[i] = settings.slotIndex(i).renderer.totalPoints;
            }
            // highest score first
            if(scores[0] < scores[1]) {
                int score = scores[0];
                scores[0] = scores[1];
                scores[1] = score;
                int slot = order[0];
                order[0] = order[1];
                order[1] = slot;
            }
            // A tie shows object 13; otherwise the winner's name (object 21 plus slot) is followed
            // by object 14. Example: scores 40 and 70 are swapped, so order becomes {1, 0} and the
            // headline uses object 22.
            if(scores[0] == scores[1]) {
                parts[0].set((Bundle)screenPack.getObject(13));
            } else {
                parts[0].set((Bundle)screenPack.getObject(21 + order[0]));
                parts[0].append((Bundle)screenPack.getObject(14));
            }
            for(int i = 0; i < count; i++) {
                parts[i + 1].set((Bundle)screenPack.getObject(21 + order[i]));
                parts[i + 1].append(LaneScreen.toBundle(":"));
                nums[i + 1] = scores[i];
            }
            int childIndex = 3;
            // count + 1 rows: the headline plus one row per slot.
            for(int i = 0; i < count + 1; i++) {
                ((Label)group.getChild(i)).setText(new Bundle(parts[i]));
                if(childIndex != 3) {
                    ((Label)group.getChild(childIndex)).setText(new Bundle(nums[i]));
                }
                childIndex++;
            }
        }
        super.setupSprites();
    }
}
