/*
 * Score keeping over 13 stages, each allowing up to three hits. applyInput handles one hit: when
 * the stage's selectable keys are all taken it awards points from the ImageData table, tallies on
 * which hit the stage ended, resets hits and advances stage, and it sets a mood code for the
 * result. readFrom and writeTo store stage and hits as shorts and the three tallies as bytes after
 * the superclass data, in the same order.
 */
package unnamed;

public class Bonus extends PlayerBase
{
    public   int[]      counts = new int[3];
    public   int        stage;
    public   int        hits;
    public   int        lastIndex;
    public   ImageData  animation;

    public Bonus()
    {
        super();
        stage = 0;
        lastValue= 1;
        cursorCol = 1;
        animation = (ImageData) ((GameFlow) LaneScreen.context.resources).sceneManager.getSprite((short) 0x11, true).getObject((short) 0x1d);
    }

    public final void readFrom(RecordBuffer buffer)
    {
        super.readFrom(buffer);
        this.stage= (int) buffer.readShort();
        this.hits = (int) buffer.readShort();
        int i= 0;
        while (i < 3)
        {
            this.counts[i] = (int) buffer.readByte();
            i++;
        }
    }

    /**
     * Fixed code for each stage 0-12, passed to LaneScreen.countPins; any other stage gives 0.
     */
    public final short getFrame()
    {
        switch (this.stage)
        {
        case 0:
            return 0x3bf;
        case 1:
            return 0x3ee;
        case 2:
            return 0x3b7;
        case 3:
            return 0x3e5;
        case 4:
            return 0x3e8;
        case 5:
            return 0x1db;
        case 6:
            return 0x3b4;
        case 7:
            return 0x3bd;
        case 8:
            return 0x1f4;
        case 9:
            return 0x1ef;
        case 10:
            return 0x1bb;
        case 11:
            return 0x17f;
        case 12:
            return 0x1bf;
        }
        return 0;
    }

    public final void applyInput(short key, int minSelectedKeys, boolean maxSelectedKeys, boolean acceptInput, boolean loss)
    {
        // mood resets to 0 each hit and changes only when the stage does not end: 1 if input was
        // accepted, 2 for maxSelectedKeys, 10 when minSelectedKeys is 0.
        this.mood = 0;
        // Keys still selectable at this stage: 10 minus LaneScreen.countPins of the stage code.
        int selectableKeys = 10 - LaneScreen.countPins(this.getFrame());
        // lastIndex keeps the hit count from before this hit.
        this.lastIndex = this.hits;
        this.hits++;
        // The stage ends when input is not accepted and minSelectedKeys equals the selectable
        // count. Points use the current stage and hit number before hits is reset, and counts[hits
        // - 1] records the ending hit, e.g. an end on the second hit increments counts[1].
        if (    !acceptInput
                && (selectableKeys - minSelectedKeys) == 0)
        {
            classifyKey(key);
            setCell((short) 11);
            super.addPoints(this.stage, this.frameIndex(this.stage, this.hits));
            switch (this.hits - 1)
            {
            case 0:
                this.counts[0]++;
                break;
            case 1:
                this.counts[1]++;
                break;
            case 2:
                this.counts[2]++;
                break;
            }
            this.hits = 0;
            this.stage++;
            // Ending stage 12 makes stage 13 and sets flagged; otherwise the cursor moves down one
            // row, remembering the previous row in maxRow.
            if ( this.stage == 0xd)
                this.flagged = true;
            else
            {
                this.maxRow = this.cursorRow;
                this.cursorRow++;
            }
        }
        else if (acceptInput)
            this.mood = 1;
        else if (maxSelectedKeys)
            this.mood = 2;
        else
        {
            if (minSelectedKeys == 0)
                this.mood = 10;
        }
        // A third hit without ending the stage also sets flagged; an ended stage has reset hits to
        // 0 and so skips this.
        if ( this.hits == 3)
            this.flagged = true;
    }

    public final void writeTo(RecordBuffer buffer)
    {
        super.writeTo(buffer);
        buffer.writeShort((short)this.stage);
        buffer.writeShort((short)this.hits );
        int i= 0;
        while (i < 3)
        {
            // Each tally goes through buffer.scratch one byte at a time; the cast keeps its low 8
            // bits, which readFrom reads back as a signed byte.
            buffer.scratch[0] = (byte)this.counts[i];
            buffer.write(buffer.scratch, 1);
            i++;
        }
    }

    public final boolean isFinished()
    {
        // True only at exactly two hits in the current stage.
        if ( 2 == this.hits)
            return true;
        return false;
    }

    public final int frameIndex(int target, int hit)
    {
        // Three entries per stage, indexed by hit 1-3: stage 4, hit 2 reads frameData[13]. Stage
        // 12, hit 3 reads index 38, so the table needs at least 39 entries, and hit 0 would read
        // index -1.
        return this.animation.frameData[3 * target + (hit - 1)];
    }
}
