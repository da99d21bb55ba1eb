package unnamed;

// Base for linked components
public class LinkedMenuItem extends Group
{
    /**
     * Forms a one-way chain of items.
     */
    public LinkedMenuItem next;

    public void onSelected()
    {}

    /**
     * Releases what the item holds once it is off the stack. The base item holds nothing;
     * screens override it.
     */
    public void destroy()
    {}

    public final boolean handleFallback(Widget var_caller, int var_eventId, int var_a)
    {
        switch(var_eventId)
        {
            case -118:
            {
                this.unlink();
                return true;
            }
            case -119:
            {
                // The caller must be a LinkedMenuItem. It leaves its owner before onSelected runs.
                var_caller.setOwner(null);
                ((LinkedMenuItem)var_caller).onSelected();
                return true;
            }
            case -117:
            {
                LinkedMenuItem var_component = (LinkedMenuItem)var_caller;
                // Walks next links from the caller to this, clearing each one and sending -119
                // onward. This must be reachable, or a null next throws.
                while (var_component != this)
                {
                    LinkedMenuItem var_nextComponent = var_component.next;
                    var_component.next = null;
                    var_nextComponent.dispatch(var_component, -119, -1);
                    var_component = var_nextComponent;
                }
                return true;
            }
            default:
            {
                if (-116 == var_eventId)
                {
                    // Forwarded down the chain. At the tail, the chain from the focus collapses,
                    // this takes focus, the lock resets and the screen pops.
                    if (this.next != null)
                    {
                        setOwner(null);
                        this.next.dispatch(var_caller, var_eventId, var_a);
                    }
                    else
                    {
                        GameCore var_core = LaneScreen.context.resources;
                        this.dispatch(var_core.focusTarget, -117, -1);
                        var_core.focusTarget = this;
                        var_core.lockCount = 0;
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
        Widget var_Widget = null;
        GameCore var_core = LaneScreen.context.resources;
        // With lockCount 1 the current focus is replaced, otherwise the next item.
        if (var_core.lockCount == 1)
        {
            var_Widget = var_core.focusTarget;
        }
        else
        {
            var_Widget = this.next;
        }

        Group var_parent = null;
        if (var_Widget != null)
        {
            // The parent is taken only when this has no owner, so this takes the widget's place.
            if (this.owner == null)
            {
                var_parent = var_Widget.owner;
            }

            if (var_core.lockCount == 1)
            {
                this.dispatch(var_Widget, -117, -1);
                var_core.focusTarget = this;
            }
            else if (var_core.lockCount == 2)
            {
                var_Widget.setOwner(null);
            }

            if (var_parent != null)
            {
                this.setOwner(var_parent);
            }
        }
        // activeSlot and lockCount are reset around making this the root.
        var_core.activeSlot = 0;
        LaneScreen.context.resources.replaceRoot(this);
        var_core.lockCount = 0;
    }
}
