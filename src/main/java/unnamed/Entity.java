package unnamed;

/**
 * Group with an optional owner widget that stands in for it while active. Changes of its
 * flags are dispatched as events.
 */
public class Entity extends Group
{
    public Widget activeRoot;
    public boolean active;

    public boolean highlighted;
    public boolean focused;

    public byte alignX;
    public byte alignY;

    /**
     * Sets the flag and dispatches event -127 when it changes.
     *
     * @param v - new visibility state
     */
    public final void setHighlighted(boolean v)
    {
        // Equal values return without an event, so listeners see each change only once.
        if (v != highlighted)
        {
            highlighted = v;

            dispatch(this, -127, (highlighted ? 1 : 0));
        }
    }

    /**
     * Sets the active state and dispatches event -126 when it changes. When deactivated
     * while it holds the focus, the focus moves to the entity itself.
     *
     * @param v - new active state
     */
    public final void setActive(boolean v)
    {
        if (v != active)
        {
            active = v;

            dispatch(this, -126, (active ? 1 : 0));

            // Checked after the event with the new value, so listeners run first. Activating never
            // registers the entity.
            if (!active && containsNode(LaneScreen.context.resources.currentNode))
            {
                LaneScreen.context.resources.replaceRoot(this);
            }
        }
    }

    /**
     * Sets the focused state and dispatches event -125 when it changes.
     *
     * @param v - new focused state
     */
    public final void setFocused(boolean v)
    {
        if (v != focused)
        {
            focused = v;

            dispatch(this, -125, (focused ? 1 : 0));
        }
    }

    @Override
    public final void readFrom(ObjectReader r)
    {
        super.readFrom(r);

        // Read order is the stored layout: owner, the three flags, then alignY before alignX.
        // Changing it misreads every later field.
        activeRoot = (Widget)r.readObject((short) -56, true, false);
        active = r.readBoolean();
        highlighted = r.readBoolean();
        focused = r.readBoolean();
        alignY = r.readByte();
        alignX = r.readByte();
    }

    /**
     * Events -122 to -120 with value 5 set the focused state; -122 clears it.
     */
    public final boolean handleFallback(Widget sender, int xStart, int xEnd)
    {
        // The range is inclusive, so -121 and -120 both set focused.
        if (xStart >= -122 && xStart <= -120 && xEnd == 5)
        {
            setFocused(xStart != -122);

            return true;
        }

        // Other events, or a value other than 5, go to the superclass.
        return super.handleFallback(sender, xStart, xEnd);
    }

    /**
     * If active and an owner is set, return that instead.
     *
     * @return the owned widget or the enabler
     */
    public final Widget getRoot() { return active ? (((activeRoot != null) ? activeRoot : this)) : (this); }
}
