/*
 * Sprite view that shows one frame of an AnimationFrames sheet and sizes itself to that frame.
 * Attribute 7 drives the frame index as a value shifted left by 16. readFrom loads the sheet and
 * the start frame and then calls setFrame, which wraps the index and resizes; draw hands the frame
 * and both flags to the sheet.
 */
package unnamed;

public class BallPanel extends SpriteView
{
    public ActionCallback sheet;
    public int frame;
    public int[] tmpDelta = LaneScreen.newIntArray(1);

    public final void setFrame(int index)
    {
        ActionCallback frames = this.sheet;
        if (frames != null)
        {
            // Wraps the index by the frame count, which is the array length divided by 8; with 3
            // frames, index 7 gives frame 1. A negative index stays negative, since Java's % keeps
            // the sign.
            this.frame = index % (((AnimationFrames) frames).frameData.length >> 3);

            int newWidth = ((AnimationFrames) frames).frameData[(this.frame << 3) + 6];
            int newHeight = ((AnimationFrames) frames).frameData[(this.frame << 3) + 7];
            // When pressed, the current width is kept; when hovered, the current height is kept.
            // Only the other dimension follows the frame.
            if (this.pressed)
            {
                newWidth = this.width;
            }

            if (this.hovered)
            {
                newHeight = this.height;
            }

            setSize((short) newWidth, (short) newHeight);
        }
    }

    public final void draw(RectPacker surface)
    {
        if (this.sheet != null)
        {
            this.sheet.onFrame(
                this.frame, surface, this.x, this.y,
                this.width, this.height,
                this.pressed, this.hovered);
        }
    }

    public final void readFrom(ObjectReader decoder)
    {
        this.image = null;
        super.readFrom(decoder);
        this.sheet = (ActionCallback) decoder.readObject((short) -55, true, false);
        this.frame = decoder.readInt();
        setFrame(this.frame);
    }

    public final void applyAttribute(int attributeId, boolean forSending, PointTween pt)
    {
        if (attributeId != 7)
        {
            super.applyAttribute(attributeId, forSending, pt);
            return;
        }

        // When sending, the frame comes from values[0], plus values[4] if doubled is nonzero, with
        // the low 16 bits dropped; 0x30000 selects frame 3 before wrapping.
        if (forSending)
        {
            int[] delta = this.tmpDelta;
            for (int loop = 0; loop < 1; loop++)
            {
                delta[loop] = pt.values[loop];

                if (pt.doubled != 0)
                {
                    delta[loop] += pt.values[4 + loop];
                }

            }
            setFrame(delta[0] >> 16);
        }
        else
        {
            // Otherwise the current frame is written back into values[4] in the same shifted form,
            // so frame 2 becomes 0x20000.
            int fixedFrame = this.frame << 16;
            int[] increments = LaneScreen.newIntArray(1);
            increments[0] = fixedFrame;
            for (int loop = 0; loop < 1; loop++)
            {
                pt.values[4 + loop] = increments[loop];
            }
        }
    }
}
