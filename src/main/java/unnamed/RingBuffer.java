/*
 * Keeps ten flags in a ring, with cursor marking the next flag that save sets and head a position
 * moved around the ring. save writes one record, then sets the flag at cursor when state is not 3
 * and advances cursor. commit clears the flag at head, writes the save store and moves cursor to
 * the first clear flag. load and saveFlags read and write the ten flags as single bytes.
 */
package unnamed;

public class RingBuffer {
    
    public byte state = 3;
    
    public boolean[] flags = new boolean[10];
    
    public int cursor;
    
    public byte defaultState;
    
    public int head;

    public RingBuffer() {
        this.defaultState = 3;
        this.cursor = -1;
    }

    public final void reset() {
        for (int i = 0; i < this.flags.length; ++i) {
            this.flags[i] = false;
        }
        this.state = 3;
        this.cursor = 0;
    }

    public final void save(RecordBuffer di) {
        // The record layout is one state byte, then the packed settings int, then savedValue as a
        // short.
        di.scratch[0] = this.state;
        di.write(di.scratch, 1);
        StageController game = ((GameFlow) LaneScreen.context.resources).gameSettings;
        di.writeInt(game.cachedPacked);
        di.writeShort((short)game.savedValue);
        // The flag is set only when state is not 3, but cursor advances either way.
        this.flags[this.cursor] = 3 != this.state;
        ++this.cursor;
    }

    public final void load(RecordBuffer di) {
        for (int i = 0; i < 10; ++i) {
            this.flags[i] = di.readByte() == 1;
        }
        this.updateHead();
    }

    public final void saveFlags(RecordBuffer di) {
        // Writes one byte per flag, 1 or 0, in the same order load reads them.
        for (int i = 0; i < 10; ++i) {
            int n2;
            if (this.flags[i]) {
                n2 = 1;
            }
            else {
                n2 = 0;
            }
            di.scratch[0] = (byte)n2;
            di.write(di.scratch, 1);
        }
    }

    public final void move(boolean b) {
        if (b) {
            // head wraps in both directions; for example, moving back from 0 lands on 9.
            --this.head;
            if (-1 == this.head) {
                this.head = 9;
            }
        }
        else {
            ++this.head;
            if (10 == this.head) {
                this.head = 0;
            }
        }
    }

    public final void commit() {
        this.flags[this.head] = false;
        this.cursor = this.head;
        this.state = this.defaultState;
        ((GameFlow) LaneScreen.context.resources).saveStore.saveBlock();
        this.updateHead();
    }

    private void updateHead() {
        int n;
        // cursor becomes the index of the first clear flag, or 10 when all ten are set.
        for (n = 0; n < 10 && this.flags[n]; ++n) {}
        this.cursor = n;
    }
}
