/*
 * Holds the mutable state for one track step: track and target layers, four vectors, an active
 * flag and a stage counter.
 */
package unnamed;

public class TrackState
{
	public Layer track;
	public Vec3 pivot;
	public Vec3 normal;
	public Vec3 accel;
	public boolean active;
	public Layer target;
	public Vec3 origin;
	public int stage;

	/**
	 * All four vectors are allocated here, while both layer references start null.
	 */
	public TrackState()
	{
		this.pivot = new Vec3();
		this.normal = new Vec3();
		this.accel = new Vec3();
		this.origin = new Vec3();
		this.stage = 0;
	}
}
