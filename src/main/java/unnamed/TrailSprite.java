/*
 * Layer that draws a segment between two points at a given depth.
 */
package unnamed;

public class TrailSprite extends Layer 
{
	public Segment path;
	
	public TrailSprite(Vec3 start, Vec3 end, byte zOrder) 
	{
		super();
		this.path = new Segment(start, end);	
		this.zOrder = (short) zOrder;
	}
}
