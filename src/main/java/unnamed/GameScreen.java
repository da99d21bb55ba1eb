/*
 * deselect loads the selected combo from the stored options when paused and from a new Equipment
 * otherwise, then centres its three slots along the bottom of target. onLevelStart reselects the
 * current item.
 */
package unnamed;

public class GameScreen extends BowlerPreviewScreen
{
    public void deselect()
    {
        super.deselect();
        ComboSet combo = (ComboSet) items[selected];
        if (paused)
        {
            combo.loadState(((GameFlow) LaneScreen.context.resources).options.weapon);
        }
        else
        {
            combo.loadState(new Equipment());
        }

        for (byte slot=0; slot<3; ++slot)
        {
            Widget slotWidget = combo.slots[slot];
            slotWidget.setOwner(target);
            // Example: a target of 100 by 80 and a slot of 40 by 10 give x 30 and y 69, one pixel
            // above the bottom edge.
            slotWidget.setBounds((short)((target.width - slotWidget.width)/2), (short)(target.height - slotWidget.height - 1), slotWidget.width, slotWidget.height);
        }
    }

    public GameScreen(int capacity)
    {
        super(capacity);
    }
    
    public void onLevelStart()
    {
        super.onLevelStart();
        selectItem(selected);

    }
}
