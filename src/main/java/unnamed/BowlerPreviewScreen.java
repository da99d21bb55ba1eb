/*
 * Holds four Unit items that loadLevel creates, and the index of the selected one, which starts
 * from options.level. selectItem resets the old item, loads the new item's scene by its itemIndex
 * into its owner, sets animating and shows the cursor. On a later update, once the selected item's
 * isBlocked returns true, deselect runs: it updates the item, hides the cursor and rebuilds the
 * overlay.
 */
package unnamed;

/**
 * List screen with four sub-screens, one of which is selected at a time. While a selected
 * item is starting, a cursor widget is shown over the target.
 */
public class BowlerPreviewScreen extends ListSelector {
    public Unit[] items;

    public boolean paused;
    public boolean animating;

    /**
     * Indexes items directly in update and selectItem, so it must stay within 0 to 3.
     */
    public int selected;

    public Group target;

    /**
     * Each item is reset before it is dropped, and the target is cleared before the base class
     * unloads.
     */
    public void unloadLevel() {
        for (int i1 = 0; i1 < 4; i1++) {
            items[i1].reset();
            items[i1] = null;
        }
        for (int i1 = 0; i1 < items.length; i1++) items[i1] = null;
        target = null;
        super.unloadLevel();
    }

    public final void update(int x, int y) {
        super.update(x, y);

        // Each tick of a start animation ends it once the selected item's pack has loaded.
        boolean c = items[selected].isBlocked();

        if (animating && c) {
            deselect();
            animating = false;
        }
    }

    public void selectItem(int i1) {
        LaneScreen.context.resources.replaceRoot((GameFlow) LaneScreen.context.resources);

        items[selected].reset();

        selected = i1;
        Unit item = items[selected];
        GameFlow flow = (GameFlow) LaneScreen.context.resources;
        int typeId = item.itemIndex;
        item.owner = flow.sceneManager.getSprite(typeId, true);

        animating = true;
        setCursorVisible(true);
    }

    public void deselect() {
        items[selected].update();
        setCursorVisible(false);

        buildOverlay();
    }

    public final void setCursorVisible(boolean visible) {
        // The cursor is object 18 of scene 18, centred horizontally over the target's owner. For
        // example, an owner width of 100 and a cursor width of 40 place it at x 30, y 0.
        ObjectReader reader = ((GameFlow) LaneScreen.context.resources).sceneManager.getSprite(18, true);
        Widget cursor = (Group) reader.getObject(18);
        if (visible) {
            cursor.setOwner(target.owner);
            cursor.moveTo((short) ((target.owner.width - cursor.width) / 2), (short) 0);
        } else cursor.setOwner((Group) null);
    }

    public BowlerPreviewScreen(int i1) {
        super(i1);
        items = new Unit[4];

        // animating stays false until selectItem sets it.
        paused = true;
    }

    public void loadLevel() {
        super.loadLevel();
        items[0] = new MenuScreen();
        items[2] = new FixedSizeSet();
        items[1] = new HelpPanel();
        items[3] = new BasicScreen();

        selected = ((GameFlow) LaneScreen.context.resources).options.level;
    }
}
