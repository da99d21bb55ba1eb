/*
 * A PlayerSlot whose level and level2 come from an image in sprite pack 13 plus its score, and
 * whose label is looked up in the last level's pack at an offset chosen per level. The bitmap is
 * loaded by the three-argument constructor and again after readState, so level and level2 follow
 * the current score.
 */
package unnamed;

public class Cell extends PlayerSlot {

    public int level2 = 2;

    public final void clear() {
        super.label = null;
        super.label = null;
        super.clear();
    }

    public Cell() {
        super(1);
    }

    public final void readState(RecordBuffer di, int n) {
        super.readState(di, n);
        this.loadBitmap();
    }

    public final Bundle getLabel() {
        SpriteLoader j = ((GameFlow) LaneScreen.context.resources).sceneManager;
        int n = -1;
        int lastLevel = j.lastLevel;
        ObjectReader di = j.getSprite(lastLevel, true);
        // For a level not listed here, n stays -1, so the entry at score - 1 is returned; for
        // example, level 42 with score 3 reads entry 324.
        if (lastLevel == 22) {
            n = 25;
        }
        if (lastLevel == 42) {
            n = 321;
        }
        if (lastLevel == 37) {
            n = 18;
        }
        if (lastLevel == 28) {
            n = 22;
        }
        return (Bundle) di.getObject(n + this.score);
    }

    private void loadBitmap() {
        // A score of 4 keeps the current level values, including the default level2 of 2.
        if (4 != this.score) {
            ImageData ak = (ImageData) ((GameFlow) LaneScreen.context.resources).sceneManager.getSprite(13 + this.score, true).getObject(0);
            this.level = ak.frameData[0];
            this.level2 = ak.frameData[1];
        }
    }

    public Cell(int n, int n2, int n3) {
        super(n, 1, n2, 2, n3);
        this.loadBitmap();
    }

}
