/*
 * Layer that stores a shift of 65536 on the one axis picked by the axis code, negated when invert
 * is set.
 */
package unnamed;

public class DirectedMotion extends Layer 
{
	public int shiftX;
	public int shiftY;
	public int axisOffset;
	public int shiftZ;
	public boolean inverted;
	public int frames;
	public byte axis;
	
	public DirectedMotion(int offset, byte axis, boolean invert, byte zOrder) 
	{
		super();
		this.axis = axis;
		this.axisOffset = offset;
		this.frames = 0;
		this.inverted = !invert;
		this.shiftY = 0;
		this.shiftX = 0;
		this.shiftZ = 0;
		this.zOrder = zOrder;

		// Axis 0 moves on Y, 1 on X and 2 on Z; any other code leaves all three shifts at zero.
		switch (axis)
		{
			case 0:
				this.shiftY = 65536;
				shiftX = 0;
				shiftZ = 0;
				break;
			case 1:
				this.shiftY = 0;
				shiftX = 65536;
				shiftZ = 0;
				break;
			case 2:
				this.shiftY = 0;
				shiftX = 0;
				shiftZ = 65536;
				break;
			default:
				break;
		}

		// For example, axis 1 with invert gives shiftX -65536 and zero on the other two axes.
		if (invert)
		{
			this.shiftY = -this.shiftY;
			shiftX = -shiftX;
			shiftZ = -shiftZ;
		}
	}
	
}
