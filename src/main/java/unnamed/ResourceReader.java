/*
 * Reads a resource stored as numbered chunk files, each opened with getResourceAsStream from a
 * name-based path plus the chunk index, and presents them as one byte stream. The first chunk
 * begins with two big-endian ints, chunk size and total length. position counts bytes consumed in
 * the open chunk; readByte and read move to the next chunk when it reaches chunkSize, and seek
 * reopens a chunk to go backward.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class ResourceReader {
    public byte[] scratch = new byte[4];
    public int chunkIndex;
    public Bundle pathBuilder;
    public InputStream stream;
    public int position;
    public int chunkSize;
    public int chunkLength;
    public int length;

    public ResourceReader(Bundle name) {
        pathBuilder = new Bundle();
        pathBuilder.set(LaneScreen.charString((byte) 47).concat(name).concat(LaneScreen.charString((byte) 46)));
        openChunk(0);
        // A missing first chunk leaves stream null and all sizes zero.
        if (stream != null) {
            // Temporary sizes let the header reads run before the real chunk size is known.
            length = 4096;
            chunkSize = length;
            
            int chunk = readInt();
            int total = readInt();
            
            position += 8;
            
            // A zero chunk size, or one above the total, means one chunk of the whole length:
            // chunk 0 with total 3000 becomes 3000.
            if (chunk == 0 || total < chunk) {
                chunk = total;
            }
            
            chunkSize = chunk;
            length = total;
            chunkLength = chunk;
            
            seek(0);
        }
    }

    public final void seek(int offset) {
        int div;
        int mod;
        
        int len = length;
        int clen = chunkLength;
        
        // An offset past the end clamps to the end of the last chunk: length 10000, chunk 4096 and
        // offset 20000 give chunk 2, offset 1808.
        if (offset >= len) {
            div = (len - 1) / clen;
            mod = (len - (div * clen));
        } else {
            div = offset / clen;
            mod = offset % clen;
        }
        
        // Streams only skip forward, so the open chunk is kept only at or after position, and then
        // just the difference is skipped.
        if (div == chunkIndex && mod >= position) {
            mod -= position;
        } else {
            chunkIndex = div;
            closeStream();
            openChunk(chunkIndex);
        }
        
        int index = 0;
        int read = -1;
        
        try {
            // skip may return less than asked, so it repeats until done or it returns 0.
            while (index < mod && read != 0) {
                read = (int) stream.skip((long) (mod - index));
                
                index += read;
            }
        }
        
        catch (IOException e) {
            e.printStackTrace();
        }
        
        position += index;
    }

    public final byte readByte()
            {
        if (position >= chunkSize)
        {
            closeStream();
            
            chunkIndex++;
            
            openChunk(chunkIndex);
        }
        byte[] arr = scratch;
        
        
        int i = 0;
        try
        {
            do
            {
                i = stream.read(arr, 0, 1);
                
                if (i < 1) {
                    if (i >= 0) {
                        continue;
                    }
                    
                    throw new IOException();
                } else {
                    break;
                }
            } while (true);
        }
        catch (IOException e) {
        }
        ++position;
        return arr[0];
    }

    public final int readInt()
            {
        byte[] arr = scratch;
        read(arr, 0, 4);


        // Big-endian: bytes 00 00 10 00 give 4096.
        return (arr[0] & 0xff) << 24 | (arr[1] & 0xff) << 16 | (arr[2] & 0xff) << 8 | arr[3] & 0xff;
    }

    private void closeStream() {
        try {
            stream.close();
        }

        catch (IOException e) {
            e.printStackTrace();
        }

        stream = null;
    }

    private void openChunk(int index) {
        String str;

        // Every chunk before the last is chunkLength long and the last gets the rest, so length
        // 10000 with chunkLength 4096 gives 4096, 4096 and 1808.
        if (chunkLength > 0) {
            int i = length / chunkLength;

            if (index < i) {
                chunkSize = chunkLength;
            } else {
                chunkSize = (length - (i * chunkLength));
            }
        }

        position = 0;
        
        str = LaneScreen.toJavaString(this.pathBuilder.concat(new Bundle(index)));
        
        InputStream resource = getClass().getResourceAsStream(str);
        if (resource == null) {
            stream = null;
            return;
        }
        
        stream = resource;
    }

    public final int read(byte[] buffer, int offset, int len)
            {
        int i = len;
        int j = offset + len;
        byte[] arr = buffer;

        do {
            int k = chunkSize - position;
            if (k <= 0) {
                closeStream();
                chunkIndex++;
                openChunk(chunkIndex);
                k = chunkSize;
            }
            if (i < k) {
                k = i;
            }
            int toRead = k;
            int s=0;

            try {
                do {
                    // j - i + s is offset plus bytes already copied, so each piece lands after the
                    // last one.
                    s += stream.read(arr, j - i + s, toRead - s);
                    if (s == toRead) {
                        break;
                    }
                    if (s >= 0) {
                        continue;
                    }
                    throw new IOException();
                } while (true);
            }

            catch (IOException e) {
            }
            position += toRead;
            i -= toRead;


        } while (i > 0);
        return len;
    }
}
