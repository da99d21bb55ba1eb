/*
 * Selection panel that fills up to five label rows with a player's stats, choosing labels and
 * values by the current game mode. A timed mode shows five Bonus figures, a target mode shows four
 * TurnTracker figures, and any other mode hides every row. getSelectionList offers the mode's
 * stored record only when it has points, and canUseSelection returns false only at level 1.
 */
package unnamed;

public class TargetSelector extends SelectionPanel
{
    public TargetSelector(boolean isPortrait)
    {
        super(37, isPortrait);
        this.prevCol = 5;
        this.colIndex = 6;
        this.prevRow = 7;
        this.rowIndex = 8;
    }

    public final void setTarget(PlayerBase player, boolean partialUpdate)
    {
        int numStats = 0;
        ChoiceNode gameMode = ((GameFlow)LaneScreen.context.resources).gameSettings.stack;
        Group layout = (Group)this.screenPack.getObject(4);
        layout.dispatch(layout, -115, 0);

        int[] statLabels = new int[5];
        int[] statValues = new int[5];
        // isTimed is checked first, so a mode that also answers isTarget shows the timed stats.
        if (gameMode.isTimed())
        {
            numStats = 5;
            statLabels[0] = 13;
            statLabels[1] = 14;
            statLabels[2] = 15;
            statLabels[3] = 16;
            statLabels[4] = 17;
            statValues[0] = player.totalPoints;
            statValues[1] = ((Bonus)player).stage;
            statValues[2] = ((Bonus)player).counts[0];
            statValues[3] = ((Bonus)player).counts[1];
            statValues[4] = ((Bonus)player).counts[2];
        }
        else if (gameMode.isTarget())
        {
            numStats = 4;
            statLabels[0] = 9;
            statLabels[1] = 10;
            statLabels[2] = 11;
            statLabels[3] = 12;
            statValues[0] = player.totalPoints;
            statValues[1] = ((TurnTracker)player).pointCount;
            statValues[2] = player.cursorRow;
            statValues[3] = ((TurnTracker)player).bestStreak;
        }

        // All five rows are visited so that rows past numStats get hidden; with 4 stats, only row
        // 4 is hidden.
        for (int entryIndex = 0; entryIndex < 5; entryIndex++)
        {
            Group row = (Group)layout.getChild(entryIndex);
            if (entryIndex < numStats)
            {
                Bundle statName = (Bundle)this.screenPack.getObject(statLabels[entryIndex]);
                ((Label)row.getChild(0)).setText(new Bundle(statName));
                ((Label)row.getChild(1)).setText(new Bundle(statValues[entryIndex]));
            }
            row.setVisible(entryIndex < numStats);
        }
    }

    public final PlayerBase getSelectionList()
    {
        GameFlow game = (GameFlow)LaneScreen.context.resources;
        if (game.gameSettings.stack.isTimed())
        {
            ScoreTracker scores = game.playerState;
            // A record with zero total points counts as no record and gives null.
            return scores.timeRecord.totalPoints != 0 ? scores.timeRecord : null;
        }

        ScoreTracker scores = game.playerState;
        return scores.comboRecord.totalPoints != 0 ? scores.comboRecord : null;
    }

    public final boolean canUseSelection()
    {
        boolean controlledByCPU = ((GameFlow)LaneScreen.context.resources).gameSettings.stack.level == 1;
        return !controlledByCPU;
    }
}
