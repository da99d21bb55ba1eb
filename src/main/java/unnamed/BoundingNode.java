package unnamed;

public class BoundingNode
{
    public int halfSize;
    public int fullSize;        // halfSize plus the second constructor argument
    public int maxDistSq;       // halfSize squared, limit used by intersects
    public int radiusSq;
    public int fullSizeSq;      // fullSize squared
    public BoundingNode[] children = null; // Children nodes
    public int childIndex;      // Number of children added so far
    public int childCount;
    public Vec3 bounds;         // Position of this node
    public boolean active;

    public final boolean addChild(BoundingNode child)
    {
        // Needs a children array, which exists only when numChildren was positive. Adding past its
        // length throws.
        this.children[this.childIndex++] = child;
        return true;
    }

    // Clears the active flag on this node and all its children
    public final void reset()
    {
        this.active = false;
        // Only the first childIndex slots are visited.
        for (int i = 0; i < this.childIndex; i++)
        {
            this.children[i].reset();
        }
    }

    /**
     * Squared distance from this node's position to the segment's box,
     * compared against maxDistSq.
     */
    public final boolean intersects(Segment segment)
    {
        int distSq = 0;

        Vec3 end = segment.max;
        Vec3 start = segment.min;
        int cx = this.bounds.x;
        int cy = this.bounds.y;
        int cz = this.bounds.z;

        // X axis
        if (cx > end.x)
        {
            // Each axis adds a squared gap only when the position lies outside the box. Products
            // are 16.16, so a gap of 2.0 (131072) adds 4.0 (262144).
            int diff = cx - end.x;
            distSq += (int) ((long) diff * (long) diff >> 16);
        }
        else if (cx < start.x)
        {
            int diff = cx - start.x;
            distSq += (int) ((long) diff * (long) diff >> 16);
        }

        // Y axis
        if (cy > end.y)
        {
            int diff = cy - end.y;
            distSq += (int) ((long) diff * (long) diff >> 16);
        }
        else if (cy < start.y)
        {
            int diff = cy - start.y;
            distSq += (int) ((long) diff * (long) diff >> 16);
        }

        // Z axis
        if (cz > end.z)
        {
            int diff = cz - end.z;
            distSq += (int) ((long) diff * (long) diff >> 16);
        }
        else if (cz < start.z)
        {
            int diff = cz - start.z;
            distSq += (int) ((long) diff * (long) diff >> 16);
        }

        // The test is inclusive: exactly maxDistSq still intersects.
        return distSq <= this.maxDistSq;
    }

    public BoundingNode()
    {
        this.halfSize = 0;
        this.maxDistSq = 0;
        this.childCount = 0;
        this.fullSize = 0;
        this.fullSizeSq = 0;
        this.radiusSq = 0;
        this.bounds = new Vec3();
    }

    public BoundingNode(int size, int radius, int numChildren, Vec3 pos)
    {
        this.halfSize = size;
        this.maxDistSq = (int) ((long) size * (long) size >> 16);
        // childCount receives the second argument, which also extends fullSize.
        this.childCount = radius;
        this.fullSize = size + radius;
        this.fullSizeSq = (int) ((long) this.fullSize * (long) this.fullSize >> 16);
        // Only the y of pos is kept, as radiusSq. bounds always starts at the zero vector.
        this.radiusSq = pos.y;
        this.bounds = new Vec3(LaneScreen.zeroVector());
        if (numChildren > 0)
        {
            this.children = new BoundingNode[numChildren];
        }
    }
}
