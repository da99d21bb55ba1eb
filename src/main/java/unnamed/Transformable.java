package unnamed;

/**
 * Something that transforms points in place.
 */
public abstract class Transformable {
    /**
     * Transforms the point in place.
     *
     * @param point
     */
    public abstract void transformPoint(Vec3 point);

    /**
     * Transforms the point in place in the opposite direction.
     *
     * @param point
     */
    public abstract void inverseTransformPoint(Vec3 point);
}
