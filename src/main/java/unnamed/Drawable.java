package unnamed;

/**
 * Base drawable with overridable size and attribute hooks.
 */
public class Drawable
{
    public void onSizeChanged( int destWidth, int destHeight)
    {
    }

    /**
     * Ignores every attribute. Widget handles 1..5 and forwards the rest here.
     */
    public void applyAttribute( int attr, boolean apply, PointTween property)
    {
    }
}
