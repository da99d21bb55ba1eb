/*
 * Choice node whose branches start at their Bonus renderer's frame, and which decides when the
 * active branch should change. needsSwitch compares the first two branches in order: flagged, then
 * higher stage, then more hits. The first test that decides names one branch and returns whether
 * that branch is the active one. At level 1 only the current branch is checked.
 */
package unnamed;

public class EntityChooser extends ChoiceNode
{
    public EntityChooser(int initialLevel, int branchCount, int[] resetLabels, int[] limit, int[] statLabels)
    {
        super(1, initialLevel, branchCount, resetLabels, limit, statLabels);
        // Each branch's frame and flags both start at its renderer's frame.
        for(int i = 0; i < this.count; i++)
        {
            PlayerSlot slot = this.branches[i];
            short baseFrame = ((Bonus)slot.renderer).getFrame();
            slot.frame = baseFrame;
            slot.flags = baseFrame;
        }
    }

    public final boolean isTimed() { return true; }

    public final short computeValue(PlayerBase caller, short flags, boolean doSum)
    {
        return ((Bonus)caller).getFrame();
    }

    public final boolean needsSwitch()
    {
        // There is no switch with fewer than two branches, or when allTerminal holds.
        if (this.count <= 1 || allTerminal())
        {
            return false;
        }
        if (this.level != 1)
        {
            Bonus statsA = (Bonus)(this.branches[0]).renderer;
            Bonus statsB = (Bonus)this.branches[1].renderer;
            boolean activeIsB = this.branches[1] == this.branches[this.current];
            if (statsA.flagged)
            {
                return !activeIsB;
            }
            if (statsB.flagged)
            {
                return activeIsB;
            }
            if (statsB.stage > statsA.stage)
            {
                return activeIsB;
            }
            if (statsA.stage > statsB.stage)
            {
                return !activeIsB;
            }
            if (statsB.hits > statsA.hits)
            {
                return activeIsB;
            }
            if (statsA.hits > statsB.hits)
            {
                return !activeIsB;
            }
            // Reached only with equal stage and equal hits. All zero gives false. Equal nonzero
            // stage with zero hits gives true only when the second branch is active. Equal nonzero
            // hits gives true.
            return statsA.stage == 0 && statsB.stage == 0
                && statsA.hits == 0 && statsB.hits == 0
                ? false
                : statsA.hits == 0 && statsB.hits == 0
                    ? activeIsB
                    : true;
        }

        // Switch when the active branch is flagged, or has a stage above zero but no hits.
        Bonus stats = (Bonus)this.branches[this.current].renderer;
        return stats.flagged || (stats.stage > 0 && stats.hits == 0);
    }
}
