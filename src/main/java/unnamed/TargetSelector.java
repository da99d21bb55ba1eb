package unnamed;

public class TargetSelector extends SelectionPanel
{
    public TargetSelector(boolean var_isPortrait)
    {
        super(37, var_isPortrait);
        this.prevCol = 5;
        this.colIndex = 6;
        this.prevRow = 7;
        this.rowIndex = 8;
    }

    public final void setTarget(PlayerBase var_PlayerBase, boolean var_partialUpdate)
    {
        // Stays 0 when the mode is neither playable nor turn-based, which hides all five rows.
        int var_numStats = 0;
        ChoiceNode var_ChoiceNode = ((GameFlow)LaneScreen.context.resources).gameSettings.stack;
        Group var_Layout = (Group)this.screenPack.getObject(4);
        var_Layout.dispatch(var_Layout, -115, 0);

        int[] var_statLabels = new int[5];
        int[] var_statValues = new int[5];
        // Playable mode shows five stats with labels 13-17, and the player must be a Bonus.
        // Turn-based mode shows four with labels 9-12, and the player must be a TurnTracker.
        if (var_ChoiceNode.isTimed())
        {
            var_numStats = 5;
            var_statLabels[0] = 13;
            var_statLabels[1] = 14;
            var_statLabels[2] = 15;
            var_statLabels[3] = 16;
            var_statLabels[4] = 17;
            var_statValues[0] = var_PlayerBase.totalPoints;
            var_statValues[1] = ((Bonus)var_PlayerBase).stage;
            var_statValues[2] = ((Bonus)var_PlayerBase).counts[0];
            var_statValues[3] = ((Bonus)var_PlayerBase).counts[1];
            var_statValues[4] = ((Bonus)var_PlayerBase).counts[2];
        }
        else if (var_ChoiceNode.isTarget())
        {
            var_numStats = 4;
            var_statLabels[0] = 9;
            var_statLabels[1] = 10;
            var_statLabels[2] = 11;
            var_statLabels[3] = 12;
            var_statValues[0] = var_PlayerBase.totalPoints;
            var_statValues[1] = ((TurnTracker)var_PlayerBase).pointCount;
            var_statValues[2] = var_PlayerBase.cursorRow;
            var_statValues[3] = ((TurnTracker)var_PlayerBase).bestStreak;
        }

        // Always visits five rows. The layout needs at least five children, each with two Label
        // children.
        for (int var_entryIndex = 0; var_entryIndex < 5; var_entryIndex++)
        {
            Group var_Group = (Group)var_Layout.getChild(var_entryIndex);
            if (var_entryIndex < var_numStats)
            {
                Bundle var_statName = (Bundle)this.screenPack.getObject(var_statLabels[var_entryIndex]);
                ((Label)var_Group.getChild(0)).setText(new Bundle(var_statName));
                ((Label)var_Group.getChild(1)).setText(new Bundle(var_statValues[var_entryIndex]));
            }
            // Hidden rows keep their old text, because only visible rows are rewritten.
            var_Group.setVisible(var_entryIndex < var_numStats);
        }
    }

    public final PlayerBase getSelectionList()
    {
        GameFlow var_GameFlow = (GameFlow)LaneScreen.context.resources;
        if (var_GameFlow.gameSettings.stack.isTimed())
        {
            ScoreTracker var_gameData = var_GameFlow.playerState;
            // A record with zero points counts as no selection and yields null.
            return var_gameData.timeRecord.totalPoints != 0 ? var_gameData.timeRecord : null;
        }

        ScoreTracker var_gameData = var_GameFlow.playerState;
        return var_gameData.comboRecord.totalPoints != 0 ? var_gameData.comboRecord : null;
    }

    public final boolean canUseSelection()
    {
        // False only when the stack level is 1.
        boolean var_controlledByCPU = ((GameFlow)LaneScreen.context.resources).gameSettings.stack.level == 1;
        return !var_controlledByCPU;
    }
}
