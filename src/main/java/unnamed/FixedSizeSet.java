package unnamed;

/**
 * Combo set bound to item index 6.
 */
public class FixedSizeSet extends ComboSet
{
    /**
     * Always uses item index 6, which Unit.reset() releases from the scene manager.
     */
    public FixedSizeSet()
    {
        super( 0x6 );
    }
}
