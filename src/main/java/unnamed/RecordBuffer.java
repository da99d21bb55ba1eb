/*
 * Buffers one record-store record in memory, with a four-byte checksum header ahead of the
 * payload. In read mode (type 0) the constructor loads the record and sets valid when the header
 * matches the CRC32 of bytes 4 to dataEnd. In write modes (1 and 2) it allocates size plus 4
 * bytes, and close writes the CRC into the header and stores the record. Reads and writes share
 * one cursor, pos, and integers are big-endian.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordBuffer
{
    public byte[] data;
    public int bufferSize;
    public Bundle recordName;
    public byte type;
    public int pos;
    public boolean valid;
    /**
     * End of the loaded or written bytes; close checksums and stores only up to here.
     */
    public int dataEnd;
    public byte[] scratch;
    public int dirtyEnd;

    public final byte readByte()
    {
        byte val = this.data[this.pos];
        this.pos += 1;
        return val;
    }

    public final int readInt()
    {
        // Big-endian: the bytes 00 00 01 02 give 258.
        int val = ((this.data[this.pos] & 255) << 24) | ((this.data[this.pos + 1] & 255) << 16) | ((this.data[this.pos + 2] & 255) << 8) | (this.data[this.pos + 3] & 255);
        this.pos += 4;
        return val;
    }

    public final void close()
    {
        // Only write modes store anything; a read buffer just drops its data.
        if ((int)this.type != 0)
        {
            // The checksum covers bytes 4 to dataEnd and is written into bytes 0 to 3. Since pos
            // only reaches 4, dataEnd is left as it was.
            long checksum = LaneScreen.crc32(this.data, 4, this.dataEnd - 4);
            this.pos = 0;
            this.writeInt((int) checksum);
            byte[] bytes = this.data;
            Bundle nameBytes = this.recordName;
            LaneScreen.storeRecord(nameBytes, bytes, this.dataEnd, true);
        }
        // The buffer must not be used after close, since data is gone.
        this.data = null;
        this.recordName = null;
    }

    private RecordBuffer(Bundle name, byte mode, int size, boolean parseFlag)
    {
        this.scratch = new byte[4];
        this.type = mode;
        this.dirtyEnd = -1;
        this.recordName = new Bundle(name);
        // Any other mode returns with data null and valid false.
        switch ((int)this.type)
        {
            case 1:
            case 2://Write
                // Four extra bytes hold the checksum, so pos and dataEnd start past them.
                this.bufferSize = size + 4;
                this.data = new byte[this.bufferSize];
                this.pos = 4;
                this.dataEnd = 4;
                this.dirtyEnd = this.pos;
                this.valid = true;
                break;
            case 0://Read
                if (this.dirtyEnd < 0)
                {
                    Bundle nameBytes = this.recordName;
                    int recordSize = 0;

                    try
                    {
                        RecordStore rs = RecordStore.openRecordStore(LaneScreen.toJavaString(nameBytes), true);
                        // Measures the last record, whose ID is the next ID minus one. A store
                        // exception leaves the size at 0, and the store is closed either way.
                        try
                        {
                            recordSize = rs.getRecordSize(rs.getNextRecordID() - 1);
                        }
                        finally
                        {
                            rs.closeRecordStore();
                        }
                    }
                    catch (RecordStoreException e)
                    {}

                    this.dirtyEnd = recordSize;
                }
                this.bufferSize = this.dirtyEnd;
                this.data = new byte[this.bufferSize];
                // The array sized from the probe is replaced by the array storeRecord returns, and
                // all sizes are then taken from that array.
                this.data = LaneScreen.storeRecord(this.recordName, null, 0, false);
                // size doubles as a flag: -1 means no record data came back.
                size = -1;
                if (this.data != null)
                {
                    size = this.bufferSize = this.data.length;
                    this.dirtyEnd = this.bufferSize;
                    this.dataEnd = size;
                    this.pos = 4;
                }

                if (size == -1)
                {
                    this.valid = false;
                    return;
                }
                // pos is left at 4, ready for the first payload read.
                int checksum = (int) LaneScreen.crc32(this.data, 4, this.dataEnd - 4);
                this.pos = 0;
                int storedChecksum = this.readInt();
                this.pos = 4;
                this.valid = checksum == storedChecksum;
                return;

            default:
                return;
        }
    }

    /**
     * The array never grows, so writing past bufferSize throws from arraycopy.
     */
    public final int write(byte[] bytes, int count)
    {
        System.arraycopy(bytes, 0, this.data, this.pos, count);
        this.pos += count;
        if (this.pos > this.dataEnd)
        {
            this.dataEnd = this.pos;
            this.dirtyEnd = this.pos;
        }
        return count;
    }

    public final void skip(int n)
    {
        // The 4s cancel out, so this is pos += n; a negative n moves back.
        this.pos = 4 + (this.pos - 4 + n);
    }

    public final short readShort()
    {
        short val = (short) (((this.data[this.pos] & 255) << 8) + (this.data[this.pos + 1] & 255));
        this.pos += 2;
        return val;
    }

    public final void writeShort(short val)
    {
        // 0x1234 is written as 0x12, then 0x34.
        this.scratch[0] = (byte) (255 & val >> 8);
        this.scratch[1] = (byte) (255 & val);
        this.write(this.scratch, 2);
    }

    public final void writeInt(int val)
    {
        this.scratch[0] = (byte) (255 & val >> 24);
        this.scratch[1] = (byte) (255 & val >> 16);
        this.scratch[2] = (byte) (255 & val >> 8);
        this.scratch[3] = (byte) (255 & val);
        this.write(this.scratch, 4);
    }

    public RecordBuffer(Bundle name, byte mode)
    {
        // The default payload size is 1024 bytes.
        this(name, mode, 1024);
    }

    public RecordBuffer(Bundle name, byte mode, int size)
    {
        this(name, mode, size, true);
    }
}
