/*
 * Maps key codes 93 to 97 onto game modes and keeps a tab strip in step with the active mode.
 * handleKey switches the GameScreen held in Engine.game.limit into the chosen mode and opens its
 * help, and syncSelection reads that mode back, so key 93 + n and tab n name the same mode.
 */
package unnamed;

public class KeyMenuScreen extends GameScreen2 {
    public final boolean handleKey(int key) {
        boolean shouldContinue = true;
        // 1 means no key matched, so only keys 93 to 97 reach the mode switch below; other keys
        // return the superclass result.
        int state = 1;
        GameScreen game = (GameScreen) Engine.game.limit;
        
        switch (key) {
            case 93:
                state = 3;
                break;
            case 94:
                state = 5;
                break;
            case 95:
                state = 7;
                break;
            case 96:
                state = 8;
                break;
            case 97:
                state = 4;
                break;
            default:
                shouldContinue = super.handleKey(key);
                break;
        }
        
        if (state != 1) {
            if (state != game.state) {
                game.setMode((byte) state);
            }
            game.openHelp();
        }
        
        return shouldContinue;
    }
    
    public KeyMenuScreen() {
        super(29, 11);
    }

    public final void syncSelection() {
        super.syncSelection();
        int tabIndex = 0;
        byte gameState = ((GameScreen) Engine.game.limit).state;
        // Modes 3, 5, 7, 8 and 4 give tabs 0 to 4; modes 0 and 1 and any other value fall to tab
        // 0.
        switch (gameState) {
            case 0:
                tabIndex = 0;
                break;
            case 1:
            default:
                tabIndex = 0;
                break;
            case 3:
                tabIndex = 0;
                break;
            case 4:
                tabIndex = 4;
                break;
            case 5:
                tabIndex = 1;
                break;
            case 7:
                tabIndex = 2;
                break;
            case 8:
                tabIndex = 3;
                break;
        }
        Screen screen = (Screen) super.screen;
        screen.setTab(tabIndex, true);
    }
}
