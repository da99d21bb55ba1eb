package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An image: data holds the encoded PNG file, image the decoded picture. A palette swap patches
 * the PLTE chunk of a copy of the encoded bytes and decodes that copy again.
 */
public class ImageHolder extends DataRecord
{
    public Image image;
    public byte[] pendingBytes;

    /**
     * The palette is a code-7 array: 3 bytes per colour, then the 4-byte CRC. It replaces the
     * data and CRC of the first PLTE chunk, so it must have as many colours as that chunk.
     * pendingBytes keeps the patched copy until the caller drops it.
     */
    public final void applyData(byte[] encoded, byte[] palette)
    {
        byte[] bytes = new byte[encoded.length];
        System.arraycopy(encoded, 0, bytes, 0, bytes.length);
        // Chunks follow the 8-byte signature: length, type, data, CRC.
        int at = 8;
        while (bytes[at + 4] != 'P' || bytes[at + 5] != 'L' || bytes[at + 6] != 'T' || bytes[at + 7] != 'E')
        {
            at += 12 + ((bytes[at] & 255) << 24 | (bytes[at + 1] & 255) << 16 | (bytes[at + 2] & 255) << 8 | bytes[at + 3] & 255);
        }
        System.arraycopy(palette, 0, bytes, at + 8, palette.length);
        this.pendingBytes = bytes;
        this.image = Image.createImage(bytes, 0, bytes.length);
    }

    public void parse(byte[] palette)
    {
        this.applyData(this.data, palette);
        this.pendingBytes = null;
    }

    /**
     * Stream layout: int length (big-endian), then that many bytes of a PNG file. width and
     * height are taken from the decoded image.
     */
    public void readFrom(ObjectReader reader)
    {
        this.data = new byte[reader.readInt()];
        reader.reader.read(this.data, 0, this.data.length);
        this.image = Image.createImage(this.data, 0, this.data.length);
        this.width = (short) this.image.getWidth();
        this.height = (short) this.image.getHeight();
    }
}
