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
    public final boolean intersects(Segment var_seg)
    {
        int var_dist = 0;

        Vec3 var_end = var_seg.max;
        Vec3 var_Vec3_2 = var_seg.min;
        int var_cx = this.bounds.x;
        int var_cy = this.bounds.y;
        int var_cz = this.bounds.z;

        // X axis
        if (var_cx > var_end.x)
        {
            // Each axis adds a squared gap only when the position lies outside the box. Products
            // are 16.16, so a gap of 2.0 (131072) adds 4.0 (262144).
            int diff = var_cx - var_end.x;
            var_dist += (int) ((long) diff * (long) diff >> 16);
        }
        else if (var_cx < var_Vec3_2.x)
        {
            int diff = var_cx - var_Vec3_2.x;
            var_dist += (int) ((long) diff * (long) diff >> 16);
        }

        // Y axis
        if (var_cy > var_end.y)
        {
            int diff = var_cy - var_end.y;
            var_dist += (int) ((long) diff * (long) diff >> 16);
        }
        else if (var_cy < var_Vec3_2.y)
        {
            int diff = var_cy - var_Vec3_2.y;
            var_dist += (int) ((long) diff * (long) diff >> 16);
        }

        // Z axis
        if (var_cz > var_end.z)
        {
            int diff = var_cz - var_end.z;
            var_dist += (int) ((long) diff * (long) diff >> 16);
        }
        else if (var_cz < var_Vec3_2.z)
        {
            int diff = var_cz - var_Vec3_2.z;
            var_dist += (int) ((long) diff * (long) diff >> 16);
        }

        // The test is inclusive: exactly maxDistSq still intersects.
        return var_dist <= this.maxDistSq;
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

    public BoundingNode(int var_volume, int var_radius, int var_numChildren, Vec3 var_pos)
    {
        this.halfSize = var_volume;
        this.maxDistSq = (int) ((long) var_volume * (long) var_volume >> 16);
        // childCount receives the second argument, which also extends fullSize.
        this.childCount = var_radius;
        this.fullSize = var_volume + var_radius;
        this.fullSizeSq = (int) ((long) this.fullSize * (long) this.fullSize >> 16);
        // Only the y of var_pos is kept, as radiusSq. bounds always starts at the zero vector.
        this.radiusSq = var_pos.y;
        this.bounds = new Vec3(LaneScreen.zeroVector());
        if (var_numChildren > 0)
        {
            this.children = new BoundingNode[var_numChildren];
        }
    }
}
