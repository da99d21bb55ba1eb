/*
 * Obstacle mover on a grid cell: offset is gridX*4 minus rowSpan (gridX 3 with rowSpan 5 gives 7),
 * with a y-only point offset, a bounding node and z-order 1.
 */
package unnamed;

/**
 * Obstacle mover with a grid offset and a bounding node.
 */
public class ScaledPiece
    extends ObstacleMover
{
    public int offset;
    public Vec3 pointOffset;

    public ScaledPiece(int gridX, int gridY, int width, int height,
        Vec3 position, Rotation rotation, int rowSpan, Theme theme)
    {
        super(width, height, position, rotation, theme);
        this.offset = ( gridX * 0x4 ) - rowSpan;
        this.pointOffset = new Vec3(0x0, gridY, 0x0);
        this.bounding = new BoundingNode( gridX, gridY, 0x0, LaneScreen.zeroVector() );
        this.zOrder = 1;
    }

}
