/*
 * Builds an eight-entry award menu on screen pack 31. setupSprites composes a text for each entry
 * from pack strings and the player's ScoreTracker, then selects entry 7 and calls
 * triggerCellEffect. triggerCellEffect copies the selected text into info and loads an image
 * record for that entry. Entries 0 to 2 are graded through bucketFor, where bucket 3 means locked,
 * and entries 3 to 7 use achievedFlags[i - 3]. unloadLevel clears cellTexts, and each setupSprites
 * run rebuilds it.
 */
package unnamed;

public class ItemMenu extends ThrowScreen {
    
    public Bundle[] cellTexts = new Bundle[8];


    public final void unloadLevel() {
        for (int i = 0; i < 8; i++) {
            cellTexts[i] = null;
        }
        super.unloadLevel();
    }

    public ItemMenu() {
        super(31);
        for (int i = 0; i < cellTexts.length; i++) {
            cellTexts[i] = null;
        }
    }

    public final void destroy() {
        super.destroy();
        // Releasing pack 31 leaves its dependencies cached; pack 9 (award images) is dropped here.
        ((GameFlow) LaneScreen.context.resources).sceneManager.releaseSprite(9);
    }

    public final void triggerCellEffect() {
        int idx = ((SelectionGroup) this.selectionGroup).currentIndex;
        // An index outside 0 to 7, such as no selection, gives an empty info text instead of
        // indexing cellTexts.
        if (idx >= 0 && idx < 8) {
            this.info = new Bundle(this.cellTexts[idx]);
        } else {
            this.info = new Bundle();
        }
        ScoreTracker tracker = ((GameFlow) LaneScreen.context.resources).playerState;
        // Entries from 3 on use the image block at 26, or at 41 for entry 7; the first three use
        // the block at 12.
        boolean second = idx >= 3;
        int level;
        int type;
        boolean unlocked;
        int j;

        if (second) {
            level = 26;
            unlocked = tracker.achievedFlags[idx - 3];
            if (idx == 7) {
                level = 41;
            }
            j = 3;
        } else {
            level = 12;
            j = tracker.bucketFor(idx);
            unlocked = j != 3;
        }

        // Record level + 3 is parsed from the bytes at level + type. For example, entry 0 in
        // bucket 1 parses entry 18 into record 15, and any locked graded entry uses level + 4.
        if (second) {
            if (unlocked) {
                type = 4;
            } else {
                type = 5;
            }
        } else if (unlocked) {
            type = j + 5;
        } else {
            type = 4;
        }

        ((DataRecord) this.screenPack.getObject(level + 3)).parse((byte[]) this.screenPack.getObject(level + type));
        super.triggerCellEffect();
    }

    public final void setupSprites() {
        ScoreTracker tracker = ((GameFlow) LaneScreen.context.resources).playerState;
        for (int i = 0; i < 8; i++) {
            boolean second = 3 <= i;
            int type = second ? 1 : 0;
            int base = second ? 26 : 12;

            int offset;
            int j;
            boolean unlocked;

            if (type == 0) {
                // Each graded entry after the first owns three pack strings starting at base + 8,
                // so entry 1 starts at 20 and entry 2 at 23, while entry 0 starts at 12.
                offset = (i > 0) ? 8 + ((i - 1) * 3) : 0;
                j = tracker.bucketFor(i);
                unlocked = j != 3;
            } else {
                // Second-group entries after entry 3 start at 26 + 6 in steps of three, so entry 5
                // starts at 26 + 9 = 35, while entry 3 starts at 26.
                offset = (3 < i) ? 6 + ((i - 3 - 1) * 3) : 0;
                unlocked = tracker.achievedFlags[i - 3];
                j = 3;
            }

            int entryBase = offset + base;
            // Locked entries read the string at entryBase + 1, and unlocked ones read the string
            // at entryBase + 2.
            int typeOfReward = unlocked ? 2 : 1;
            Bundle ability = LaneScreen.toBundle("");
            Bundle val;

            if (type == 0) {
                // A locked graded entry passes laneValue(i, 0) to replaceToken. An unlocked one
                // starts with the bucket name at 9 + j and, for buckets other than 2, adds a space
                // and the entry string and passes laneValue(i, j + 1).
                if (!unlocked) {
                    val = (Bundle) this.screenPack.getObject(entryBase + typeOfReward);
                    LaneScreen.replaceToken(ability, val, new Bundle(LaneScreen.laneValue(i, 0)));
                } else {
                    val = LaneScreen.toBundle("");
                    val.append((Bundle) this.screenPack.getObject(9 + j));
                    if (j != 2) {
                        val.append(LaneScreen.toBundle(" "));
                        Bundle abilityName = (Bundle) this.screenPack.getObject(entryBase + typeOfReward);
                        val.append(abilityName);
                        LaneScreen.replaceToken(ability, val, new Bundle(LaneScreen.laneValue(i, j + 1)));
                    } else {
                        ability.append(val);
                    }
                }
            } else {
                val = (Bundle) this.screenPack.getObject(entryBase + typeOfReward);
                ability.append(val);
                if (unlocked) {
                    // Only unlocked entries 3 and 4 pass a tracker number to replaceToken,
                    // focusIndex and runScore respectively; the other second-group entries show
                    // the plain string.
                    if (i == 3) {
                        LaneScreen.replaceToken(ability, val, new Bundle(tracker.focusIndex));
                    } else if (i == 4) {
                        LaneScreen.replaceToken(ability, val, new Bundle(tracker.runScore));
                    }
                }
            }

            this.cellTexts[i] = new Bundle();
            // Locked entries are prefixed with the shared string at 47.
            if (!unlocked) {
                Bundle lockedMessage = (Bundle) this.screenPack.getObject(47);
                this.cellTexts[i].append(lockedMessage);
            }

            this.cellTexts[i].append(ability);

            // Entry 7 also sets label 6 to string 7 when unlocked, or to string 8 when locked.
            if (i == 7) {
                int idx = unlocked ? 7 : 8;
                val = (Bundle) this.screenPack.getObject(idx);
                Label infoLabel = (Label) this.screenPack.getObject(6);
                infoLabel.setText(val);
            }
        }

        // cellTexts must be filled before triggerCellEffect copies the selected entry.
        super.setupSprites();
        ((SelectionGroup) this.selectionGroup).selectItem(7, false);
        triggerCellEffect();
    }

    public final void loadLevel() {
        // target and panel are taken from pack entries 4 and 5 before the superclass load runs.
        this.target = (Group) this.screenPack.getObject(4);
        this.panel = (Label) this.screenPack.getObject(5);
        super.loadLevel();
    }

}
