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
        // The snapshot fields below are taken after the restore, so a later rollback returns to
        // this reset state.
        this.position.copyFrom(this.startPos);
        if (this.bounding != null)
        {
            this.bounding.reset();
        }
        this.quat.applyTo(this.upAxis, 16);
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

    public ObstacleMover(int var_mass, int var_scaleX, Vec3 var_startPos, Rotation var_quat, Theme var_theme)
    {
        super(var_mass, var_scaleX, var_startPos, var_quat);
        this.theme = var_theme;
        this.startPos = new Vec3(var_startPos);
        // In 16.16 fixed point this is 1/scaleX. A scaleX of 65536 (1.0) gives 65536.
        int var_SPEED_EXP = (int) (0x4000000000000000L / (long) var_scaleX >> 30);
        int var_sqHeight = (int) ((long) var_theme.radius * (long) var_theme.radius >> 16);
        int var_speedBase = (int) ((long) var_SPEED_EXP * (long) var_sqHeight >> 16);
        // speedLimit = (1/scaleX) * radius² * minY, all in 16.16.
        this.speedLimit = (int) ((long) var_speedBase * var_theme.minY >> 16);
        this.upAxis = new Vec3();
        this.quat.applyTo(this.upAxis, 16);
    }

    public final int currentSpeed()
    {
        // While not dirty, the theme's idle speed is returned instead of the computed value.
        if (!this.dirty)
        {
            return this.theme.shade;
        }
        // The sum weights smoothed length squared by scaleY and velocity length squared by scaleX.
        int var_velScale = (int) ((long) this.scaleY * this.smoothed.lengthSq(16) >> 16);
        int var_angScale = (int) ((long) this.scaleX * this.velocity.lengthSq(16) >> 16);
        return var_angScale + var_velScale;
    }

    public void tickBounds()
    {
        // dirty is cleared once the position drops below the theme's minimum height.
        if (this.dirty && this.position.y < this.theme.groundY)
        {
            this.dirty = false;
        }
    }

    public void resetVectors(Vec3 force, Vec3 torque)
    {
        // Force starts from the theme's background vector, and torque starts at zero.
        force.copyFrom(this.theme.background);
        torque.x = 0;
        torque.y = 0;
        torque.z = 0;
    }
}
