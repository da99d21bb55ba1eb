/*
 * List menu that maps commands 0x5D to 0x61 to locale codes 3, 5, 7, 8 and 4, applies a changed
 * locale to the scene manager and to GameFlow's cache, and then shows screen 0x40. setupSprites
 * maps the cached locale back to a list index.
 */
package unnamed;

/**
 * Menu that switches the scene manager's locale.
 */
public class SoundMenu
    extends ListSelector
{
    public final boolean onMenuCommand( int command )
    {
        GameFlow flow = ( GameFlow ) LaneScreen.context.resources;

        // 1 means no locale was chosen; unknown commands go to ListSelector and leave it at 1, so
        // no screen change follows.
        byte locale = 0x1;

        boolean handled = true;


        switch ( command ){
            case 0x5D:
            {
                locale = 0x3;
            }
            break;
            case 0x5E:
            {
                locale = 0x5;
            }
            break;
            case 0x5F:
            {
                locale = 0x7;
            }
            break;
            case 0x60:
            {
                locale = 0x8;
            }
            break;
            case 0x61:
            {
                locale = 0x4;
            }
            break;
            default:
            {
                handled = super.onMenuCommand( command );
            }
            break;
        }

        // Choosing the locale that is already cached skips setLevel but still shows screen 0x40.
        if (  0x1 != locale )
        {
            byte selected = locale;

            if ( locale !=  flow.cachedLocale )
            {
                switch ( locale )
                {
                    case 0x3:
                    case 0x4:
                    case 0x5:
                    case 0x7:
                    case 0x8:
                    {
                        flow.sceneManager.setLevel( selected );
                        flow.cachedLocale = selected;
                    }
                    break;
                }
            }

            flow.showScreen( 0x40 );
        }

        return handled;
    }

    public SoundMenu()
    {
        super(21);
    }


    public final void setupSprites() {
        super.setupSprites();
        int variable  = 0x0;
        // Example: a cached 7 selects item 2 and a cached 4 selects item 4, while 1, 3 or any
        // unlisted value selects item 0.
        switch (((GameFlow) LaneScreen.context.resources).cachedLocale) {
            case 8: {
              variable = 0x3;
            }
            break;
            case 7 : {
                variable = 0x2;
            }
            break;
            case 5 : {
                variable = 0x1;
            }
            break;
            case 4 : {
                variable = variable  + 0x4;
            }
            break;
            case 1 : {
                variable = 0x0;
            }
            break;
            case 3 : {
               variable = 0x0;
            }
            break;
        }
            ((SelectionGroup) this.selectionGroup).selectItem(variable, true);
        return;
    }

}
