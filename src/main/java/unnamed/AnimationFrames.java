/*
 * Draws one frame from a flat table of eight shorts per frame. Entries 4 and 5 offset the draw
 * position, entries 6 and 7 give the size used for tiling, and entries 0 to 3 are passed straight
 * to the surface call.
 */
package unnamed;

public class AnimationFrames extends ActionCallback
{
    // Eight values per frame
    public short[] frameData;
    public DataRecord drawer;

    public final void onFrame(int index, RectPacker surface, short x, short y, short width, short height, boolean flip, boolean rotate)
    {
        int base = index << 3;
        short drawX = (short) (x + this.frameData[base + 4]);
        short drawY = (short) (y + this.frameData[base + 5]);
        // With either flag set, the frame is tiled over the whole given box, with the offset
        // passed relative to x and y. Otherwise it is drawn once at the offset position.
        if (flip || rotate)
        {
            surface.drawTiled(this.drawer, this.frameData[base + 6], this.frameData[base + 7], (short) (drawX - x), (short) (drawY - y), this.frameData[base + 0], this.frameData[base + 1], this.frameData[base + 2], this.frameData[base + 3], x, y, width, height);
        }
        else
        {
            surface.drawClipped(this.drawer, drawX, drawY, this.frameData[base + 0], this.frameData[base + 1], this.frameData[base + 2], this.frameData[base + 3]);
        }
    }
}
