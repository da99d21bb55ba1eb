package unnamed;

public class EntityChooser extends ChoiceNode
{
    public EntityChooser(int var_code, int var_min, int[] var_resetLabels, int[] var_limit, int[] var_statLabels)
    {
        super(1, var_code, var_min, var_resetLabels, var_limit, var_statLabels);
        // Every branch renderer must be a Bonus. Frame and flags both start at its base value.
        for(int var_idx = 0; var_idx < this.count; var_idx++)
        {
            PlayerSlot var_PlayerSlot = this.branches[var_idx];
            short var_EntitySlot = ((Bonus)var_PlayerSlot.renderer).getFrame();
            var_PlayerSlot.frame = var_EntitySlot;
            var_PlayerSlot.flags = var_EntitySlot;
        }
    }

    public final boolean isTimed() { return true; }

    public final short computeValue(PlayerBase caller, short var_flags, boolean var_doSum)
    {
        return ((Bonus)caller).getFrame();
    }

    /**
     * Never switches with fewer than two branches or when all are terminal. Only branches 0 and 1
     * are compared: finished first, then points, then pending.
     */
    public final boolean needsSwitch()
    {
        if (this.count <= 1 || allTerminal())
        {
            return false;
        }
        if (this.level != 1)
        {
            Bonus var_statsA = (Bonus)(this.branches[0]).renderer;
            Bonus var_statsB = (Bonus)this.branches[1].renderer;
            boolean var_activeIsB = this.branches[1] == this.branches[this.current];
            if (var_statsA.flagged)
            {
                return !var_activeIsB;
            }
            if (var_statsB.flagged)
            {
                return var_activeIsB;
            }
            if (var_statsB.stage > var_statsA.stage)
            {
                return var_activeIsB;
            }
            if (var_statsA.stage > var_statsB.stage)
            {
                return !var_activeIsB;
            }
            if (var_statsB.hits > var_statsA.hits)
            {
                return var_activeIsB;
            }
            if (var_statsA.hits > var_statsB.hits)
            {
                return !var_activeIsB;
            }
            // With all values zero there is no switch. With equal points and nothing pending, it
            // switches only while B is active. Any other tie switches.
            return var_statsA.stage == 0 && var_statsB.stage == 0
                && var_statsA.hits == 0 && var_statsB.hits == 0
                ? false
                : var_statsA.hits == 0 && var_statsB.hits == 0
                    ? var_activeIsB
                    : true;
        }

        Bonus var_stats = (Bonus)this.branches[this.current].renderer;
        // At level 1 it switches once the current branch is finished, or has points with nothing
        // pending.
        return var_stats.flagged || (var_stats.stage > 0 && var_stats.hits == 0);
    }
}
