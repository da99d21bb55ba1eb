/*
 * Screen of type 36 whose info text follows the index of the list in screen object 6, choosing
 * object 7, 8 or 9. setupSprites restores the saved index from options.xp into the nested list at
 * child 1 of entry 0, then issues command 19. Command 19 saves that index back, sets
 * saveStore.saving and refreshes the info text. Command 76 sets options.mp to 1 and then runs
 * command 28.
 */
package unnamed;

public class PlayScreen extends ThrowScreen
{
    public PlayScreen()
    {
        super( 36 );
    }

    public final void triggerCellEffect()
    {
        int selected = ((SelectionGroup)screenPack.getObject( 6 )).currentIndex;

        // Any other index leaves info as it was before the base effect runs.
        switch ( selected )
        {
            case 0:
                info = (Bundle)screenPack.getObject( 7 );
                break;
            case 1:
                info = (Bundle)screenPack.getObject( 8 );
                break;
            case 2:
                info = (Bundle)screenPack.getObject( 9 );
                break;
        }

        super.triggerCellEffect();
    }

    public final void setupSprites()
    {
        super.setupSprites();

        GameFlow flow = (GameFlow)LaneScreen.context.resources;
        SelectionGroup list = (SelectionGroup)selectionGroup;

        /**
         * Restore the stored selection in the nested list
         */
        int selected = flow.options.xp;

        ((SelectionGroup)list.getEntity( 0 ).getChild( 1 )).selectItem( selected, false );

        // Running command 19 here makes the info text match the restored index on first display.
        onMenuCommand( 19 );
    }

    public final boolean onMenuCommand( int i )
    {
        boolean flag = true;
        GameFlow flow = (GameFlow)LaneScreen.context.resources;

        switch ( i )
        {
            case 19:
                SelectionGroup list = (SelectionGroup)selectionGroup;

                int selected = ((SelectionGroup)list.getEntity( 0 ).getChild( 1 )).currentIndex;

                flow.options.xp = selected;
                flow.saveStore.saving = true;

                triggerCellEffect();
                break;

            case 76:
                flow.options.mp = 1;
                onMenuCommand( 28 );
                break;

            default:
                flag = super.onMenuCommand( i );
                break;
        }

        return flag;
    }

    public final void loadLevel()
    {
        target = (Group)screenPack.getObject( 4 );
        panel = (Label)screenPack.getObject( 5 );

        super.loadLevel();
    }
}
