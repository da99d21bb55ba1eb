/*
 * Menu screen whose setupSprites enables the main panel only when the saved value is not 1023, a
 * save is possible and input is locked. In practice mode it hides entry 2, then restacks entries 3
 * onward below the first. loadLevel fetches the panel from the screen pack, and unloadLevel drops
 * it.
 */
package unnamed;

public class BowlingScreen extends ListSelector
{
    public Entity mainPanel;

    public final void unloadLevel()
    {
        mainPanel = null;
        super.unloadLevel();
    }

    public BowlingScreen() { super(26); }

    public final void setupSprites()
    {
        StageController gameSettings = ((GameFlow)LaneScreen.context.resources).gameSettings;
        SelectionGroup group = (SelectionGroup)this.selectionGroup;
        this.mainPanel.setActive(1023 != gameSettings.savedValue
                && SaveManager.canSave()
                && gameSettings.inputLocked);
        Entity debugBtn = group.getEntity(2);
        boolean empty = gameSettings.stack.isPractice();
        debugBtn.setVisible(!empty);
        debugBtn.setActive(!empty);
        // In practice mode entry 3 moves up into the hidden entry's place, 56 pixels below the
        // top; otherwise it sits 84 pixels below.
        int slotIdx = empty ? 2 : 3;
        int screenTop = group.getEntity(0).y;
        // Stack the remaining items 28 pixels apart below the first one
        for (int i = 3; i < group.count; ++i)
        {
            Widget slot = group.getEntity(i);
            slot.moveTo(slot.x, (short)(screenTop + slotIdx * 28));
            slotIdx++;
        }
        super.setupSprites();
    }

    public final void loadLevel()
    {
        super.loadLevel();
        this.mainPanel = (Entity)this.screenPack.getObject(4);
    }
}
