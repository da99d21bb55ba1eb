/*
 * Binds an AnimationFrames source to a TextLayout decoder and forwards measuring, drawing and
 * per-character calls to it, always with that source.
 */
package unnamed;

public class SampleReader {
    public AnimationFrames source;
    public byte flags;
    public TextLayout decoder;
    public final int readInto(Bundle out, int spacing, int ofs, boolean wrap) {
        return decoder.measureText(source, out, spacing, ofs, wrap);
    }
    /**
     * Measures all of out: passes 0 and the C-string length of out.data, with wrap on.
     */
    public final int readAll(Bundle out) {
        return readInto(out, 0, LaneScreen.stringLength(out.data), true);
    }
    public final int getBytesRead() {
        return decoder.glyphMap[0];
    }
    public final void writeSample(RectPacker out, Bundle src, short length, short top, int left, int right) {
        decoder.drawText(source, out, src, length, top, left, right);
    }
    /**
     * The last argument passed to measureChar is always true.
     */
    public final int skipTo(byte startKey, boolean wait, boolean stopOnEnd) {
        return decoder.measureChar(source, startKey, wait, stopOnEnd, true);
    }
}
