package unnamed;

public class TextLayout
{
    public short[] glyphMap = null;
    public short[] kerning;

    /**
     * Width of len characters of the text starting at strOffset; a negative len measures to
     * the end of the text. Trailing characters without a glyph are skipped.
     *
     * @param bx1 - string to display
     * @return pixel count
     */
    public final int measureText(AnimationFrames style, Bundle bx1, int strOffset, int len, boolean endOfParagraph)
    {
        int i2 = 0;
        int i3 = strOffset;

        // A negative len measures from strOffset to the length reported by stringLength.
        if (len < 0)
            len = LaneScreen.stringLength(bx1.data) - strOffset;

        if (len > 0)
        {
            boolean isActive = true;

            byte last;

            do
            {
                // Trailing -1, newline or glyphless characters are dropped. The trim stops at len
                // 0, and an all-trimmed text measures 0.
                last = bx1.data[(strOffset + len) - 1];
            }
            while (((last == -1) || (last == '\n') || (lookupGlyph(last) == 255)) && (--len) > 0);

            for ( ; len-- > 0; )
            {
                byte chr = bx1.data[i3++];
                // Only the last measured character is flagged as last.
                boolean bl2 = len <= 0;

                i2 += measureChar(style, chr, isActive, bl2, endOfParagraph);

                isActive = false;
            }
        }

        return i2;
    }

    private int lookupGlyph(byte chr)
    {
        // glyphMap[1] is the first code, glyphMap[2] the count, and indices start at glyphMap[3].
        // With first code 32, 'A' (65) reads glyphMap[36]. Out of range gives 255.
        short i2 = (short)((chr & 0xff) - (glyphMap[1] & 0xff));

        return (i2 < 0 || i2 >= (glyphMap[2] & 0xff)) ? (255) : (glyphMap[3 + i2] & 0xff);
    }

    /**
     * Advance width of one character; 0 for characters without a glyph.
     *
     * @param chr - input source char
     */
    public final int measureChar(AnimationFrames style, byte chr, boolean isFirst, boolean isLast, boolean endOfParagraph)
    {
        int i2 = 0;
        short[] dat = style.frameData;
        int k2 = lookupGlyph(chr);

        if (chr != -1 && chr != '\n' && k2 != 255)
        {
            // each glyph has 8 entries in the frame data
            k2 <<= 3;

            // The last character of a paragraph uses entry 2 instead of the advance in entry 6.
            // Every character but the first adds entry 4.
            i2 = ((isLast && endOfParagraph) ? (dat[k2 + 2]) : (dat[k2 + 6]));

            if (!isFirst)
                i2 += dat[k2 + 4];
        }

        return i2;
    }

    /**
     * Draws len characters of the text starting at index; a negative len draws to the end.
     * Line breaks and control characters draw nothing.
     */
    public final void drawText(AnimationFrames style, RectPacker graphics, Bundle text, short x, short y, int index, int len)
    {
        if (len < 0)
            len = LaneScreen.stringLength(text.data) - index;

        // Needed because the do-while below runs at least once and stops only when len reaches 0.
        if (len == 0)
            return;

        boolean isFirst = true;

        do
        {
            byte chr = text.data[index++];

            // These control characters use up len but draw nothing and do not move x.
            if (chr != 10 && chr != 13 && chr != 31 && chr != 29)
            {
                int glyph = lookupGlyph(chr);

                if (glyph != 255)
                {
                    short drawX = x;
                    short dat[] = style.frameData;
                    int offset = glyph << 3;

                    // the first glyph drops its left bearing
                    if (isFirst)
                        drawX = (short)(x - dat[offset + 4]);

                    style.onFrame( glyph, graphics, drawX, y, dat[offset + 6], dat[offset + 7], false, false);

                    // x moves from the drawn position by entry 6 plus entry 4.
                    x = (short)(drawX + dat[offset + 6] + dat[offset + 4]);
                    isFirst = false;
                }
            }
        }
        while ((--len) != 0);
    }
}
