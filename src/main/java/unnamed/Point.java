/*
 * Mutable int x and y pair; the no-argument form starts at 0, 0.
 */
package unnamed;

public class Point
{
    public int y;
    public int x;

    public Point()
    {
        super();
        this.x= 0;
        this.y= 0;
    }

    public Point( int inX, int inY)
    {
        super();
        this.x= inX;
        this.y= inY;
    }
}
