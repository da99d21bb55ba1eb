/*
 * Base layer with no-op layout and selection and zero minimum sizes. clearRects zeroes all three
 * vectors and the rotation's fields except cos, which it sets to 0x10000000.
 */
package unnamed;

/**
 * Base layer with empty default behaviour.
 */
public class Layer {
    public short zOrder;

    public Layer(){}

    public void clearRects(Vec3 v, Rotation w, Vec3 v2, Vec3 v3) {
        v.x = v.y = v.z = v2.x = v2.y = v2.z = 0;
        v3.x = v3.y = v3.z =  0;
        w.cos = 0x10000000;
        w.dx = w.sin = w.dy = 0;
    }

    public void layout(Vec3 w, Vec3 v) {}

    public int getMinWidth() {return 0;}

    public int getMinHeight() {return 0;}

    public void setSelected(boolean b) {}
}
