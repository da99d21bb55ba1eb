/*
 * Settings list built on ListSelector. After sprite setup it shows or hides entry 4 by device
 * type, realigns the list, and plays any queued sound once.
 */
package unnamed;

public class SettingsMenu extends ListSelector {

    public SettingsMenu() {
        super(24);
    }

    public final void setupSprites() {
        super.setupSprites();

        SelectionGroup list = (SelectionGroup) this.selectionGroup;
        Entity button = list.getEntity(4);
        boolean visible = ((GameFlow) LaneScreen.context.resources).deviceType != 0;

        button.setVisible(visible);
        button.setActive(visible);
        // Realign after the visibility change, so that scrolling and arrow states reflect the
        // hidden or shown entry.
        list.alignItems();
        list.updateScrollHints();
        AudioController sound = ((GameFlow) LaneScreen.context.resources).audio;
        if (sound.queued) {
            sound.play((byte) 0, false);
            sound.queued = false;
        }
    }

    public final boolean onMenuCommand(int command) {
        boolean result = true;
        GameFlow helper = (GameFlow) LaneScreen.context.resources;

        switch (command) {
            case 41:
                // Device type 1 is routed to command 43 and every other type to 42; the result
                // stays true either way.
                if (helper.deviceType != 1) {
                    onMenuCommand(42);
                } else {
                    onMenuCommand(43);
                }
                break;
            default:
                result = super.onMenuCommand(command);
                break;
        }
        return result;
    }

}
