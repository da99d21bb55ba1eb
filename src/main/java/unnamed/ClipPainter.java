/*
 * Paints solid or one-pixel-outline rectangles in an RGB colour, shifted by offsetX and offsetY
 * and kept inside the packer's x, y, width and height area. The graphics field must be set before
 * draw is called. Each fill is intersected with the area, and the Graphics clip is set to that
 * same rectangle before filling.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ClipPainter extends RectPacker
{
    public Graphics graphics;

    public ClipPainter(int[] screenConfig)
    {
        super(screenConfig);
    }

    public final void draw(short startX, short startY, short clipWidth, short clipHeight, boolean flag, int red, int green, int blue)
    {
        graphics.setColor(red, green, blue);
        short clipLeft  = (short) (startX + this.offsetX);
        short clipRight = (short) (startY + this.offsetY);
        // For an outline each edge is drawn only if its line lies inside the area. Example: with
        // area x 0, width 100, a rectangle from x 90, width 20 drops its right edge and trims the
        // top and bottom edges to x 90-99.
        if (    !flag )
        {
            if (this.y <= clipRight)
            {
                fillClipRect(clipLeft, clipRight, clipWidth, (short) 1);
            }
            if (this.x <= clipLeft)
            {
                fillClipRect(clipLeft, clipRight, (short) 1, clipHeight);
            }
            if (this.y + this.height >= clipRight + clipHeight)
            {
                fillClipRect(clipLeft, (short)(clipRight + clipHeight - 1), clipWidth, (short) 1);
            }
            if (this.x + this.width >= clipLeft + clipWidth)
            {
                fillClipRect((short)(clipLeft + clipWidth - 1), clipRight, (short) 1, clipHeight);
            }
        }
        else
        {
            // fill the whole rectangle
            fillClipRect(clipLeft, clipRight, clipWidth, clipHeight);
        }
    }

    private void fillClipRect(short startX, short startY, short clipWidth, short clipHeight)
    {
        // Intersects the requested rectangle with the area by raising the left and top edges and
        // lowering the right and bottom ones.
        int areaRight  = this.x + this.width;
        int workRight  = startX + clipWidth;
        int areaBottom = this.y + this.height;
        int workBottom = startY + clipHeight;
        if (    this.x > startX )
        {
            startX = this.x;
        }
        if (    this.y > startY )
        {
            startY = this.y;
        }
        if (    areaRight < workRight )
        {
            workRight = areaRight;
        }
        if (    areaBottom < workBottom)
        {
            workBottom = areaBottom;
        }

        Graphics g = this.graphics;
        short fillWidth  = (short)(workRight - startX);
        short fillHeight = (short)(workBottom - startY);
        g.setClip(startX, startY, fillWidth, fillHeight);
        this.graphics.fillRect(startX, startY, fillWidth, fillHeight);
    }
}
