package unnamed;

public class AnimationFrames extends ActionCallback
{
    // Eight values per frame
    public short[] frameData;
    public DataRecord drawer;

    public final void onFrame(int index, RectPacker surface, short x, short y, short var_width, short var_height, boolean var_flip, boolean var_rotate)
    {
        int var_4xidx = index << 3;
        short var_drawX = (short) (x + this.frameData[var_4xidx + 4]);
        short var_drawY = (short) (y + this.frameData[var_4xidx + 5]);
        // A flipped or rotated frame is tiled across the full width and height, with its offset
        // relative to x and y.
        if (var_flip || var_rotate)
        {
            surface.drawTiled(this.drawer, this.frameData[var_4xidx + 6], this.frameData[var_4xidx + 7], (short) (var_drawX - x), (short) (var_drawY - y), this.frameData[var_4xidx + 0], this.frameData[var_4xidx + 1], this.frameData[var_4xidx + 2], this.frameData[var_4xidx + 3], x, y, var_width, var_height);
        }
        else
        {
            surface.drawClipped(this.drawer, var_drawX, var_drawY, this.frameData[var_4xidx + 0], this.frameData[var_4xidx + 1], this.frameData[var_4xidx + 2], this.frameData[var_4xidx + 3]);
        }
    }
}
