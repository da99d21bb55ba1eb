/*
 * Level screen that sets up a two-option selection menu from the current choice node and hands the
 * chosen target to the subclass through setTarget. setupSprites shows option 1 only when there is
 * more than one branch, and option 2 only when canUseSelection() holds and getSelectionList() is
 * non-null. It shows both arrows if either option is active. Until triggerCellEffect sets finished
 * in phase 3, each setup reselects the current branch's player.
 */
package unnamed;

public abstract class SelectionPanel extends LevelScreen {
    public boolean finished;
    public int prevCol;
    public int colIndex;
    public int prevRow;
    public int rowIndex;
    public boolean looping;

    public SelectionPanel(int typeId, boolean looping) {
        super(typeId);
        this.looping = looping;
    }

    public abstract boolean canUseSelection();

    public final void triggerCellEffect() {
        if  (phase == 3) {
            this.finished = true;
            setupSprites();
        }
    }

    public abstract PlayerBase getSelectionList();

    public final void setupSprites() {
        super.setupSprites();

        GameFlow flow = (GameFlow) LaneScreen.context.resources;
        ChoiceNode node = flow.gameSettings.stack;
        SelectionGroup menu = (SelectionGroup)this.selectionGroup;
        boolean userChoice = node.count > 1;

        boolean active = userChoice;
        Entity option = menu.getEntity(1);
        option.setVisible(active);
        option.setActive(active);

        PlayerBase side = getSelectionList();
        Entity second = menu.getEntity(2);
        second.setVisible(canUseSelection() && side != null);
        second.setActive(canUseSelection() && side != null);

        active = option.active || second.active;
        menu.leftArrow.setVisible(active);
        menu.rightArrow.setVisible(active);

        // prevCol and colIndex are label object ids in screenPack; on levels other than 0, prevRow
        // and rowIndex give the bundles for these labels.
        Label locationLabel = (Label) this.screenPack.getObject(this.prevCol);
        Label boardText = (Label) this.screenPack.getObject(this.colIndex);
        if (node.level == 0) {
            Bundle textBundle = ((GameFlow) LaneScreen.context.resources).options.name;
            locationLabel.setText(new Bundle(textBundle));
            if (userChoice) {
                Bundle bundle = node.branches[1].getLabel();
                boardText.setText(new Bundle(bundle));
            }
        } else {
            Bundle textBundle = (Bundle) screenPack.getObject(this.prevRow);
            locationLabel.setText(new Bundle(textBundle));
            textBundle = (Bundle) screenPack.getObject(this.rowIndex);
            boardText.setText(new Bundle(textBundle));
        }

        if (!finished) {
            ChoiceNode current = flow.gameSettings.stack;
            int index = current.branches[current.current].playerId;
            menu.selectItem(index, false);
            dispatch(menu.getEntity(index), -127, 1);
        }

        int selection = menu.currentIndex;
        boolean openPanel = false;
        PlayerBase target;
        // Selection 2 targets the subclass list and asks setTarget to open a panel; any other
        // selection, for example 0, targets the renderer of gameSettings.slotIndex(0).
        if (selection == 2) {
            openPanel = true;
            target = side;
        } else {
            target = flow.gameSettings.slotIndex(selection).renderer;
        }
        setTarget(target, openPanel);

        this.leftSoftKey.alignX = this.looping ? (byte) 0x22 : 1;
    }

    public abstract void setTarget(PlayerBase state, boolean openPanel);
}
