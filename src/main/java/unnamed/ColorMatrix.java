/*
 * Holds a 3x3 fixed-point matrix plus an offset and writes the transformed point into a Vec3.
 * setUnit makes it the identity scaled to 1 << i, with no offset.
 */
package unnamed;

/**
 * Fixed-point 3x3 matrix with an offset, applied to Vec3 points.
 */
public class ColorMatrix {
    // 3x3 part
    public int redFromA = 0;
    public int greenFromA = 0;
    public int blueFromA = 0;
    public int redFromB = 0;
    public int greenFromB = 0;
    public int blueFromB = 0;
    public int redFromC = 0;
    public int greenFromC = 0;
    public int blueFromC = 0;

    // offset added after the product
    public int redOffset = 0;
    public int greenOffset = 0;
    public int blueOffset = 0;

    /**
     * Here i is the fixed-point shift, so passing the same value as val4 to transform returns the
     * input unchanged.
     */
    public final void setUnit(int i) {
        redFromA = 1 << i;
        greenFromB = 1 << i;
        blueFromC = 1 << i;

        greenFromA = blueFromA = redFromB = blueFromB = redFromC = greenFromC = 0;
        redOffset = greenOffset = blueOffset = 0;
    }

    /**
     * Each output is the sum of three products, each computed in long, shifted right by val4 and
     * truncated to int, plus its offset. For example, after setUnit(16) with val4 16, x equals
     * val1.
     */
    public final void transform(Vec3 v3, int val1, int val2, int val3, int val4) {
        v3.x = (int) ((redFromA * (long) val1) >> val4) + (int) ((redFromB * (long) val2) >> val4) + (int) ((redFromC * (long) val3) >> val4) + redOffset;
        v3.y = (int) ((greenFromA * (long) val1) >> val4) + (int) ((greenFromB * (long) val2) >> val4) + (int) ((greenFromC * (long) val3) >> val4) + greenOffset;
        v3.z = (int) ((blueFromA * (long) val1) >> val4) + (int) ((blueFromB * (long) val2) >> val4) + (int) ((blueFromC * (long) val3) >> val4) + blueOffset;
    }

    public ColorMatrix() {
        greenFromA = blueFromA = redFromB = greenFromB = blueFromB = redFromC = greenFromC = blueFromC = 0;
        redOffset = greenOffset = blueOffset = 0;
    }
}
