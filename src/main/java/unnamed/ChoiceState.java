/*
 * Sets a mood code from one input: 3 for a count of 10, key classification when mask pins plus
 * count reach 10, otherwise codes from flags. It never reports finished.
 */
package unnamed;

public class ChoiceState extends PlayerBase
{
	public final void applyInput(short mask, int count, boolean directional, boolean blocked, boolean allowEmpty)
	{
		this.mood = 0;

		// Cases are checked in order and the first match wins; if none applies, mood stays 0.
		if (count == 10)
		{
			this.mood = 3;
			return;
		}
	
		if (LaneScreen.countPins(mask) + count == 10)
		{
			classifyKey(mask);
		}
		else if (blocked)
		{
			this.mood = 1;
		}
		else if (directional)
		{
			this.mood = 2;
		}
		else if ((mask == 0) && (allowEmpty))
		{	
			this.mood = 11;
		}
		else if (count == 0)
		{
			this.mood = 10;
		}
	}

	public final boolean isFinished()
	{
		return false;
	}
}
