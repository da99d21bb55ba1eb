package unnamed;

/**
 * Level screen built around a selection list; keeps the selected index while the list is flushed.
 */
public class ListSelector extends LevelScreen
{
    public int scrollIndex;

    public ListSelector( int typeId )
    {
        super( typeId );
    }

    public final void flushPending()
    {
        if ( selectionGroup != null )
        {
            SelectionGroup list = (SelectionGroup)selectionGroup;

            // Save the selection before the list is reset to item 0, so setupSprites can restore
            // it.
            scrollIndex = list.currentIndex;

            list.selectItem( 0, false );
        }

        super.flushPending();
    }

    public void setupSprites()
    {
        super.setupSprites();

        // Needs an active entry at or after scrollIndex. The skip below has no other bound.
        SelectionGroup list = (SelectionGroup)selectionGroup;

        /**
         * Skip over inactive entries for initial index
         */
        while( !list.getEntity( scrollIndex ).active )
            scrollIndex++;

        list.alignItems();
        list.selectItem( scrollIndex, false );
    }
}
