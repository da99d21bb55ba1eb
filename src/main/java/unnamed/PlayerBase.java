/*
 * Holds one player's score sheet as 13 rows of three int cells, plus a cursor, running points and
 * counters, and stores all of it in a RecordBuffer. readFrom and writeTo walk the same fields in
 * the same order, with a fixed width for each field. Subclasses apply input and decide when play
 * is finished. The helpers here write the capped running total into a row's last column and
 * resolve the special cell codes 10, 11 and 12. advanceTurn and classifyKey set mood, which
 * StageController later maps to a mixer state.
 */
package unnamed;

public abstract class PlayerBase {

    public int[] cells;
    public int cursorRow;
    public int cursorCol;
    public int totalCount;
    public int lastValue;
    public boolean flagged;
    public int maxRow;
    public int totalPoints;
    public int mood;
    public int counter;

    public PlayerBase() {
        // 39 cells are 13 rows of 3 columns, indexed row * 3 + col, and -1 marks a cell not yet
        // set.
        this.cells = new int[39];
        this.mood = 0;
        for (int i = 0; i < 39; i++) {
            this.cells[i] = -1;
        }
    }

    public abstract void applyInput(short keyMask, int source, boolean horizontal, boolean increment, boolean primary);

    public abstract boolean isFinished();

    public void readFrom(RecordBuffer buf) {
        // Row 10's first cell is a full int, while every other row's first cell is a single byte;
        // column 1 is always a byte and column 2 always an int.
        for (int i = 0; i < 13; i++) {
            int j = i * 3;
            if (10 == i) {
                this.cells[j + 0] = buf.readInt();
            } else {
                this.cells[j + 0] = buf.readByte();
            }
            this.cells[j + 1] = buf.readByte();
            this.cells[j + 2] = buf.readInt();
        }
        this.totalPoints = buf.readInt();

        this.cursorRow = buf.readShort();
        this.maxRow = buf.readShort();
        this.cursorCol = buf.readByte();
        this.lastValue = buf.readByte();
        this.totalCount = buf.readShort();
        this.flagged = 0 != buf.readByte();
        this.counter = buf.readByte();
    }

    public void writeTo(RecordBuffer buf) {
        for (int i = 0; i < 13; i++) {
            int j = i * 3;
            if (10 == i) {
                buf.writeInt(this.cells[j + 0]);
            } else {
                // The byte cast keeps only the low 8 bits, so these cells must fit in a byte to
                // survive a writeTo followed by readFrom.
                buf.scratch[0] = (byte) this.cells[j + 0];
                buf.write(buf.scratch, 1);
            }
            buf.scratch[0] = (byte) this.cells[j + 1];
            buf.write(buf.scratch, 1);
            buf.writeInt(this.cells[j + 2]);
        }
        buf.writeInt(this.totalPoints);

        // The short casts mean cursorRow, maxRow and totalCount must fit in 16 bits to round-trip.
        buf.writeShort((short) this.cursorRow);
        buf.writeShort((short) this.maxRow);
        buf.scratch[0] = (byte) this.cursorCol;
        buf.write(buf.scratch, 1);
        buf.scratch[0] = (byte) this.lastValue;
        buf.write(buf.scratch, 1);
        buf.writeShort((short) this.totalCount);
        buf.scratch[0] = (byte) (this.flagged ? 1 : 0);
        buf.write(buf.scratch, 1);
        buf.scratch[0] = (byte) this.counter;
        buf.write(buf.scratch, 1);
    }

    /**
     * The default never blocks; subclasses may override it.
     */
    public boolean isBlocked(int from, int to) {
        return false;
    }

    public final int getCell(int row, int col) {
        return this.cells[indexOf(row, col)];
    }

    public int indexOf(int row, int col) {
        return row * 3 + col;
    }

    /**
     * Writes at the current cursor, so cursorRow and cursorCol must be set before the call.
     */
    public final void setCell(int val) {
        this.cells[indexOf(this.cursorRow, this.cursorCol)] = val;
    }

    // Adds to the running total, capped at 99999, and stores it in the row's last column
    public final void addPoints(int source, int points) {
        this.totalPoints = this.totalPoints + points;
        // For example, a total of 99990 plus 30 points stores 99999, not 100020.
        if (this.totalPoints > 99999) {
            this.totalPoints = 99999;
        }
        // slotIndex gives the column-2 cell of the row, so source 4 writes index 14.
        this.cells[slotIndex(source)] = this.totalPoints;
    }

    public int slotIndex(int slot) {
        return slot * 3 + 2;
    }

    public final void advanceTurn() {
        // Mood becomes 3 on most calls and 4 on every third: counter values 1 and 2 give 3, and 3
        // gives 4.
        this.counter++;
        this.mood = 3;
        if (this.counter % 3 == 0) {
            this.mood = 4;
        }
    }

    // 12 counts as zero, 10 as ten, 11 as what is left of ten after the previous column
    public final int resolveValue(int row, int col) {
        int v = getCell(row, col);
        if (v == 12) {
            return 0;
        }
        if (v == 10) {
            return 10;
        }
        if (v == 11) {
            // Needs col > 0 whenever a cell holds 11. If the previous column holds 7, this returns
            // 3; a previous 11 recurses further left.
            return 10 - resolveValue(row, col - 1);
        }
        return v;
    }

    public final void classifyKey(short keyMask) {
        // Mood 5 marks a mask that is not a split; split masks map to 6 to 9.
        this.mood = 5;
        // Only masks that LaneScreen.isSplit accepts can change mood away from 5.
        if (LaneScreen.isSplit(keyMask)) {
            if (keyMask == 447) {
                this.mood = 9;
            } else if (keyMask == 443 || keyMask == 445) {
                this.mood = 7;
            } else if (keyMask == 383 || keyMask == 703) {
                this.mood = 8;
            } else {
                this.mood = 6;
            }
        }
    }
}
