/*
 * Holds image data taken from a DataRecord and keeps that record in savedState. load reads the
 * record, then a raw byte array, takes width and height from the record and applies the bytes.
 * parse applies new bytes to the data of the record stored by load, so it needs load to have run
 * first. pendingBytes is cleared after each apply.
 */
package unnamed;

public class SaveState extends ImageHolder {
    public DataRecord savedState;
    
    public final void parse(byte[] bytes) {
        this.applyData(this.savedState.data, bytes);
        this.pendingBytes = null;
    }

    public final void load(ObjectReader reader) {
        // The record is read before the byte array; the two readObject calls must stay in this
        // order.
        DataRecord record = (DataRecord)reader.readObject(((short)-21), true, false);
        this.width = record.width;
        this.height = record.height;
        byte[] bytes = (byte[])reader.readObject(((short)7), false, false);
        this.applyData(record.data, bytes);
        this.pendingBytes = null;
        this.savedState = record;
    }
}
