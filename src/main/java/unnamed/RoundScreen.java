/*
 * Type-34 screen whose info text follows the list's current index: objects 6, 7, 8 and 9 for
 * indices 0, 1, 2 and 4, and object 10 for any other, including 3. buildOverlay refreshes that
 * text after the base overlay is built.
 */
package unnamed;

/**
 * Screen whose info text follows the selected list entry.
 */
public class RoundScreen extends ThrowScreen
{
    public RoundScreen()
    {
        super( 34 );
    }

    public final void triggerCellEffect()
    {
        int selected = ((SelectionGroup)selectionGroup).currentIndex;

        switch ( selected )
        {
            case 0:
                info = (Bundle)screenPack.getObject( 6 );
                break;
            case 1:
                info = (Bundle)screenPack.getObject( 7 );
                break;
            case 2:
                info = (Bundle)screenPack.getObject( 8 );
                break;
            case 4:
                info = (Bundle)screenPack.getObject( 9 );
                break;
            default:
                info = (Bundle)screenPack.getObject( 10 );
                break;
        }

        super.triggerCellEffect();
    }

    public final void buildOverlay()
    {
        super.buildOverlay();

        // Without this call the text would stay on the previous selection.
        triggerCellEffect();
    }

    public final void loadLevel()
    {
        target = (Group)screenPack.getObject( 4 );
        panel = (Label)screenPack.getObject( 5 );

        super.loadLevel();
    }
}
