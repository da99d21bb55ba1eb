/*
 * A base for animations that move a target Drawable, keeping position data in values as 16.16
 * fixed-point ints. Entries 0 to 3 hold a base rectangle, and entries 4 to 7 hold an offset that
 * currentPosition adds only while doubled is nonzero. Subclasses advance the animation through
 * onSizeChanged.
 */
package unnamed;

public abstract class PointTween extends Drawable {
    
    public Drawable target;
    
    public int[] values = LaneScreen.newIntArray(12);
    
    public int offset;
    
    public byte active;
    
    public byte timer;
    
    public byte doubled;

    public abstract void onSizeChanged(int i, int i1);

    public final short[] currentPosition() {
        int[] v = this.values;
        // Each sum is shifted right by 16 to whole units; for example, 0x30000 plus 0x20000 gives
        // 5.
        return this.doubled != 0 ? LaneScreen.rect((short) ((v[0] + v[4]) >> 16), (short) ((v[1] + v[5]) >> 16), (short) (((v[2]) + v[6]) >> 16), (short) ((v[3] + v[7]) >> 16)) : LaneScreen.rect((short) (v[0] >> 16), (short) (v[1] >> 16), (short) (v[2] >> 16), (short) (v[3] >> 16));
    }

    public final void setPosition(short n, short n2) {
        // Only the first two offset slots change; the offset width and height in slots 6 and 7 are
        // kept.
        this.values[4] = n << 16;
        this.values[5] = n2 << 16;
    }

    public final void setCorners(short n, short n2, short n3, short n4) {
        int[] v = this.values;
        v[4] = n << 16;
        v[5] = n2 << 16;
        v[6] = n3 << 16;
        v[7] = n4 << 16;
    }

    public final void attach(Drawable q, int n) {
        this.target = q;
        this.offset = n;
        this.timer = 0;
        this.active = 0;
    }

    public final void setReversed(boolean b) {
        boolean dir = this.doubled == 0;
        if (b != dir) {
            this.doubled = 1;
            this.timer = 0;
        }
    }

    /**
     * Reads the target, the offset and the flag, in that order.
     */
    public void load(ObjectReader di) {
        this.target = (Drawable) di.readObject((short) -1, true, false);
        this.offset = di.readInt();
        this.setReversed(di.readBoolean());
    }
}
