/*
 * Fixed set of drawing and geometry constants with two Vec3 values, all assigned in the
 * constructor. Several are whole numbers shifted left 16, such as depth 1 << 16, accentSize 3 <<
 * 16, tileSize 6 << 16 and stepSize 20 << 16, while others are small plain ints such as x, radius
 * and fontSize.
 */
package unnamed;

public class Theme
{
    public int      x;
    public int      sliceWidth;
    public int      bodyColor;
    public Vec3     background;
    public int      frameColor;
    public int      gap;
    public int      tileSize;
    public int      threshold;
    public Vec3     font;
    public int      accentSize;
    public int      nearLimit;
    public int      depth;
    public int      baseLight;
    public int      shade;
    public int      minY;
    public int      farLimit;
    public int      stepSize;
    public int      groundY;
    public int      tint;
    public int      radius;
    public int      fontSize;
    public int      baseLimit;
    public int      innerRadius;
    public int      xTint;
    public int      yScale;
    public int      hitMargin;
    public int      marker = 0;

    /**
     * Every field gets a fixed value here. marker keeps its 0 and baseLimit is set to 0 explicitly.
     */
    public Theme()
    {
        super();
        this.depth                  = 0x10000;
        this.fontSize               = 0xa;
        this.font                   = new Vec3(LaneScreen.zeroVector());
        this.background             = new Vec3(new Vec3(0, -642908, 0));
        this.threshold              = 0x199a;
        this.tint                   = -32506;
        this.shade                  = -1311;
        this.xTint                  = -1255427;
        this.x                      = 0x62;
        this.tileSize               = 0x60000;
        this.baseLimit              = 0;
        this.yScale                 = 69075;
        this.bodyColor              = -1255427;
        this.baseLight              = 0xfe77;
        this.radius                 = 0x21;
        this.accentSize             = 0x30000;
        this.sliceWidth             = 0x2666;
        this.minY                   = -26214400;
        // 0xfffa0000 is the negative int -393216, that is -6 << 16.
        this.groundY                = 0xfffa0000;
        this.innerRadius            = 0x22;
        this.gap                    = 0x2560;
        this.frameColor             = -1255427;
        this.nearLimit              = -759038;
        this.farLimit               = -938842;
        this.hitMargin              = 4588;
        this.stepSize               = 20 << 16;
    }
}
