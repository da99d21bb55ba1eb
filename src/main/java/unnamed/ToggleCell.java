/*
 * A ChoiceNode variant that reports practice, never asks to switch, and keeps each slot's flags as
 * a bit set.
 */
package unnamed;

public class ToggleCell extends ChoiceNode {
	public short lastCode = 0;

	public ToggleCell() {
		super(3, 0, 1, null, null, null);
	}

	public final void update(PlayerSlot slot, short pos, boolean frame, boolean c) {
		slot.render(pos, frame, c);
		slot.flags = slot.frame;
	}

	public final boolean isPractice() {
		return true;
	}

	public final void togglePin(int i) {
		PlayerSlot c = this.branches[this.current];
		short flags = c.flags;
		// Flips bit i of the current branch's flags.
		if (LaneScreen.isBitSet(flags, i)) {
			c.flags = (short) (flags & ~(1 << i));
		} else {
			c.flags = (short) (flags | 1 << i);
		}

	}

	public final boolean needsSwitch() {
		return false;
	}
}
