package unnamed;

/**
 * Widget that draws an image. Without either flag it takes the image's size; with one set
 * the whole image is fitted to the widget's bounds.
 */
public class SpriteView extends Widget
{
    public DataRecord image;
    public boolean pressed;
    public boolean hovered;

    public final void setImage(DataRecord newImage)
    {
        image = newImage;
        // The widget takes the image size only when neither flag is set. A null image keeps the
        // current size.
        if (image != null && !pressed && !hovered)
            setSize(image.width, image.height);
    }

    public void readFrom(ObjectReader r)
    {
        super.readFrom(r);

        image =(DataRecord)r.readObject((short) -21, true, false);
        pressed = r.readBoolean();
        hovered = r.readBoolean();
        // These values are read and dropped to keep the reader aligned with the stored layout.
        r.readBoolean();
        r.readBoolean();
        r.readShort();
    }

    public void draw(RectPacker graphics)
    {
        DataRecord img = image;

        if (img == null)
            return;

        // With a flag set, the whole image is drawn into the widget bounds. Otherwise it is
        // clipped to the widget size from its top left.
        if (pressed || hovered)
        {
            graphics.drawTiled(img, img.width, img.height, (short) 0, (short) 0, (short) 0, (short) 0, img.width, img.height, x, y, width, height);
        } else
            graphics.drawClipped(img, x, y, (short) 0, (short) 0, width, height);
    }
}
