/*
 * Rule variant whose classic flag is always true. computeValue clears the mask at cursor column 0,
 * when forced, or once all 10 pins are set.
 */
package unnamed;

public class LimitedRule extends ChoiceNode
{
	public LimitedRule(int kind, int size, int flags, int[] firstValues, int[] secondValues, int[] thirdValues)
	{
		super(kind, size, flags, firstValues, secondValues, thirdValues);
	}

	public final boolean isClassic()
	{
		return true;
	}

	public final short computeValue(PlayerBase player, short mask, boolean forced)
	{
		short newMask;
		boolean restricted;

		newMask = mask;

		// Any of the three conditions returns 0; otherwise the mask passes through unchanged.
		restricted = player.cursorCol == 0 || forced || LaneScreen.countPins(mask) == 10;
		
		if (restricted)
		{
			newMask = 0;
		}
		
		return newMask;
	}
}
