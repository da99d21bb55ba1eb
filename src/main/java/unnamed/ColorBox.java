package unnamed;

/**
 * A colour box: value holds red, green and blue (0..255). Drawn only while enabled; active fills
 * it, otherwise only its one-pixel outline is drawn.
 */
public class ColorBox extends Widget
{
    public short[] value;
    public boolean active;
    public boolean enabled;

    public final void setActive(boolean active)
    {
        this.active = active;
        this.pushLayout();
    }

    public final void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        this.pushLayout();
    }

    public final void setValue(short[] value)
    {
        this.value = value;
        this.pushLayout();
    }

    public void draw(RectPacker packer)
    {
        if (this.enabled)
        {
            packer.draw(this.x, this.y, this.width, this.height, this.active, this.value[0], this.value[1], this.value[2]);
        }
    }

    /**
     * Stream layout after the Widget fields: byte active (0/1), byte enabled (0/1), then three
     * unsigned bytes red, green, blue.
     */
    public void readFrom(ObjectReader reader)
    {
        super.readFrom(reader);
        this.active = reader.readBoolean();
        this.enabled = reader.readBoolean();
        this.value = new short[3];
        for (int i = 0; i < 3; i++)
        {
            this.value[i] = (short) (reader.readByte() & 255);
        }
    }
}
