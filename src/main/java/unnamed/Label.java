package unnamed;

/**
 * Text widget. The text is split into lines: breaks holds the start of each line plus the end of
 * the text (lineCount + 1 entries), lineWidths the measured width of each line. A single-line
 * label keeps the whole text on one line; a multi-line one breaks after each newline and, with
 * wrapping on, after the last space that still fits the width. Lines are drawn one font line
 * height apart, each aligned by padding as alignOffset takes it (0 start, 1 centre, 2 end).
 */
public class Label extends Widget
{
    public Bundle text;
    public SampleReader font;
    public boolean multiLine;
    public boolean wrapping;
    public byte padding;
    public short lineCount;
    public short[] breaks;
    public short[] lineWidths;

    public final void setText(Bundle text)
    {
        this.text = text;
        this.layoutLines();
        this.pushLayout();
    }

    public final void setWrapping(boolean wrapping)
    {
        this.wrapping = wrapping;
        this.layoutLines();
        this.pushLayout();
    }

    /**
     * A new size can move the wrap points, so the lines are split again.
     */
    public final void onLayout()
    {
        this.layoutLines();
    }

    private void layoutLines()
    {
        int length = LaneScreen.stringLength(this.text.data);
        short[] starts = new short[length + 2];
        short[] widths = new short[length + 1];
        int count = 0;
        int start = 0;
        do
        {
            int end = length;
            if (this.multiLine)
            {
                int lastSpace = -1;
                for (end = start; end < length && this.text.data[end] != '\n'; end++)
                {
                    // A line keeps at least one character, so a word wider than the label is
                    // broken where it overflows.
                    if (this.wrapping && end > start && this.font.readInto(this.text, start, end + 1 - start, true) > this.width)
                    {
                        if (lastSpace >= start)
                        {
                            end = lastSpace + 1;
                        }
                        break;
                    }
                    if (this.text.data[end] == ' ')
                    {
                        lastSpace = end;
                    }
                }
                // The newline stays at the end of its line; measuring skips it.
                if (end < length && this.text.data[end] == '\n')
                {
                    end++;
                }
            }
            starts[count] = (short) start;
            widths[count++] = (short) this.font.readInto(this.text, start, end - start, true);
            start = end;
        }
        while (start < length);
        starts[count] = (short) length;
        this.breaks = starts;
        this.lineWidths = widths;
        this.lineCount = (short) count;
    }

    public void draw(RectPacker packer)
    {
        int lineHeight = this.font.getBytesRead();
        for (int i = 0; i < this.lineCount; i++)
        {
            short left = (short) (this.x + LaneScreen.alignOffset(this.padding, this.width, this.lineWidths[i]));
            this.font.writeSample(packer, this.text, left, (short) (this.y + i * lineHeight), this.breaks[i], this.breaks[i + 1] - this.breaks[i]);
        }
    }

    /**
     * Stream layout after the Widget fields: font (typed object, code 14), text (typed object,
     * code 16), byte multiLine (0/1), byte wrapping (0/1), byte padding (alignment 0/1/2).
     */
    public void readFrom(ObjectReader reader)
    {
        super.readFrom(reader);
        this.font = (SampleReader) reader.readObject((short) 14, true, false);
        this.text = (Bundle) reader.readObject((short) 16, true, false);
        this.multiLine = reader.readBoolean();
        this.wrapping = reader.readBoolean();
        this.padding = reader.readByte();
        this.layoutLines();
    }
}
