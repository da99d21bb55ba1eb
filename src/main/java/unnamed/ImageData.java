/*
 * Plain holder of a frame count and an int table read by index.
 */
package unnamed;

public class ImageData
{
    public int frameCount;
    public int frameData[] = null;

    public ImageData()
    {
        super();
    }
}
