/*
 * Computes one axis vector from four fixed-point components with 28 fraction bits, writing it into
 * a Vec3.
 */
package unnamed;

public class Rotation {
	public int sin;
	public int cos;
	public int dx;
	public int dy;

	public final void applyTo(Vec3 target, int shift) {
		int negSin = -this.sin;
		int negDy = -this.dy;
		int cos = this.cos;
		int dx = this.dx;
		// Products are taken in long to avoid overflow; summed, x is 2(sin·dx - cos·dy), y is cos²
		// + sin² - dx² - dy², z is 2(cos·dx + sin·dy).
		target.x = (int) ((long) this.cos * (long) negDy >> 28) - (int) ((long) this.dx * (long) negSin >> 28) - (int) ((long) this.dy * (long) cos >> 28) + (int) ((long) this.sin * (long) dx >> 28);
		target.y = (int) ((long) this.cos * (long) cos >> 28) - (int) ((long) this.sin * (long) negSin >> 28) + (int) ((long) this.dy * (long) negDy >> 28) - (int) ((long) this.dx * (long) dx >> 28);
		target.z = (int) ((long) this.cos * (long) dx >> 28) - (int) ((long) this.dy * (long) negSin >> 28) - (int) ((long) this.sin * (long) negDy >> 28) + (int) ((long) this.dx * (long) cos >> 28);
		// Leaves shift fraction bits: cos 1 << 28, others zero, shift 16 gives y 65536.
		int bits = 28 - shift;
		target.x >>= bits;
		target.y >>= bits;
		target.z >>= bits;
	}

	public Rotation() {
		this.cos = 0;
		this.dx = 0;
		this.sin = 0;
		this.dy = 0;
	}

	public Rotation(Rotation other) {
		this.cos = other.cos;
		this.dx = other.dx;
		this.sin = other.sin;
		this.dy = other.dy;
	}
}
