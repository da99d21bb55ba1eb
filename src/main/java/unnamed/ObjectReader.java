/*
 * Rebuilds a table of objects from a tagged binary stream held by a ResourceTable. resolve
 * positions the table's shared ResourceReader at this reader's slot, reads a header, then reads
 * objectCount top-level objects into objects. Each readObject call decodes a new value by type
 * code, returns null, or follows a back-reference into the parents' tables or into localObjects,
 * which collects every value decoded during the load. Nested types read their own fields by
 * calling back into readObject and the read helpers, so every read must follow stream order while
 * reader is set.
 */
package unnamed;

import java.util.Vector;

public class ObjectReader
{
	public Object[] objects;

	public int objectCount;

	public ResourceTable source;

	public ResourceReader reader;

	public int localCount;

	/**
	 * Earlier-loaded readers whose objects are reachable by back-reference, searched in array
	 * order.
	 */
	public ObjectReader[] parents;

	public int parentCount;

	/**
	 * Load progress: 1 needs a seek to slot, 2 and 3 follow the flag byte, 4 reads objects, 6 is
	 * finished.
	 */
	public byte state = 0;

	public int cursor;

	public short slot;

	public Object[] localObjects;

	public int nextRef;

	public int localIndex;

	public final Object getObject(int i)
	{
		// Passing -1 returns objects in load order, one per call, from index 0 after resolve.
		if (i == -1) {
			i = nextRef++;
		}
		return objects[i];
	}

	public final Object readObject(short typeHint, boolean readType, boolean selfRef)
	{
		Object result;

		// Tag 0 starts a new value, tag 1 is null, and any larger tag t refers to an existing
		// object with index t - 2.
		short tag = readCompressedShort();

		labelA: switch (tag) {
		case 0: {
			int code = typeHint;
			// When readType is false, the caller's typeHint fixes the type, as the nested reads
			// below do for fixed-layout fields.
			if (readType) {
				code = readCompressedShort();
			}

			// The local slot is claimed before any nested values are decoded, so indices follow
			// the order in which values begin in the stream. It is filled only afterwards, so a
			// reference back to this value from inside its own data finds null.
			int slot = localIndex++;
			Object[] arr = localObjects;

			Object value = null;

			switch (code) {
			case -4: {
				int shortVal = readCompressedShort();
				value = new Short((short)shortVal);
				break;
			}

			case -6: {
				int intVal = reader.readInt();
				value = new Integer(intVal);
				break;
			}

			case -2: {
				byte b = reader.readByte();
				value = new Boolean(b != 0);
				break;
			}

			case -3:{
					byte byteVal = reader.readByte();
					value = new Byte(byteVal);
					break;
				}

			case 9: {
				ImageData imgData = new ImageData();

				int nPixels = readInt();
				imgData.frameCount = nPixels;

				// Each pixel is four bytes in alpha, red, green, blue order packed into one int;
				// bytes 0xFF, 0x10, 0x20, 0x30 give 0xFF102030.
				byte[] buffer = new byte[nPixels * 4];
				reader.read(buffer, 0, buffer.length);
				int[] pixels = new int[nPixels];

				int bi = 0;
				for (int i = 0; i < nPixels; i++) {
					int a = (buffer[bi++] & 255) << 24;
					int r = (buffer[bi++] & 255) << 16;
					int g = (buffer[bi++] & 255) << 8;
					int b = buffer[bi++] & 255;

					pixels[i] = a | r | g | b;
				}

				imgData.frameData = pixels;
				value = imgData;
				break;
			}

			case 5: {
				// The stored count is in records of eight shorts, so a count of 3 reads 24
				// compressed shorts.
				int nShorts = readShort() * 8;

				short[] data = readShorts(nShorts);
				value = data;
				break;
			}

			case 11: {
				SaveState state = new SaveState();
				state.load(this);
				value = state;
				break;
			}

			case 6: {
				ImageHolder s = new ImageHolder();
				s.readFrom(this);
				value = s;
				break;
			}

			case 12: {
				short[] arr2 = new short[2];

				arr2[0] = readShort();
				arr2[1] = readShort();

				value = (Object)arr2;
				break;
			}

			case 13: {
				short[] arr3 = new short[3];

				arr3[0] = (short)(readByte() & 255);
				arr3[1] = (short)(readByte() & 255);
				arr3[2] = (short)(readByte() & 255);

				value = (Object)arr3;
				break;
			}

			case 14: {
				SampleReader sr = new SampleReader();

				TextLayout tf = (TextLayout)readObject((short)15, false, false);

				sr.decoder = tf;
				sr.source = (AnimationFrames)readObject((short)4, true, false);
				sr.flags = readByte();

				// The frames decoded for the source are replaced by the layout's kerning array,
				// whose eight-short records carry a code in the low byte of the eighth entry.
				sr.source.frameData = sr.decoder.kerning;

				short[] frames = sr.source.frameData;

				int nGlyphs = sr.source.frameData.length >> 3;

				TextLayout cf = sr.decoder;
				// glyphMap keeps the value read as bottom at 0, the first code at 1 and the code
				// range at 2. From index 3 on it holds each code's record index, or -1 where there
				// is none, and it is built only while entry 2 is 0. For codes 65, 66 and 68 in the
				// first, second and last records, entries 3, 4 and 6 become 0, 1 and 2, entry 5
				// stays -1, and entries 1 and 2 become 65 and 4.
				if (cf.glyphMap[2] == 0) {
					int minCp = frames[7] & 255;
					int maxCp = frames[((nGlyphs - 1) << 3) + 7] & 255;

					short[] cmap = cf.glyphMap;

					for (int i = minCp; i <= maxCp; i++) {
						int slot2 = i - minCp + 3;
						cmap[slot2] = -1;
					}
					for (int i = 0; i < nGlyphs; i++) {
						int cp = frames[(i << 3) + 7] & 255;
						int slot3 = cp - minCp + 3;
						cmap[slot3] = (short)i;
					}

					cmap[1] = (short)minCp;
					cmap[2] = (short)((maxCp - minCp) + 1);
				}

				value = sr;
				break;
			}

			case 4: {
				AnimationFrames a = new AnimationFrames();

				a.frameData = (short[])readObject((short)5, false, false);
				a.drawer = (DataRecord)readObject((short)-21, true, false);

				value = a;
				break;
			}

			case 7: {
				int count = readShort();
				// Three bytes per counted entry plus four more are read as one array.
				byte[] data = readBytes((count * 3) + 4);

				value = data;
				break;
			}

			case 2: {
				ColorBox rt = new ColorBox();

				rt.readFrom(this);
				value = rt;
				break;
			}

			case 10: {
				MidiMediaType mt = new MidiMediaType();

				int streamLength = readInt();
				byte[] streamData = readBytes(streamLength);

				mt.data = streamData;
				value = (Object)mt;
				break;
			}

			case 25: {
				int pathCount = readShort();
				short[] paths = readShorts(pathCount);

				value = paths;
				break;
			}

			case 15: {
				TextLayout tf = new TextLayout();

				tf.kerning = (short[])readObject((short)5, false, false);
				int nEntries = readInt();
				tf.glyphMap = new short[nEntries];

				short bottom = readShort();
				tf.glyphMap[0] = bottom;

				value = (Object)tf;
				break;
			}

			case 24: {
				ToneGenerator instr = new ToneGenerator();

				instr.load(this);
				value = instr;
				break;
			}

			case 19: {
				SelectionGroup ag = new SelectionGroup();

				ag.readFrom(this);
				value = (Object)ag;
				break;
			}

			case 17: {
				SpriteView sv = new SpriteView();

				sv.readFrom(this);
				value = (Object)sv;
				break;
			}

			case 22: {
				MultiTapInput mt = new MultiTapInput();

				mt.readFrom(this);
				value = (Object)mt;
				break;
			}

			case 1: {
				Group gr = new Group();

				gr.readFrom(this);
				value = gr;
				break;
			}

			case 21: {
				ScrollList sm = new ScrollList();

				sm.readFrom(this);
				value = sm;
				break;
			}

			case 16: {
				Bundle b = new Bundle();

				short length = readShort();
				b.data = null;

				b.data = readBytes(length);
				value = b;
				break;
			}

			case 23: {
				Timeline tl = new Timeline();

				tl.position = readInt();
				tl.paused = readBoolean();
				tl.scale = reader.readInt();

				Vector v = tl.children;
				int nViews = readInt();

				v.removeAllElements();
				v.ensureCapacity(nViews);

				for (int i = 0; i < nViews; i++) {
					// Each child's type code is read from the stream rather than fixed by the
					// hint.
					Drawable view = (Drawable)readObject((short)-1, true, false);
					v.addElement(view);
				}

				tl.dirtyChildren = false;

				value = tl;
				break;
			}

			case 8: {
				int size = readInt();
				byte[] data = readBytes(size);

				value = (Object)data;
				break;
			}

			case 3: {
				BallPanel bp = new BallPanel();

				bp.readFrom(this);
				value = bp;
				break;
			}

			case 18: {
				Label l = new Label();

				l.readFrom(this);
				value = l;
				break;
			}

			case 20: {
				Entity e = new Entity();

				e.readFrom(this);
				value = e;
				break;
			}

			// Unknown type codes yield null but still use up a local slot, and no payload bytes
			// are skipped.
			default:
				value = null;
			}

			arr[slot] = value;
			result = value;
			break;
		}

		case 1: {
			result = null;
			break;
		}

		default: {
			// With parents holding 3 and 5 objects, tag 9 gives index 7, which passes the first
			// parent, drops to 4 and returns the second parent's objects[4]; null parents are
			// skipped without reducing the index.
			short index = (short)(tag - 2);

			for (int j = 0; j < parentCount; j++) {
				ObjectReader p = parents[j];

				if (p != null) {
					if (index < p.objectCount) {
						result = p.objects[index];
						break labelA;
					}
					index = (short)(index - p.objectCount);
				}
			}

			// Indices beyond all parents fall into localObjects; at or past localCount the result
			// is null.
			if (index < localCount) {
				result = localObjects[index];
			}
			else {
				result = null;
			}
		}
		}

		return result;
	}

	public final boolean readBoolean()
	{
		byte b = reader.readByte();
		boolean val = b != 0;

		return val;
	}

	/**
	 * Each byte carries a continue flag in bit 0 and seven value bits above it, low group first,
	 * with the sign taken from the last byte's top bit. For example, 0x06 reads as 3, 0xFE as -1,
	 * and 0x03, 0x04 as 1 + 2 * 128 = 257. At most three bytes are read, and the result is cut to
	 * 16 bits.
	 */
	private short readCompressedShort()
	{
		byte b = reader.readByte();

		int value = b >> 1;

		if ((b & 1) != 0) {
			b = reader.readByte();
			value = (value & 127) | (b << 6 & -128);

			if ((b & 1) != 0) {
				b = reader.readByte();
				value = (value & 16383) | (b << 13 & -16384);
			}
		}

		return (short)value;
	}

	public final byte readByte()
	{
		return reader.readByte();
	}

	public final short readShort()
	{
		// Shorts in this format always use the compressed encoding, while readInt reads the
		// underlying reader's int directly.
		return readCompressedShort();
	}

	public final int readInt()
	{
		int i = reader.readInt();
		return i;
	}

	private byte[] readBytes(int nBytes)
	{
		ResourceReader r = reader;

		byte[] buffer = new byte[nBytes];
		r.read(buffer, 0, nBytes);

		return buffer;
	}

	private short[] readShorts(int count)
	{
		short[] result = new short[count];

		for (int i = 0; i < count; i++) {
			short value = readCompressedShort();
			result[i] = value;
		}

		return result;
	}

	public final void resolve()
	{
		ResourceTable src = source;

		src.load();
		ResourceReader r = src.stream;

		// The flag byte after the seek picks the path: nonzero gives state 2, which this method
		// leaves without reading more, and zero gives state 3 and the header.
		if (state == 1) {
			r.seek(src.offsets[slot]);
		}
		reader = r;

		if (state == 1) {
			byte check = reader.readByte();
			state = (check != 0) ? (byte)2 : (byte)3;
		}

		int h = 0;
		if (state == 3) {
			h = reader.readInt();
			// The header opens with a count of compressed shorts that are read and discarded,
			// followed by objectCount and localCount.
			for (int i = 0; i < h; i++) {
				readCompressedShort();
			}

			objectCount = reader.readInt();
			h = objectCount;
			objects = new Object[h];

			localCount = reader.readInt();
			localObjects = new Object[localCount];

			localIndex = 0;
			cursor = 0;
			state = 4;
		}

		if (state == 4) {
			// h holds objectCount only when the header was read in this same call.
			while (cursor < h) {
				Object obj = readObject((short)0, true, true);
				objects[cursor] = obj;
				cursor++;
			}

			nextRef = 0;
			// Local values are released once all top-level objects are read.
			localObjects = null;
			state = 6;
		}

		// The stream is detached again, so the read helpers work only while resolve is running.
		reader = null;
	}
}
