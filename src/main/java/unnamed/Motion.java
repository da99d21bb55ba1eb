package unnamed;

/**
 * Holds three vectors with a timer and a state.
 */
public class Motion
{
    public Vec3 position;
    public Vec3 target;
    public int timer = 0;
    public int state = 0;
    public Vec3 velocity;

    /**
     * All three vectors start at the origin. timer and state start at zero.
     */
    public Motion()
    {
        this.position = new Vec3();
        this.velocity = new Vec3();
        this.target = new Vec3();
    }
}
