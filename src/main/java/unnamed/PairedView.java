/*
 * A ChoiceNode whose isTutorial always answers true, and which after construction holds two
 * PlayerSlot branches with renderer 4 at level 1, for player ids 0 and 1. current is set to 0 and
 * locked to true.
 */
package unnamed;

public class PairedView extends ChoiceNode {
    public final boolean isTutorial() {
        return true;
    }

    public PairedView() {
        super(4, 0, 1, null, null, null);
        // The branches start out released before slots 0 and 1 are filled in.
        this.releaseBranches();
        for(int index = 0; index < 2; index++) {
            PlayerSlot slot = new PlayerSlot(0);
            slot.setRenderer(4);
            slot.playerId = 0 + index;
            slot.level = 1;
            this.branches[index] = slot;
        }

        this.current = 0;
        this.locked = true;
    }
}
