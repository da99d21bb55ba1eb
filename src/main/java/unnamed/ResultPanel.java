/*
 * Fills a score card from a PlayerBase. Screen objects 5 to 13 hold frames 0 to 8, object 14 holds
 * the last frame with three throw labels, and object 15 holds the game total. labelFor gives a
 * blank for -1, "/" for 11, "X" for 10, the text of screen object 21 for 12, and the number
 * otherwise. getSelectionList offers the tracker's score record only when its totalPoints is
 * non-zero. canUseSelection requires a classic mode whose level is not 1.
 */
package unnamed;

/**
 * Score card panel: one row per frame with its throws, strike and spare marks and the
 * running total.
 */
public class ResultPanel extends SelectionPanel {
    private Bundle labelFor(int value) {
        Bundle text;

        switch (value) {
            case -1:
                text = LaneScreen.toBundle(" ");
                break;

            case 11:
                text = LaneScreen.toBundle("/");
                break;

            case 10:
                text = LaneScreen.toBundle("X");
                break;

            case 12:
                text = new Bundle((Bundle) screenPack.getObject(21));
                break;

            default:
                text = new Bundle(value);
                break;
        }

        return text;
    }

    public ResultPanel(boolean flag) {
        super(28, flag);
        this.prevCol = 16;
        this.colIndex = 17;
        this.prevRow = 18;
        this.rowIndex = 19;
    }

    public final PlayerBase getSelectionList() {
        ScoreTracker state = ((GameFlow) LaneScreen.context.resources).playerState;
        return state.scoreRecord.totalPoints != 0 ? state.scoreRecord : null;
    }

    public final boolean canUseSelection() {
        ChoiceNode menuNode = ((GameFlow) LaneScreen.context.resources).gameSettings.stack;
        return menuNode.isClassic() && (1 == menuNode.level) == false;
    }

    public final void setTarget(PlayerBase gameMode, boolean showTotal) {
        StageController stage = ((GameFlow) LaneScreen.context.resources).gameSettings;

        // Object index maps to frame index - 5; for example, object 9 shows frame 4.
        for (int index = 5; index < 14; index++) {
            Group frameRow = (Group) screenPack.getObject(index);
            short frame = (short) (index - 5);
            Group marks = (Group) frameRow.getChild(1);
            Label label = (Label) marks.getChild(0);
            int first = gameMode.getCell(frame, 0);

            SpriteView marker = (SpriteView) frameRow.getChild(2);

            // The marker shows when the frame's first throw carries a mark bit.
            marker.setVisible(gameMode.isBlocked(frame, 0));

            // A strike leaves the first box blank and puts X in the second.
            if (first == 10) {
                label.setText(labelFor(-1));

                label = (Label) marks.getChild(1);
                label.setText(labelFor(first));
            } else {
                label.setText(labelFor(first));

                label = (Label) marks.getChild(1);
                label.setText(labelFor(gameMode.getCell(frame, 1)));
            }

            label = (Label) marks.getChild(2);
            // The running total is read from the frame's slot cell, where -1 means not yet scored
            // and shows as a blank.
            int total = gameMode.cells[gameMode.slotIndex(frame)];
            if (total == -1)
                label.setText(labelFor(total));
            else
                label.setText(new Bundle(total));
        }

        // The last frame shows each of its three throws as recorded, with no blank box moved for a
        // strike.
        Group frameRow = (Group) screenPack.getObject(14);
        Label label = (Label) frameRow.getChild(1);
        label.setText(labelFor(gameMode.getCell(9, 0)));

        SpriteView marker = (SpriteView) frameRow.getChild(5);
        marker.setVisible(gameMode.isBlocked(9, 0));

        label = (Label) frameRow.getChild(2);
        label.setText(labelFor(gameMode.getCell(9, 1)));

        label = (Label) frameRow.getChild(3);
        label.setText(labelFor(gameMode.getCell(9, 2)));

        label = (Label) frameRow.getChild(4);
        int total = gameMode.cells[gameMode.slotIndex(9)];
        if (total == -1) {
            label.setText(labelFor(total));
        } else {
            label.setText(new Bundle(total));
        }

        frameRow = (Group) screenPack.getObject(15);

        // The total shows when stage state is 15 or showTotal is set. Otherwise the label is
        // hidden and keeps its old text.
        boolean flag = 15 == stage.state || showTotal;

        label = (Label) frameRow.getChild(2);
        label.setVisible(flag);

        if (flag) {
            label.setText(new Bundle(gameMode.totalPoints));
        }
    }
}
