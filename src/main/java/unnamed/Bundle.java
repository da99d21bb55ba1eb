package unnamed;

/**
 * The program's text: a byte array ending in 0, one byte a character. The length is the index of
 * the first 0, so the array may be longer than the text.
 */
public class Bundle
{
    public byte[] data;

    public Bundle()
    {
        this.data = new byte[1];
    }

    // A deep copy, so the copy can be changed on its own
    public Bundle(Bundle source)
    {
        this.set(source);
    }

    // The decimal text of value, '-' for negatives
    public Bundle(int value)
    {
        byte[] digits = new byte[16];
        int start = LaneScreen.formatInt(digits, value);

        this.data = new byte[16 - start];
        LaneScreen.copyString(this.data, digits, 0, start, 16 - start);
    }

    // Wraps an array that already ends in 0
    public Bundle(byte[] bytes)
    {
        this.data = bytes;
    }

    // Copies length chars from start; a length of -1 takes the rest
    public Bundle(Bundle source, int start, int length)
    {
        if (length == -1)
        {
            length = LaneScreen.stringLength(source.data) - start;
        }

        // The new array is all zeros, so it stays terminated if the source ends early.
        this.data = new byte[length + 1];
        LaneScreen.copyString(this.data, source.data, 0, start, length);
    }

    // Replaces the content with a copy of source and returns this
    public Bundle set(Bundle source)
    {
        int length = LaneScreen.stringLength(source.data);
        byte[] copy = new byte[length + 1];

        LaneScreen.copyString(copy, source.data, 0, 0, length + 1);
        this.data = copy;

        return this;
    }

    // Copies length bytes from offset and adds the terminating 0
    public void setBytes(byte[] bytes, int offset, int length)
    {
        this.data = new byte[length + 1];
        System.arraycopy(bytes, offset, this.data, 0, length);
        this.data[length] = 0;
    }

    // Adds text to the end of this one, growing the array
    public void append(Bundle text)
    {
        int length = LaneScreen.stringLength(this.data);
        int extra = LaneScreen.stringLength(text.data);
        byte[] joined = new byte[length + extra + 1];

        System.arraycopy(this.data, 0, joined, 0, length);
        LaneScreen.copyString(joined, text.data, length, 0, extra + 1);
        this.data = joined;
    }

    // A new Bundle of this text followed by text; this one is left unchanged
    public Bundle concat(Bundle text)
    {
        Bundle joined = new Bundle(this);

        joined.append(text);

        return joined;
    }

    public Bundle substring(int start, int length)
    {
        return new Bundle(this, start, length);
    }

    // Deletes the char at index and shifts the rest, terminator included, left by one
    public void removeAt(int index)
    {
        int length = LaneScreen.stringLength(this.data);

        System.arraycopy(this.data, index + 1, this.data, index, length - index);
    }

    // Inserts c at index, which may be the terminator's place; the text grows by one
    public void setCharAt(int index, byte c)
    {
        int length = LaneScreen.stringLength(this.data);
        byte[] grown = new byte[length + 2];

        System.arraycopy(this.data, 0, grown, 0, index);
        grown[index] = c;
        System.arraycopy(this.data, index, grown, index + 1, length - index);
        this.data = grown;
    }

    // True when both texts hold the same bytes up to their 0
    public boolean equalsText(Bundle other)
    {
        for (int i = 0; ; i++)
        {
            if (this.data[i] != other.data[i])
            {
                return false;
            }

            if (this.data[i] == 0)
            {
                return true;
            }
        }
    }
}
