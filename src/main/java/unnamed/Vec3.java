/*
 * Integer 3D vector: scaled and plus return vectors from LaneScreen.obtainVector, while addAssign
 * and copyFrom change this vector and return it for chaining.
 */
package unnamed;

/**
 * Fixed-point 3D vector with integer components x, y, z.
 */
public class Vec3
{
    public int x , y , z ;

    public Vec3()
    {
        this.x = 0x0;
        this.y = 0x0;
        this.z = 0x0;
    }

    public Vec3(Vec3 copyVec)
    {
        this.x = copyVec.x ;
        this.y = copyVec.y ;
        this.z = copyVec.z ;
    }

    public Vec3(int iX, int iY, int iZ) {
        this.x = iX;
        this.y = iY;
        this.z = iZ;
    }

    /**
     * Each square is computed as a long and shifted before narrowing; for example x 0x20000 with y
     * and z 0 and shift 16 gives 0x40000. The final sum is an int and can overflow.
     */
    public final int lengthSq(int shift) {
        int xVal = (int) (((long) x * x ) >> shift);
        int yVal = (int) (((long) y * y ) >> shift );
        int zVal = (int) (((long) z * z ) >> shift );

        return xVal + yVal + zVal ;
    }

    /**
     * Uses the same long-then-shift step per component: x 0x30000 with scale 0x8000 and shift 16
     * gives 0x18000.
     */
    public final Vec3 scaled(int scale, int shift) {
        int scaledX =  (int) (( (long) x * scale ) >> shift) ;
        int scaledY =  (int) (( (long) y * scale ) >> shift) ;
        int scaledZ = (int) (( (long) z * scale ) >> shift );
        return LaneScreen.obtainVector( scaledX,  scaledY,  scaledZ  );
    }

    public final Vec3 plus(Vec3 other) {
        return LaneScreen.obtainVector( x + other.x , y + other.y , z + other.z );
    }

    public final Vec3 addAssign(Vec3 other) {
      this.x =  this.x + other.x ;
      this.y =  this.y + other.y ;
      this.z =  this.z + other.z ;
        return this;
    }

    public final Vec3 copyFrom( Vec3 other )
    {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
        return this;
    }
}
