/*
 * Shows one of three pages of player statistics, with mode choosing the page. setupSprites and
 * triggerCellEffect both end in refreshItems, which writes four values from the player's
 * ScoreTracker into labels 4 to 7 of the ScrollList that is child 1 of the entity at index mode.
 */
package unnamed;

public class ItemListScreen extends ListSelector {
    public byte mode;
    
    public final void setupSprites() {
        super.setupSprites();
        this.refreshItems();
    }

    private void refreshItems() {
        int count = 0;
        int slot = 0;
        ScrollList menu = ((ScrollList)((SelectionGroup)this.selectionGroup).getEntity(this.mode).getChild(1));
        ScoreTracker tracker = ((GameFlow)LaneScreen.context.resources).playerState;
        int[] values = new int[4];
        // Each mode shows a category's count and average, then two mode-specific values. A mode
        // outside 0 to 2 leaves count at 0, so no label changes.
        if(this.mode == 0) {
            count = 4;
            slot = 4;
            values[0] = tracker.countByCategory[0];
            values[1] = tracker.averageByCategory(0);
            values[2] = tracker.perfectRuns;
            values[3] = tracker.perfectCount;
        }
        else if(this.mode == 1) {
            count = 4;
            slot = 4;
            values[0] = tracker.countByCategory[1];
            values[1] = tracker.averageByCategory(1);
            values[2] = tracker.maxLevel;
            values[3] = tracker.specialCount;
        }
        else if(this.mode == 2) {
            count = 4;
            slot = 4;
            values[0] = tracker.countByCategory[2];
            values[1] = tracker.averageByCategory(2);
            values[2] = tracker.bestCombo;
            values[3] = tracker.bonusCount;
        }

        int index = 0;
        // slot starts at 4, so values[0] to values[3] fill items 4 to 7, each wrapped in a new
        // Bundle.
        while(index < count) {
            ((Label)menu.getItem(slot)).setText(new Bundle(values[index]));
            ++index;
            ++slot;
        }
    }

    public final void triggerCellEffect() {
        int selected = ((SelectionGroup)this.selectionGroup).currentIndex;
        if(selected == -1) {
            return;
        }

        // A selection of -1 returns above and leaves mode and the labels unchanged. Any other
        // index is cast to a byte and needs a matching entity for getEntity.
        this.mode = ((byte)selected);
        this.refreshItems();
    }

    public ItemListScreen() {
        super(40);
        this.mode = ((byte)0);
    }
}
