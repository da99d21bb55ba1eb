/*
 * Abstract callback that receives each frame's duration, packer, position, depth and visibility
 * and mirror flags.
 */
package unnamed;

public abstract class ActionCallback
{
	public abstract void onFrame(int duration, RectPacker rectPacker, short x, short y, short zOrder, short y2, boolean isVisible, boolean mirrored);
}
