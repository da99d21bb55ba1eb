/*
 * Moving body that returns to its start position on reset and then snapshots its position,
 * smoothed and velocity vectors, orientation and dirty flag into the saved fields. While not
 * dirty, speed comes from the theme. tickBounds clears dirty once the body drops below the theme's
 * ground level.
 */
package unnamed;

public class ObstacleMover extends Orientation
{
    public Theme theme;
    public BoundingNode bounding;
    // Start position restored on reset
    public Vec3 startPos;
    public int speedLimit;
    public Vec3 upAxis;

    public void reset()
    {
        super.reset();
        this.position.copyFrom(this.startPos);
        if (this.bounding != null)
        {
            this.bounding.reset();
        }
        this.quat.applyTo(this.upAxis, 16);
        // The snapshot is taken after the position is restored, so the saved fields hold the start
        // state.
        this.savedPosX = this.position.x;
        this.savedPosY = this.position.y;
        this.savedPosZ = this.position.z;
        this.savedCurX = this.smoothed.x;
        this.savedCurY = this.smoothed.y;
        this.savedCurZ = this.smoothed.z;
        this.savedVelX = this.velocity.x;
        this.savedVelY = this.velocity.y;
        this.savedVelZ = this.velocity.z;
        this.savedQuat.cos = this.quat.cos;
        this.savedQuat.dx = this.quat.dx;
        this.savedQuat.sin = this.quat.sin;
        this.savedQuat.dy = this.quat.dy;
        this.savedDirty = this.dirty;
    }

    public ObstacleMover(int mass, int scale, Vec3 start, Rotation rotation, Theme config)
    {
        super(mass, scale, start, rotation);
        this.theme = config;
        this.startPos = new Vec3(start);
        // 0x4000000000000000 is 2^62; dividing by scale and shifting by 30 gives 2^32/scale, the
        // 16.16 reciprocal. A scale of 0x20000 (2.0) gives 0x8000 (0.5), and a scale of 0 throws.
        int invScale = (int) (0x4000000000000000L / (long) scale >> 30);
        int radiusSq = (int) ((long) config.radius * (long) config.radius >> 16);
        int speedBase = (int) ((long) invScale * (long) radiusSq >> 16);
        // speedLimit = (1/scaleX) * radius² * minY, all in 16.16.
        this.speedLimit = (int) ((long) speedBase * config.minY >> 16);
        this.upAxis = new Vec3();
        this.quat.applyTo(this.upAxis, 16);
    }

    public final int currentSpeed()
    {
        if (!this.dirty)
        {
            return this.theme.shade;
        }
        // While dirty, the result is scaleY times the smoothed vector's squared length plus scaleX
        // times the velocity's squared length, each product shifted down 16 bits.
        int smoothedTerm = (int) ((long) this.scaleY * this.smoothed.lengthSq(16) >> 16);
        int velocityTerm = (int) ((long) this.scaleX * this.velocity.lengthSq(16) >> 16);
        return velocityTerm + smoothedTerm;
    }

    public void tickBounds()
    {
        if (this.dirty && this.position.y < this.theme.groundY)
        {
            this.dirty = false;
        }
    }

    /**
     * Force is reset to the theme's background vector and torque to zero.
     */
    public void resetVectors(Vec3 force, Vec3 torque)
    {
        force.copyFrom(this.theme.background);
        torque.x = 0;
        torque.y = 0;
        torque.z = 0;
    }
}
