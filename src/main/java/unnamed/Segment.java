/*
 * Holds two Vec3 points; the two-argument constructor stores new Vec3 objects built from the given
 * points, not the arguments themselves.
 */
package unnamed;

/**
 * Pair of points.
 */
public class Segment {
    public Vec3 min;
    public Vec3 max;

    public Segment() {
        min = new Vec3();
        max = new Vec3();
    }

    public Segment(Vec3 low, Vec3 high) {
        min = new Vec3(low);
        max = new Vec3(high);
    }
}
