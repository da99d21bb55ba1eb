/*
 * ComboSet that always passes 5 to its superclass constructor.
 */
package unnamed;

public class MenuScreen extends ComboSet 
{
    public MenuScreen()
    {
        super(5);
    }
}
