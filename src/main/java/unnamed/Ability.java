/*
 * A ChoiceNode that always reports itself as a target and whose computed value can drop to zero.
 */
package unnamed;

public class Ability extends ChoiceNode {
    
    public Ability(int i, int n, int[] array, int[] array2, int[] array3) {
        super(2, i, n, array, array2, array3);
    }

    public final boolean isTarget() {
        return true;
    }

    public final short computeValue(PlayerBase ek, short n, boolean b) {
        int n2 = 10 - LaneScreen.countPins(n);
        // The value becomes 0 when countPins(n) returns 10 or when b is true; otherwise n is
        // returned unchanged.
        if (0 == n2 || b) {
            n = 0;
        }
        return n;
    }
}
