/*
 * Lane view that projects 3D points to the screen and draws the lane in two modes. Mode 9 uses a
 * fixed linear projection and shows hudPanel; other modes interpolate in slotTable, shift each
 * screen row sideways by computeOffset, which depends on scale, and show hud. setAim derives scale
 * from its mode argument, and onModeChanged replays every visible AimController's stored inputs
 * and the Pointer so positions follow the new mode. Arithmetic is 16.16 fixed point with long
 * intermediates.
 */
package unnamed;

public class Level extends GameModel
{
    public Group scene;
    public Group hud;
    public Group hudPanel;
    public BallPanel[] balls = new BallPanel[1];
    public Group skipHint;
    public short [][] cellOffsets = LaneScreen.createRects(1);
    public short [] velocity;
    public Widget[] rowBounds = new Widget[1];
    public SpriteView[] effects = new SpriteView[1];
    public short[][] labelPos = LaneScreen.createRects(1);

    public SpriteView[] ballSprites = new SpriteView[10];
    public short[][] ballPos= LaneScreen.createRects(10);

    public SpriteView[] shadowSprites = new SpriteView[10];
    public short[][] cellTypes = LaneScreen.createRects(10);

    public SpriteView[] rightSprites = new SpriteView[10];
    public SpriteView[] leftSprites = new SpriteView[10];

    /**
     * Projection table read in rows of five ints: entry 0 is a screen y and entries 1-4 are x
     * values across the lane. projectToScreen reads rows cursor and cursor + 1, so 55 entries
     * cover cursor 0-9.
     */
    public int[] slotTable = new int[55];

    /**
     * Row-shift factor in 16.16; the default 0x8000 (0.5) makes computeOffset return 0 for every
     * row.
     */
    public int scale = 0x8000;

    public Level()
    {
        super();
        this.velocity= new short[2];
        // Each of the ten sprite slots gets an AimController; handleKey and onModeChanged cast
        // them back, so they must stay AimControllers.
        for(int i = 0; i < 10; ++i)
        {
            sprites[i] = new AimController();
        }
        ballPanel = new Pointer();
    }

    /**
     * Treats key as a bit mask over ten slots: a set bit i hides the left and right sprites and
     * the ball of slot i, a clear bit shows them, e.g. key 5 hides slots 0 and 2. Always returns
     * true.
     */
    public final boolean handleKey(short key)
    {
        for (int i= 0; i < 10; i++)
        {
            boolean b= true;
            if ( LaneScreen.isBitSet(key, i))
                b= false;
            this.leftSprites[i].setVisible(b);
            this.rightSprites[i].setVisible(b);
            ((AimController)this.sprites[i]).ball.setVisible(b);
        }
        return true;
    }

    public final void setAim(int mode, boolean hold)
    {
        super.setAim(mode, hold);
        // mode in 16.16 divided by 255: mode 255 gives 0x10000 and mode 128 gives 32896.
        int scaleFactor= (int) (((long) (mode << 16) << 16) / 16711680);
        // onModeChanged runs before scale is updated, so it sees the previous value.
        onModeChanged();
        this.scale= scaleFactor;
        // The hud sits at velocity, shifted by computeOffset of its bottom row, which now uses the
        // new scale.
        short[] hudPos= LaneScreen.pair((short) (this.velocity[0] + computeOffset(this.velocity[1] + this.hud.height + 0)),this.velocity[1]);
        short[] target = new short[2];
        LaneScreen.copyPairInto(hudPos, target);
        this.hud.setPosition(target);
    }

    public final void onSizeChanged(int width, int height)
    {
        super.onSizeChanged(width, height);
    }

    public final void setState(byte state, boolean hold)
    {
        // State 12 is passed on as 8; every state change then re-runs onModeChanged.
        byte newState = state;
        if ( 0xc == state)
            newState = 8;
        super.setState(newState, hold);
        this.onModeChanged();
    }

    /**
     * Clips to the packer area and draws the image top-left anchored (Graphics.TOP | Graphics.LEFT
     * is 20) at offsetX plus the shift computeOffset gives for the row passed as height.
     */
    private void drawSprite(DataRecord sprite, RectPacker rectPacker, int height, int offsetX, int y)
    {
        ((ClipPainter)rectPacker).graphics.setClip(rectPacker.x, rectPacker.y, rectPacker.width, rectPacker.height);
        short offset= (short) (this.computeOffset(height + 0) + offsetX);
        ((ClipPainter)rectPacker).graphics.drawImage(((ImageHolder)sprite).image, offset, y + 0, 20);
    }

    public final void start()
    {
        super.start();
        this.scene.setOwner(this);
    }

    /**
     * Sideways shift for a screen row, nonzero only in modes 2, 7 and 8. With t = (row - 131) /
     * 156, clamped below at 0, it returns -t * (base - tempO) - tempO. Example at scale 0x10000:
     * base is 103 and tempO 23, so row 131 gives -23 and row 287 gives -103.
     */
    private int computeOffset(int offset)
    {
        int computedOffset= 0;
        if ( 7 == this.currentMode() || 2 == this.currentMode() || 8 == this.currentMode())
        {
            int base = (this.scale * 0xcd >> 16) - 0x66;
            int tempO= (this.scale * 0x2e >> 16) - 0x17;
            int offsetDelta= base- tempO;
            int processedInput= offset - 0x83;
            if ( processedInput < 0) { processedInput= 0; }
            computedOffset= (((int)(((long)(processedInput << 16) << 16) / 10223616) * - offsetDelta >> 16) - tempO);
        }
        return computedOffset;
    }

    public final short[] projectToScreen(Vec3 zero)
    {
        short[] pair = new short[2];
        short x_scr, y_scr;
        if ( this.currentMode() != 9)
        {
            short[] startIndex= new short[2];
            short[] p0= new short[2];
            short[] yRange= new short[2];
            short[] endIndex= new short[2];

            int distance= zero.z;
            if ( distance < 0) { distance= - distance; }
            // cursor is the integer part of |z| / 2.0 and picks the table row; the row after it is
            // read too. Example: z = -5.0 gives cursor 2, rows starting at entries 10 and 15.
            int cursor = (((int) (((long) distance << 16) / (131072)) >> 16 << 16 >> 16));
            int offset= cursor * 5;
            int zoomStep;
            // x picks a column pair and a 0-1 fraction zoomStep: below 0, columns 1-2 over
            // -14811..0; above 69075, columns 3-4 over 69075..83886; otherwise columns 2-3 over
            // 0..69075.
            if ( zero.x < 0)
            {
                LaneScreen.copyPairInto(LaneScreen.pair((short) this.slotTable[offset + 1], (short) this.slotTable[offset]) ,startIndex);
                LaneScreen.copyPairInto(LaneScreen.pair((short) this.slotTable[offset + 2], (short) this.slotTable[offset]) ,p0);
                LaneScreen.copyPairInto(LaneScreen.pair((short) this.slotTable[offset + 5 + 1], (short) this.slotTable[offset + 5]) ,yRange);
                LaneScreen.copyPairInto(LaneScreen.pair((short) this.slotTable[offset + 5 + 2], (short) this.slotTable[offset + 5]) ,endIndex);
                zoomStep= ((int) (((long) (14811 + zero.x) << 16) / (long) 0x39db));
            }
            else
            {
                if ( zero.x > 69075)
                {
                    LaneScreen.copyPairInto(LaneScreen.pair((short) this.slotTable[offset + 3], (short) this.slotTable[offset]) ,startIndex);
                    LaneScreen.copyPairInto(LaneScreen.pair((short) this.slotTable[offset + 4], (short) this.slotTable[offset]) ,p0);
                    LaneScreen.copyPairInto(LaneScreen.pair((short) this.slotTable[offset + 5 + 3], (short) this.slotTable[offset + 5]) ,yRange);
                    LaneScreen.copyPairInto(LaneScreen.pair((short) this.slotTable[offset + 5 + 4], (short) this.slotTable[offset + 5]) ,endIndex);
                    zoomStep= ((int) (((long) (zero.x - 69075) << 16) / (long) 0x39db));
                }
                else
                {
                    LaneScreen.copyPairInto(LaneScreen.pair((short) this.slotTable[offset + 2], (short) this.slotTable[offset]) ,startIndex);
                    LaneScreen.copyPairInto(LaneScreen.pair((short) this.slotTable[offset + 3], (short) this.slotTable[offset]) ,p0);
                    LaneScreen.copyPairInto(LaneScreen.pair((short) this.slotTable[offset + 5 + 2], (short) this.slotTable[offset + 5]) ,yRange);
                    LaneScreen.copyPairInto(LaneScreen.pair((short) this.slotTable[offset + 5 + 3], (short) this.slotTable[offset + 5]) ,endIndex);
                    zoomStep= ((int) (((long) zero.x << 16) / (long) 69075));
                }
            }
            int comparison1 = 2 * cursor;
            int offsetZ = zero.z;
            if ( offsetZ < 0) {
                offsetZ = -offsetZ;
            }
            // zoom is the fraction of |z| within its 2.0 step: z = -5.0 gives (5 - 4) / 2 = 0.5.
            int zoom = ((int) (((long) (offsetZ - (comparison1 << 16)) << 16) / (long) 131072));
            int dxIndex = p0[0] - (zoom * (p0[0] - endIndex[0]) >> 16);
            // y interpolates the two rows' y values by zoom and adds 131.
            y_scr = (short) (zoom * (yRange[1] - startIndex[1]) + (startIndex[1] + 0x83 << 16) >> 16);
            int prevDx = startIndex[0] - (zoom * (startIndex[0] - yRange[0]) >> 16);

            // x interpolates each column between the two rows by zoom, blends the two columns by
            // zoomStep, then adds the row shift for y_scr minus 103.
            x_scr = (short) (zoomStep * (dxIndex - prevDx) + (prevDx + this.computeOffset(y_scr) - 0x67 << 16) >> 16);
        }
        else
        {
            // Mode 9 is linear: x = 60 + x * 285 / 83886 and y = 287 - (-z - 1194217) * 209 /
            // 61210, so x 0 maps to 60 and z -1194217 to row 287.
            int shortY  = -zero.z - 1194217;
            x_scr = (short)(60 + ((int)(((long)(zero.x * 0x11d) << 16) / 83886) >> 16));
            y_scr = (short)(287   - ((int)(((long)(shortY      * 0xd1)  << 16) / 61210) >> 16));
        }
        LaneScreen.copyPairInto(LaneScreen.pair( x_scr, y_scr), pair);
        return pair;
    }

    public final void onModeChanged()
    {
        super.onModeChanged();
        // hudPanel is shown only in mode 9 and hud in every other mode.
        this.hudPanel.setVisible(9 == this.currentMode());
        this.hud.setVisible(9 != this.currentMode());
        int i= 0;
        while (i < 10)
        {
            AimController controller = (AimController)this.sprites[i];
            // Replaying the stored inputs recomputes position and frame for the new mode; hidden
            // balls are skipped.
            if ( controller.ball.visible)
            {
                controller.transformPoint(controller.currentInput);
                controller.inverseTransformPoint(controller.lastInput);
            }
            i++;
        }
        Pointer pointer= this.ballPanel;
        // The Pointer is likewise re-fed its start position.
        pointer.handleInput(pointer.startPos);
        pointer.endPos.copyFrom(pointer.endPos);
    }

    public final void draw(RectPacker rectPacker)
    {
        int i;
        if ( 9 != this.currentMode())
        {
            int frame = 0;
            while (frame < 1)
            {
               // Draws the sheet one row at a time for 156 rows, each shifted by computeOffset.
               // Rows outside the vertical span of rowBounds are skipped.
               for (int c = 0; c < 156; c++)
               {
                   int cellY= cellOffsets[frame][1] + c * 1;
                   short y = rowBounds[frame].y;
                   if ( y <= cellY && cellY <= y + this.rowBounds[frame].height)
                   {
                       balls[frame].sheet.onFrame(c, rectPacker, (short)(this.cellOffsets[frame][0] + computeOffset(cellY + 0)), (short)(cellY + 0), (short)0, (short)0, false, false);
                   }
               }
               frame++;
            }

            i= 0;
            while (i < 1)
            {
                SpriteView spriteView= this.effects[i];
                if ( spriteView.visible)
                {
                    DataRecord data = spriteView.image;
                    short rightOffset = this.labelPos[i][1];
                    // The effect's shift comes from its y plus entry 3 of labelPos; ball sprites
                    // below use ballPos the same way.
                    drawSprite(data, rectPacker, rightOffset + labelPos[i][3], this.labelPos[i][0], rightOffset);
                }
                i++;
            }
            i = 0;
            while (i < 10)
            {
                SpriteView spriteView2 = this.ballSprites[i];
                if(spriteView2.visible)
                {
                    DataRecord ballSprite      = spriteView2.image;
                    short ballY                = this.ballPos[i][1];
                    drawSprite(ballSprite, rectPacker, ballY + ballPos[i][3], ballPos[i][0], ballY);

                    // Each shadow is shifted by its own y and drawn only when its ball sprite is
                    // visible.
                    DataRecord  shadowSprite   = this.shadowSprites[i].image;
                    short       shadowY        = this.cellTypes[i][1];
                    drawSprite(shadowSprite, rectPacker, shadowY, this.cellTypes[i][0], shadowY);
                }
                i++;
            }
        }
        // The superclass content is drawn last, over the sheet and sprites, in every mode.
        super.draw(rectPacker);
    }
}
