/*
 * Fixed-point motion state of one body: position, a linear rate in smoothed, an angular rate in
 * velocity, and an orientation quaternion in quat whose cos field is the scalar part and dx, sin
 * and dy the vector part, with 1.0 as 1 << 28. applyDrag advances all four over one time step,
 * layout adds increments to the two rates, and clearRects copies the whole state out. reset zeroes
 * everything and snapshots it into the saved fields; restore writes the snapshot back.
 */
package unnamed;

public class Orientation extends Layer
{
  public boolean dirty;

  public Vec3 position;

  public Vec3 smoothed = new Vec3(LaneScreen.zeroVector());

  public int savedPosX;
  public int savedPosY;
  public int savedPosZ;
  public int savedCurX;
  public int savedCurY;
  public int savedCurZ;
  public int savedVelX;
  public int savedVelY;
  public int savedVelZ;
  
  public Vec3 velocity = new Vec3(LaneScreen.zeroVector());
  public Rotation quat;
  
  public int scaleX;
  public int scaleY;
  public boolean savedDirty;
  public Rotation savedQuat;

  /**
   * Returns the reciprocal computed in the constructor, not the raw width argument.
   */
  public final int getMinWidth()
  {
    return this.scaleX;
  }

  public final int getMinHeight()
  {
    return this.scaleY;
  }

  // Integrates position and angular velocity over the step, rotates the
  // quaternion by the averaged angular velocity and renormalizes it.
  public final void applyDrag(Vec3 param1, Vec3 param2, int param3) {
    Vec3 curPos = this.position;
    // Trapezoidal step: the new rate cx is the old rate plus acceleration times the step, and
    // position moves by the average of the old and new rates; param3 is the step with 65536 as one
    // unit.
    int cx = (int)((long) param1.x * param3 >> 16) + this.smoothed.x;
    int dx = cx + this.smoothed.x >> 1;
    curPos.x += (int)((long) dx * param3 >> 16);
    
    Vec3 curPosY = this.position;
    int cy = (int)((long) param1.y * param3 >> 16) + this.smoothed.y;
    int dy = cy + this.smoothed.y >> 1;
    curPosY.y += (int)((long) dy * param3 >> 16);
    
    Vec3 curPosZ = this.position;
    int cz = (int)((long) param1.z * param3 >> 16) + this.smoothed.z;
    int dz = cz + this.smoothed.z >> 1;
    curPosZ.z += (int)((long) dz * param3 >> 16);
    
    this.smoothed.x = cx;
    this.smoothed.y = cy;
    this.smoothed.z = cz;

    // The angular rate is updated the same way, but velocity briefly holds the averaged rate times
    // the step, which is this step's rotation, until the new rates are stored at the end.
    int nx = (int)((long) param2.x * param3 >> 16) + this.velocity.x;
    int ny = (int)((long) param2.y * param3 >> 16) + this.velocity.y;
    int nz = (int)((long) param2.z * param3 >> 16) + this.velocity.z;
    
    int dx1 = nx + this.velocity.x >> 1;
    this.velocity.x = (int)((long) dx1 * param3 >> 16);
    
    int dy1 = ny + this.velocity.y >> 1;
    this.velocity.y = (int)((long) dy1 * param3 >> 16);
    
    int dz1 = nz + this.velocity.z >> 1;
    this.velocity.z = (int)((long) dz1 * param3 >> 16);

    Rotation q = this.quat;

    long vx = this.velocity.x;
    long vy = this.velocity.y;
    long vz = this.velocity.z;
    // Squared length of the step rotation. The loop drops two bits at a time until the value
    // reaches the masked top bits or 28 bits are gone, so fixedSqrt gets a precise mantissa and
    // the result is rescaled by exp.
    long n2 = vx * vx + vy * vy + vz * vz;
    long mask = -2305843009213693952L;

    int shift = 0;
    while (( (n2 & mask) == 0L) && (shift < 28)) {
      shift += 2;
      mask >>= 2;
    }
    int exp = 32 - shift;
    int mant = (int)(n2 >> exp);
    int r;
    if (exp >= 16) {
      r = LaneScreen.fixedSqrt(shift, mant) << exp - 16;
    }
    else
      r = LaneScreen.fixedSqrt(shift, mant) >> 16 - exp;
    int len = r;

    int qw = 0;
    int qx = 0;
    int qy = 0;
    int qz = 0;
    // Rotations shorter than 10 units count as none and give the identity quaternion, which also
    // avoids dividing by a near-zero length.
    if (len < 10) {
      qw = 268435456;
    } else {
      // Half of the rotation angle, since a quaternion uses half-angles.
      int angle = (int)((long) len * 32768 >> 16);
      int pi = 205887;
      int halfpi = 205887 >> 1;

      int v1 = 1;
      int v0 = angle;

      // Reduces the angle into [0, 2pi), folds it into [0, pi/2] with the sign kept in v1, and
      // then evaluates a polynomial in the angle squared to get the sine.
      int doublePi = 205887 << 1;
      while (v0 > doublePi) {
        v0 -= doublePi;
      }
      while (v0 < 0) {
        v0 += doublePi;
      }
      if ((v0 > halfpi) && (v0 <= pi))
        v0 = pi - v0;
      else if ((v0 > pi) && (v0 <= pi + halfpi)) {
        v0 -= pi;
        v1 = -v1;
      }
      else if (v0 > pi + halfpi) {
        v0 = (pi << 1) - v0;
        v1 = -v1;
      }

      int v2 = (int)((long) v0 * v0 >> 16);
      int sin = (int)((long)((int)((long) v2 * ((int)((long) v2 * 498 >> 16) - 10882) >> 16) + 65536) * v0 >> 16);
      int sin1 = sin * v1;

      // Same folding for the cosine, whose sign flips in the second and third quadrants instead.
      v1 = 1;
      v0 = angle;
      pi = 205887;
      halfpi = 205887 >> 1;

      doublePi = 205887 << 1;
      while (v0 > doublePi) {
        v0 -= doublePi;
      }
      while (v0 < 0) {
        v0 += doublePi;
      }
      if ((v0 > halfpi) && (v0 <= pi)) {
        v0 = pi - v0;
        v1 = -v1;
      }
      else if ((v0 > pi) && (v0 <= pi + halfpi)) {
        v0 -= pi;
        v1 = -v1;
      }
      else if (v0 > pi + halfpi) {
        v0 = (pi << 1) - v0;
      }

      v2 = (int)((long) v0 * v0 >> 16);
      int cos = (int)((long) v2 * ((int)((long) v2 * 2428 >> 16) - 32551) >> 16) + 65536;
      int cos1 = cos * v1;

      // Shifting by 12 moves the 16.16 results to the quaternion's 4.28 scale; the axis is each
      // rate component divided by len.
      qw = cos1 << 12;
      qx = (int)((long) sin1 * ((int)((vx << 16) / len)) >> 16) << 12;
      qy = (int)((long) sin1 * ((int)((vy << 16) / len)) >> 16) << 12;
      qz = (int)((long) sin1 * ((int)((vz << 16) / len)) >> 16) << 12;
    }

    // Multiplies the current orientation by the step rotation, with each product shifted back by
    // 28 to stay in 4.28.
    int qi = (int)((long) q.cos * qw >> 28) - (
      (int)((long) q.dx * qx >> 28) + 
      (int)((long) q.sin * qy >> 28) + 
      (int)((long) q.dy * qz >> 28));
    int qj = (int)((long) q.dx * qw >> 28) + 
      (int)((long) q.cos * qx >> 28) + 
      (int)((long) q.dy * qy >> 28) - 
      (int)((long) q.sin * qz >> 28);
    int qk = (int)((long) q.sin * qw >> 28) + 
      (int)((long) q.cos * qy >> 28) - 
      (int)((long) q.dy * qx >> 28) + 
      (int)((long) q.dx * qz >> 28);
    int qa = (int)((long) q.dy * qw >> 28) + 
      (int)((long) q.cos * qz >> 28) + 
      (int)((long) q.sin * qx >> 28) - 
      (int)((long) q.dx * qy >> 28);

    q.cos = qi;
    q.dx = qj;
    q.sin = qk;
    q.dy = qa;


    int qrI = q.dx;
    int qrJ = q.sin;
    int qrK = q.dy;
    int qrA = q.cos;
    // Renormalises so that rounding in the fixed-point product does not let the quaternion drift
    // from unit length.
    int mag = LaneScreen.fixedSqrt(28, (int)((long) qrI * qrI >> 28) + (int)((long) qrJ * qrJ >> 28) + (int)((long) qrK * qrK >> 28) + (int)((long) qrA * qrA >> 28));

    // 2^62 / mag shifted right by 6 is 2^56 / mag, the reciprocal in 4.28; a length of exactly 1
    // << 28 gives 1 << 28 and leaves the components unchanged.
    mag = (int)(4611686018427387904L / mag >> 6);

    q.cos = (int)((long) q.cos * mag >> 28);
    q.dx = (int)((long) q.dx * mag >> 28);
    q.sin = (int)((long) q.sin * mag >> 28);
    q.dy = (int)((long) q.dy * mag >> 28);

    // Only now do the new angular rates replace the temporary step rotation.
    this.velocity.x = nx;
    this.velocity.y = ny;
    this.velocity.z = nz;
  }

  /**
   * Copies position, linear rate, angular rate and quaternion into the four caller-owned outputs,
   * component by component.
   */
  public final void clearRects(Vec3 param1, Rotation param2, Vec3 param3, Vec3 param4)
  {
    param1.x = this.position.x;
    param1.y = this.position.y;
    param1.z = this.position.z;
    
    param3.x = this.smoothed.x;
    param3.y = this.smoothed.y;
    param3.z = this.smoothed.z;
    
    param4.x = this.velocity.x;
    param4.y = this.velocity.y;
    param4.z = this.velocity.z;

    Rotation q = this.quat;
    param2.cos = q.cos;
    param2.dx = q.dx;
    param2.sin = q.sin;
    param2.dy = q.dy;
  }

  public final void setSelected(boolean param)
  {
    this.dirty = param;
  }

  /**
   * Adds increments to the linear and angular rates without touching position or orientation.
   */
  public void layout(Vec3 param1, Vec3 param2) {
    this.smoothed.addAssign(param1);
    this.velocity.addAssign(param2);
  }

  public void reset() {
    this.dirty = false;

    Rotation q = this.quat;
    q.cos = 268435456;
    q.dx = 0;
    q.sin = 0;
    q.dy = 0;

    this.position.z = (this.position.y = this.position.x = 0);
    this.smoothed.z = (this.smoothed.y = this.smoothed.x = 0);
    this.velocity.z = (this.velocity.y = this.velocity.x = 0);

    // The snapshot is taken after zeroing, so a later restore returns to this rest state.
    this.savedPosX = this.position.x;
    this.savedPosY = this.position.y;
    this.savedPosZ = this.position.z;
    this.savedCurX = this.smoothed.x;
    this.savedCurY = this.smoothed.y;
    this.savedCurZ = this.smoothed.z;
    this.savedVelX = this.velocity.x;
    this.savedVelY = this.velocity.y;
    this.savedVelZ = this.velocity.z;

    Rotation query = this.savedQuat;
    Rotation quat = this.quat;
    query.cos = quat.cos;
    query.dx = quat.dx;
    query.sin = quat.sin;
    query.dy = quat.dy;

    this.savedDirty = this.dirty;
  }

  /**
   * Undoes everything since the last snapshot, including the dirty flag.
   */
  public final void restore() {
    this.position.x = this.savedPosX;
    this.position.y = this.savedPosY;
    this.position.z = this.savedPosZ;
    this.smoothed.x = this.savedCurX;
    this.smoothed.y = this.savedCurY;
    this.smoothed.z = this.savedCurZ;
    this.velocity.x = this.savedVelX;
    this.velocity.y = this.savedVelY;
    this.velocity.z = this.savedVelZ;

    Rotation query = this.quat;
    Rotation state = this.savedQuat;

    query.cos = state.cos;
    query.dx = state.dx;
    query.sin = state.sin;
    query.dy = state.dy;

    this.dirty = this.savedDirty;
  }
  
  public Orientation(int sx, int sy, Vec3 pos, Rotation startQuat) {
    // Stores 2^62 / sx >> 30, that is 2^32 / sx, a reciprocal in 16.16: sx = 65536 gives 65536 and
    // sx = 131072 gives 32768, and a zero argument throws ArithmeticException.
    long a = 4611686018427387904L / sx;
    this.scaleX = (int)(a >> 30);
    a = 4611686018427387904L / sy;
    this.scaleY = (int)(a >> 30);

    this.position = new Vec3(pos);
    this.quat = new Rotation(startQuat);

    this.savedPosX = 0;
    this.savedPosY = 0;
    this.savedPosZ = 0;
    this.savedCurX = 0;
    this.savedCurY = 0;
    this.savedCurZ = 0;
    this.savedVelX = 0;
    this.savedVelY = 0;
    this.savedVelZ = 0;
    this.savedQuat = new Rotation();

    // The initial state becomes the first snapshot, so a restore before any reset returns here.
    this.savedPosX = this.position.x;
    this.savedPosY = this.position.y;
    this.savedPosZ = this.position.z;
    this.savedCurX = this.smoothed.x;
    this.savedCurY = this.smoothed.y;
    this.savedCurZ = this.smoothed.z;
    this.savedVelX = this.velocity.x;
    this.savedVelY = this.velocity.y;
    this.savedVelZ = this.velocity.z;

    Rotation q1 = this.savedQuat;
    Rotation q2 = this.quat;
    q1.cos = q2.cos;
    q1.dx = q2.dx;
    q1.sin = q2.sin;
    q1.dy = q2.dy;

    this.savedDirty = this.dirty;
  }
}
