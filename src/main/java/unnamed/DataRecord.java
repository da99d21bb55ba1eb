/*
 * Abstract holder of raw bytes and a size, filled by subclasses in parse.
 */
package unnamed;

public abstract class DataRecord
{
    public byte[]   data = null;
    public short    width;
    public short    height;

    public abstract void parse(byte[] buffer);
}
