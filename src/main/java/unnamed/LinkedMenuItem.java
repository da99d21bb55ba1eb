/*
 * Menu item that forms a chain through next and reacts to negative event ids. Event -116 is passed
 * down the chain to the last item, which unwinds the focus target's chain with -117 and takes
 * focus. Event -117 walks from the caller to this item, cutting each link and sending -119 to the
 * next item, which detaches the sender and calls its onSelected. Event -118 unlinks this item and
 * makes it the root.
 */
package unnamed;

// Base for linked components
public class LinkedMenuItem extends Group
{
    public LinkedMenuItem next;

    /**
     * Hook run on an item when event -119 detaches it; the base does nothing.
     */
    public void onSelected()
    {}

    /**
     * Releases what the item holds once it is off the stack. The base item holds nothing;
     * screens override it.
     */
    public void destroy()
    {}

    public final boolean handleFallback(Widget caller, int eventId, int value)
    {
        switch(eventId)
        {
            case -118:
            {
                this.unlink();
                return true;
            }
            case -119:
            {
                caller.setOwner(null);
                ((LinkedMenuItem)caller).onSelected();
                return true;
            }
            // The caller must reach this item through next; a chain that ends first hits a null
            // next.
            case -117:
            {
                LinkedMenuItem component = (LinkedMenuItem)caller;
                while (component != this)
                {
                    LinkedMenuItem nextComponent = component.next;
                    component.next = null;
                    nextComponent.dispatch(component, -119, -1);
                    component = nextComponent;
                }
                return true;
            }
            default:
            {
                // Each item passes the event on after leaving its owner. The last item resets
                // lockCount to 0 and calls popDialog(-3).
                if (-116 == eventId)
                {
                    if (this.next != null)
                    {
                        setOwner(null);
                        this.next.dispatch(caller, eventId, value);
                    }
                    else
                    {
                        GameCore core = LaneScreen.context.resources;
                        this.dispatch(core.focusTarget, -117, -1);
                        core.focusTarget = this;
                        core.lockCount = 0;
                        LaneScreen.popDialog(-3);
                    }
                    return true;
                }
            }
        }

        return false;
    }

    public final void unlink()
    {
        Widget replaced = null;
        GameCore core = LaneScreen.context.resources;
        // With lockCount 1 this item replaces the focus target; otherwise it replaces its
        // successor.
        if (core.lockCount == 1)
        {
            replaced = core.focusTarget;
        }
        else
        {
            replaced = this.next;
        }

        Group parent = null;
        if (replaced != null)
        {
            // An item with no owner takes the owner of the item it replaces.
            if (this.owner == null)
            {
                parent = replaced.owner;
            }

            // lockCount 1 unwinds the focus chain and takes focus; lockCount 2 detaches the
            // replaced item.
            if (core.lockCount == 1)
            {
                this.dispatch(replaced, -117, -1);
                core.focusTarget = this;
            }
            else if (core.lockCount == 2)
            {
                replaced.setOwner(null);
            }

            if (parent != null)
            {
                this.setOwner(parent);
            }
        }
        // On every path the active slot and lockCount are zeroed and this item becomes the root.
        core.activeSlot = 0;
        LaneScreen.context.resources.replaceRoot(this);
        core.lockCount = 0;
    }
}
