/*
 * Screen that passes 8 to its ComboSet base and adds nothing else.
 */
package unnamed;

public class BasicScreen extends ComboSet
{
	public BasicScreen()
	{
		super(8);
	}
}
