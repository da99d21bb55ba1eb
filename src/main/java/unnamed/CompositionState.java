/*
 * Records each throw of a ten-frame game in cells: -1 for an empty cell, pin counts for ordinary
 * throws, 10 for a strike, 11 for a spare and 12 when the cancel flag is given. applyInput works
 * at cursorRow (frame) and cursorCol (throw): it writes the throw, sets mood and moves to the next
 * throw or, through advance, to the next frame. tryMerge scores frames in order from totalCount,
 * scoring a frame only when the throws its bonus needs are present. writeTo appends three shorts
 * and a byte, and readFrom skips them.
 */
package unnamed;

/**
 * Ten-frame scoring state with strikes (10), spares (11) and marked throws (12).
 * Bit flags for specially marked throws are kept in cells[MARK_INDEX].
 */
public class CompositionState extends PlayerBase {
    public CompositionState() {
        cells[MARK_INDEX] = 0;
    }

    /**
     * Skipping these keeps the stream aligned with what writeTo appends.
     */
    public final void readFrom(RecordBuffer buffer) {
        super.readFrom(buffer);

        buffer.readShort();
        buffer.readShort();
        buffer.readShort();
        buffer.readByte();
    }

    public final int slotIndex(int slot) {
        int index = super.slotIndex(slot);

        // Frame 9 uses the cell one past the base class's index.
        if (slot == 9) index += 1;

        return index;
    }

    public final void applyInput(short value, int delta, boolean release, boolean cancel, boolean empty) {
        // mood is cleared on every call, so it reflects only this input; release at the end
        // overrides it.
        mood = (byte) 0;

        if (0 == cursorCol) {

            int p = cancel ? 12 : (delta != 10 ? delta : 10);
            if (cancel) {
                counter = 0;
                mood = (byte) 1;
            } else if (delta == 10) {
                advanceTurn();
            } else {
                if (empty) {
                    mood = (byte) 11;
                    // Sets mark bit (row << 1) + col. For example, row 3, col 0 sets bit 6, which
                    // isBlocked(3, 0) reads back.
                    cells[MARK_INDEX] |= 1 << (cursorRow << 1) + cursorCol;
                } else if (delta == 0)
                    mood = (byte) 10;
                counter = 0;
            }
            setCell(p);

            // a strike ends the frame, except in the last one
            if (delta != 10 || cursorRow == 9) {
                lastValue = (byte) cursorCol;
                cursorCol += 1;

                // This first throw completes a pending bonus when the previous frame was a spare
                // or the two frames before were strikes, so the oldest unscored frame may now
                // score.
                if (cursorRow > 0 && ((getCell(cursorRow - 1, 1) == 11) || (cursorRow > 1 && (getCell(cursorRow - 1, 0) == 10) && (getCell(cursorRow - 2, 0) == 10))))
                    tryMerge();
            } else {
                advance();
            }
        } else if (1 == cursorCol) {
            // True when the two throws of this frame make 10 pins, for example 7 followed by delta
            // 3.
            boolean flag1 = resolveValue(cursorRow, 0) + delta == 10;
            int i1 = delta;

            // In the last frame, a strike or spare earns a third throw (cursorCol 2). Otherwise
            // flagged is set and the frame is scored.
            if (cursorRow == 9) {
                if (cancel) {
                    counter = 0;
                    mood = (byte) 1;
                    setCell(12);
                    if (getCell(cursorRow, 0) == 10) {
                        lastValue = (byte) cursorCol;
                        cursorCol += 1;

                        if (getCell(cursorRow - 1, 0) == 10)
                            tryMerge();
                    } else {
                        flagged = true;
                        tryMerge();
                    }
                } else if (getCell(cursorRow, 0) == 10) {
                    if (delta == 10) {
                        advanceTurn();
                        i1 = 10;
                    } else {
                        counter = 0;
                    }
                    setCell(i1);
                    lastValue = (byte) cursorCol;
                    cursorCol += 1;

                    if (getCell(cursorRow - 1, 0) == 10)
                        tryMerge();
                } else if (flag1) {
                    classifyKey(value);
                    setCell(11);
                    lastValue = (byte) cursorCol;
                    cursorCol += 1;

                    if (getCell(cursorRow - 1, 0) == 10)
                        tryMerge();
                } else {
                    if (empty && getCell(cursorRow, 0) == 10) {
                        mood = (byte) 11;
                    } else if (delta == 0)
                        mood = (byte) 10;
                    counter = 0;
                    setCell(delta);
                    flagged = true;
                    tryMerge();
                }
            } else {
                // In frames 0 to 8 the second throw always ends the frame.
                int i2 = delta;
                if (cancel) {
                    mood = (byte) 1;
                    i2 = 12;
                } else if (flag1) {
                    classifyKey(value);
                    i2 = 11;
                } else if (delta == 0)
                    mood = (byte) 10;
                setCell(i2);
                advance();
            }
        } else if (2 == cursorCol) {
            int j1 = delta;
            int value2 = getCell(cursorRow, 1);

            if (cancel) {
                counter = 0;
                mood = (byte) 1;
                j1 = 12;
            } else if ((value2 == 10 || value2 == 11) && delta == 10) {
                advanceTurn();
                j1 = 10;
            } else if( ( value2 != 11 && value2 != 10 ) && ( ( resolveValue( cursorRow, 1 ) + delta ) == 10 ) )
            {
                classifyKey( value );
                j1 = 11;
            }
            else if ( j1 == 0 )
            {
                mood = (byte) 10;
            }

            setCell( j1 );
            // The third throw always ends the game's input and scores the last frame.
            flagged = true;

            tryMerge();
        }

        if (release) {
            mood = (byte) 2;
            counter = 0;
        }
    }

    public final boolean isFinished() {
        return false;
    }

    /**
     * Tests bit (slot << 1) + numMatches of the mark cell, which applyInput sets.
     */
    public final boolean isBlocked(int slot, int numMatches) {
        return ((cells[MARK_INDEX] & (1 << (slot << 1) + numMatches)) != 0);
    }

    /**
     * Adds the score of the next unscored frame once its bonus throws are known, and
     * continues with the following frame after a strike or spare.
     */
    private void tryMerge()
    {
        // totalCount is the next frame to score. Cells not yet thrown read -1, which leaves s1 at
        // -1 so the frame waits for a later call.
        int value1 = getCell(totalCount, 0);
        int value2 = getCell(totalCount, 1);
        int mask1 = resolveValue(totalCount, 0);
        int mask2 = resolveValue(totalCount, 1);
        int s1 = -1;
        boolean flag1 = (value1 == 10 || value2 == 11);

        boolean flag = false;

        // The last frame scores only from its own throws: two for an open frame, three after a
        // strike or spare.
        if (( totalCount == 9) && ((flag1 == false && value2 != -1) || (flag1 && resolveValue(totalCount, 2) != -1) ))
        {
            s1 = mask1 + mask2;

            if (flag1)
                s1 += resolveValue(totalCount, 2);
        } else if( flag1 ) {
            int bonus = -1;

            // A strike's bonus is the next two throws. If the next frame is also a strike, its
            // second cell is empty, so the bonus comes from the frame after. For row 8 the next
            // frame is the last one, which holds both throws. For example, X, X, 7 gives frame 0 a
            // score of 10 + 10 + 7 = 27.
            if (value1 == 10) {
                int row = totalCount;
                int next = resolveValue(row + 1, 0);
                int after;
                if (next == 10 && row < 8) {
                    after = resolveValue(row + 2, 0);
                } else {
                    after = resolveValue(row + 1, 1);
                }
                if (next != -1 && after != -1) {
                    bonus = next + after;
                }
            } else {
                // A spare's bonus is the next frame's first throw.
                bonus = resolveValue(totalCount + 1, 0);
            }
            if (bonus >= 0) {
                s1 = bonus + 10;
                flag = true;
            }
        }else if (value2 != -1)
            s1 = mask1 + mask2;
        if (s1 >= 0) {
            super.addPoints( totalCount, s1);
            totalCount += 1;

            // After a strike or spare is scored, the next frame is tried at once. In the X, X, 7
            // case frame 1 then waits for its second bonus throw.
            if (flag)
                tryMerge();
        }
    }

    public final void writeTo( RecordBuffer buffer )
    {
        super.writeTo( buffer );

        // These -1 values fill the shorts and byte that readFrom skips.
        buffer.writeShort( (short)-1 );
        buffer.writeShort( (short)-1 );
        buffer.writeShort( (short)-1 );
        buffer.scratch[0] = (byte)-1;
        buffer.write( buffer.scratch, 1 );
    }

    private final void advance()
    {
        // Records the finished frame as maxRow, then lets tryMerge score any frame that is now
        // complete.
        maxRow = cursorRow;
        cursorRow += 1;
        lastValue = (byte) cursorCol;
        cursorCol = 0;

        tryMerge();
    }

    /**
     * The single cell that holds every frame's mark bits, two bits per frame.
     */
    private static final int MARK_INDEX = 31;
}
