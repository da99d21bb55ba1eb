package unnamed;

/**
 * Menu of pack 35 between the main menu (40) and the tutorial menu (38). Its entries carry screen
 * ids as their commands, which the base hands to GameFlow.showScreen.
 */
public class PlayMenu extends ListSelector {
    public PlayMenu() {
        super(35);
    }
}
