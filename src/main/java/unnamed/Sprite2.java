/*
 * Combines fixed-point geometry with a lazily loaded table of typed resources. The geometry
 * methods work on 16.16 values (a sphere-to-box distance test, scaled offsets), a four-component
 * product and a 3x4 affine transform whose entries reuse fields that also serve the loader. A root
 * built with type 5 holds 51 slots; loadChild fetches each entry from its stream, loads the
 * entries a composite depends on first, then queues the entry or calls load. load moves stateFlag
 * from 1 through 2 or 3, 4 and 6, reading values with readValue, whose references resolve through
 * dependency tables before local temporaries.
 */
package unnamed;

import java.util.Vector;

public class Sprite2 {
    public int offsetC;
    /**
     * Squared radius in 16.16, compared with isWithin's distance; computeTransform also reads it
     * as the third row's translation.
     */
    public int radiusSq;
    /**
     * After load, the number of entries in values; readValue uses it to step over a dependency's
     * table.
     */
    public int matrixAX;
    /**
     * During load, the index of the next value to read; on a type-5 root, -1 or the variant number
     * loadChild uses for slots 15 and 16.
     */
    public int matrixBY;
    /**
     * Also the sequential cursor for readSlot, reset to 0 by load and loadChild.
     */
    public int matrixCZ;

    public int matrixCX;
    /**
     * During readValue, the next free tempValues index.
     */
    public int offsetA;
    public int matrixAZ;
    /**
     * Counts childList entries for addChild and resetDirty, and dependency slots for readValue;
     * computeTransform also uses it as a matrix entry.
     */
    public int childCount;

    public int matrixCY;
    public int matrixAY;
    public int matrixBZ;
    public Point position;

    public Progress ownerRef;
    public Progress layerRef;
    public Sprite2[] childList;
    public Engine sourceSprite;

    public short scriptKind;
    /**
     * Load state: 0 unloaded, 1 queued or about to load, 2 or 3 after the header flag, 4 reading
     * values, 6 loaded.
     */
    public byte stateFlag;
    /**
     * On a root, the resource opened by type 5; on a loading entry, the reader that load sets and
     * clears.
     */
    public Engine stream;
    public Object[] values;

    /**
     * On a root, the 51-entry cache filled by loadChild; on a composite, its dependencies in the
     * listed order.
     */
    public Sprite2[] slots;
    public Point tempA, maxBounds, minBounds;
    public boolean dirty;

    /**
     * Every value created during load, indexed in creation order; dropped once load finishes.
     */
    public Object[] tempValues;

    public final boolean isWithin(Engine s) {
        // Sums the squared per-axis gaps from position to the box [boundsMin, boundsMax], adding
        // nothing on axes where position lies inside; each square is rescaled to 16.16, so a gap
        // of 0x20000 (2.0) adds 0x40000 (4.0).
        int distSq = 0;
        Point b = s.boundsMax;
        Point a = s.boundsMin;
        int x = position.c;
        int y = position.a;
        int z = position.b;

        if (x > b.c) {
            int dx = x - b.c;
            distSq += (int)((long)dx * dx >> 16);
        } else if (x < a.c) {
            int dx = x - a.c;
            distSq += (int)((long)dx * dx >> 16);
        }

        if (y > b.a) {
            int dy = y - b.a;
            distSq += (int)((long)dy * dy >> 16);
        } else if (y < a.a) {
            int dy = y - a.a;
            distSq += (int)((long)dy * dy >> 16);
        }

        if (z > b.b) {
            int dz = z - b.b;
            distSq += (int)((long)dz * dz >> 16);
        } else if (z < a.b) {
            int dz = z - a.b;
            distSq += (int)((long)dz * dz >> 16);
        }

        // Inclusive test against radiusSq, which the four-argument constructor sets to radius
        // squared in the same scale.
        return distSq <= radiusSq;
    }

    public final void setIdentity() {
        // 1 << 28 is 1.0 with the 28 fraction bits transformPoint uses, so the four components
        // become (1.0, 0, 0, 0).
        offsetC = 0x10000000;
        matrixAX = 0;
        matrixBY = 0;
        offsetA = 0;
    }

    // Variable-length value: the low bit of each byte flags a following byte
    private short readCompressedShort() {
        // b1 >> 1 keeps the sign, so one byte covers -64 to 63; 0xFE alone gives -1, and 0x05 then
        // 0x02 gives 2 | 0x80 = 130.
        byte b1 = readByte();
        short result = (short)(b1 >> 1);
        
        if ((b1 & 1) != 0) {
            byte b2 = readByte();
            // Bits 1 to 7 of the second byte become result bits 7 to 13, sign-extended into 14 and
            // 15, above the 7 bits kept from the first byte.
            result = (short)((b2 << 6) & 0xFF80 | result & 0x7F);
            
            if ((b2 & 1) != 0) {
                byte b3 = readByte();
                // A third byte supplies bits 14 and up, replacing the sign bits set by the second;
                // the cast keeps only 16 bits.
                result = (short)((b3 << 13) & 0xFFFFC000 | result & 0x3FFF);
            }
        }
        
        return result;
    }

    public final void transformSprite(Point out, int shift) {
        // With the components from setIdentity and shift 16, out becomes (0, 65536, 0): out.a = (1
        // << 28) * (1 << 28) >> 28, then >> 12.
        transformPoint(-matrixBY, -offsetA, offsetC, matrixAX, out, shift);
    }

    private void transformPoint(int a, int b, int c, int d, Point out, int shift) {
        // Each output is a sum of four products of this object's components with the arguments,
        // each product shifted right by 28.
        out.c = ((int)((long)offsetC * b >> 0x1C) - (int)((long)matrixAX * a >> 0x1C) - (int)((long)offsetA * c >> 0x1C)) + (int)((long)matrixBY * d >> 0x1C);
        out.a = ((int)((long)offsetC * c >> 0x1C) - (int)((long)matrixBY * a >> 0x1C) + (int)((long)offsetA * b >> 0x1C)) - (int)((long)matrixAX * d >> 0x1C);
        out.b = ((int)((long)offsetC * d >> 0x1C) - (int)((long)offsetA * a >> 0x1C) - (int)((long)matrixBY * b >> 0x1C)) + (int)((long)matrixAX * c >> 0x1C);

        // Lowers the results from 28 to shift fraction bits, so shift must be at most 28.
        int fixedShift = 0x1C - shift;
        out.c >>= fixedShift;
        out.a >>= fixedShift;
        out.b >>= fixedShift;
    }

    public final void computeTransform(Point p, int a, int b, int c, int shift) {
        // Row-by-vector product plus translation, each product shifted right by shift; the third
        // row borrows childCount and matrixBY and adds radiusSq. After initMatrix(12), shift 12
        // returns (a, b, c) since 4096 * a >> 12 = a.
        p.c = (int)((long)matrixCX * a >> shift) + 
               (int)((long)matrixCY * b >> shift) + 
               (int)((long)matrixCZ * c >> shift) + offsetC;
        
        p.a = (int)((long)matrixAX * a >> shift) + 
               (int)((long)matrixAY * b >> shift) + 
               (int)((long)matrixAZ * c >> shift) + offsetA;
        
        p.b = (int)((long)childCount * a >> shift) + 
               (int)((long)matrixBY * b >> shift) + 
               (int)((long)matrixBZ * c >> shift) + radiusSq;
    }

    public final void resetDirty() {
        dirty = false;
        // Recurses through the first childCount entries of childList, so every sprite reached
        // through addChild below this one is cleared.
        for (int i = 0; i < childCount; i++) {
            childList[i].resetDirty();
        }
    }

    public Sprite2(int radius, int margin, int capacity, Point origin) {
        childList = null;
        offsetC = radius;
        // radiusSq and matrixCZ hold the inner radius and the outer radius (radius + margin)
        // squared in 16.16; radius 0x20000 and margin 0x10000 give 0x40000 and 0x90000.
        radiusSq = (int)((long)radius * radius >> 16);
        matrixBY = margin;
        matrixAX = radius + margin;
        int outer = matrixAX;
        matrixCZ = (int)((long)outer * outer >> 16);
        offsetA = origin.a;
        position = new Point(Engine.createVector());
        // Without a positive capacity childList stays null, so addChild works only on sprites
        // built with one.
        if (capacity > 0) {
            childList = new Sprite2[capacity];
        }
    }

    public Sprite2(Sprite2 copy) {
        // Copies only the four components shared with copyFrom, setIdentity and transformSprite.
        offsetC = copy.offsetC;
        matrixAX = copy.matrixAX;
        matrixBY = copy.matrixBY;
        offsetA = copy.offsetA;
    }

    public Sprite2(int offsetC, int matrixBY) {
        this.offsetC = offsetC;
        this.matrixBY = matrixBY;
    }

    public final void initMatrix(int scale) {
        // Sets the diagonal used by computeTransform to 1.0 with scale fraction bits and zeroes
        // every other entry and translation.
        matrixAY = 1 << scale;
        matrixCX = 1 << scale;
        matrixBZ = 1 << scale;
        matrixAZ = 0;
        childCount = 0;
        matrixCY = 0;
        matrixAX = 0;
        offsetA = 0;
        matrixBY = 0;
        matrixCZ = 0;
        offsetC = 0;
        radiusSq = 0;
    }

    public final Sprite2 loadChild(int index, boolean flag) {
        // slots caches each entry so a repeat call skips the fetch; index must be 0 to 50, all of
        // which the switch covers.
        Sprite2 result = slots[index];
        
        if (result == null) {
            switch (index) {
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 14:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 28:
                    result = stream.getSprite(index);
                    break;
                    
                case 15:
                case 16:
                    int adjustedIndex = index;
                    // matrixBY -1, as set by type 5, keeps the plain index; otherwise each variant
                    // gets a pair past the 51 base entries, e.g. matrixBY 2 and index 16 give 51 +
                    // 4 + 1 = 56.
                    if (-1 != matrixBY) {
                        adjustedIndex = 51 + matrixBY * 2 + (index - 15);
                    }
                    result = stream.getSprite(adjustedIndex);
                    break;
                    
                case 25: {
                    // Composites load their dependencies first through this same cache, so with
                    // flag false those values exist before the composite's references are read.
                    int[] children = {0, 14};
                    result = loadComposite(index, 2, children, flag);
                    break;
                }
                    
                case 26: {
                    int[] children = {25};
                    result = loadComposite(index, 1, children, flag);
                    break;
                }
                    
                case 29: {
                    int[] children = {25, 26};
                    result = loadComposite(index, 2, children, flag);
                    break;
                }
                    
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                case 48:
                case 49: {
                    int[] children = {25, 26, 16};
                    result = loadComposite(index, 3, children, flag);
                    break;
                }
                    
                case 39:
                case 40: {
                    int[] children = {25, 26, 16, 13};
                    result = loadComposite(index, 4, children, flag);
                    break;
                }
                    
                case 50: {
                    int[] children = {25, 15};
                    result = loadComposite(index, 2, children, flag);
                    break;
                }
                    
                case 13:
                case 27:
                    result = stream.getSprite(index);
                    break;
                    
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    result = stream.getSprite(index);
                    break;
                    
                default:
                    break;
            }
        }
        
        // True while an entry is in progress (states 1 to 5); only state 0 starts a load below,
        // and a loaded entry (6) is left as is.
        boolean needsLoad = result.stateFlag != 6 && result.stateFlag != 0;
        
        if (!needsLoad) {
            boolean stateCheck = result.stateFlag == 6;
            if (!stateCheck) {
                // flag defers loading by queueing the entry in Engine.game.wells; otherwise load
                // runs now.
                if (flag) {
                    Game game = Engine.game;
                    Vector wells = game.wells;
                    result.stateFlag = 1;
                    wells.addElement(result);
                } else {
                    result.stateFlag = 1;
                    result.load();
                }
            }
        }
        
        // Restarts the sequential readSlot cursor for the caller.
        result.matrixCZ = 0;
        slots[index] = result;
        return result;
    }

    private Sprite2 loadComposite(int index, int count, int[] indices, boolean flag) {
        Sprite2 result = stream.getSprite(index);
        // Dependencies go into the composite's own slots in the listed order, the order readValue
        // searches when resolving references.
        result.childCount = count;
        result.slots = new Sprite2[result.childCount];
        
        for (int i = 0; i < count; i++) {
            int childIndex = indices[i];
            Sprite2 child = loadChild(childIndex, flag);
            result.slots[i] = child;
        }
        
        return result;
    }

    public final boolean addChild(Sprite2 sprite) {
        // Appends at childCount; adding past the constructor's capacity throws
        // ArrayIndexOutOfBoundsException. Always returns true.
        childList[childCount++] = sprite;
        return true;
    }

    public Sprite2(int type) {
        switch (type) {
            case 0:
                offsetC = 0;
                matrixBY = 0;
                break;
                
            case 1:
                stateFlag = 0;
                break;
                
            case 2:
                childList = null;
                offsetC = 0;
                radiusSq = 0;
                matrixBY = 0;
                matrixAX = 0;
                matrixCZ = 0;
                offsetA = 0;
                position = new Point();
                break;
                
            case 3:
                tempA = new Point();
                maxBounds = new Point();
                minBounds = new Point();
                position = new Point();
                matrixBY = 0;
                break;
                
            case 4:
                offsetC = 0;
                matrixAX = 0;
                matrixBY = 0;
                offsetA = 0;
                break;
                
            case 5:
                // Type 5 builds a root: 51 empty slots, -1 as the variant number loadChild checks,
                // and a stream opened from a named resource whose entries getSprite returns.
                slots = new Sprite2[51];
                offsetC = -1;
                matrixBY = -1;
                stream = new Engine(new Text().read(Engine.openResource("simsbowling")), 47);
                break;
                
            default:
                // Default case initializes all matrix values to 0
                matrixAY = 0;
                matrixCX = 0;
                matrixAX = 0;
                childCount = 0;
                matrixCY = 0;
                matrixBY = 0;
                matrixCZ = 0;
                matrixAZ = 0;
                matrixBZ = 0;
                offsetC = 0;
                offsetA = 0;
                radiusSq = 0;
                break;
        }
    }

    public final Sprite2 copyFrom(Sprite2 copy) {
        // Same four components as the copy constructor; returns this so calls can chain.
        offsetC = copy.offsetC;
        matrixAX = copy.matrixAX;
        matrixBY = copy.matrixBY;
        offsetA = copy.offsetA;
        return this;
    }

    public final void load() {
        Engine source = sourceSprite;
        // prepare runs before the source's parent stream is used; only state 1 seeks to this
        // entry's offset, taken from source.indices[scriptKind].
        source.prepare();
        
        Engine s = source.parent;
        if (stateFlag == 1) {
            s.seek(source.indices[scriptKind]);
        }
        
        stream = s;
        
        if (stateFlag == 1) {
            // A true header flag stops at state 2 with no values read; false goes on to the value
            // table.
            byte newState = readBoolean() ? (byte)2 : (byte)3;
            stateFlag = newState;
        }
        
        int objCount = 0;
        if (stateFlag == 3) {
            // Track entries are read only to skip past them.
            int trackCount = readInt();
            for (int i = 0; i < trackCount; i++) {
                readShort();
            }
            
            objCount = readInt();
            // matrixAX keeps the value count so other entries can step over this table when
            // resolving references; offsetC sizes the temporaries.
            matrixAX = objCount;
            values = new Object[objCount];
            
            offsetC = readInt();
            tempValues = new Object[offsetC];
            
            offsetA = 0;
            matrixBY = 0;
            stateFlag = 4;
        }
        
        if (stateFlag == 4) {
            // matrixBY is the value cursor, so values fill in stream order, each read with its
            // type tag.
            while (matrixBY < objCount) {
                values[matrixBY] = readValue((short)0, true, true);
                matrixBY++;
            }
            // Temporaries are dropped once all values exist, and readSlot's cursor starts at 0.
            matrixCZ = 0;
            tempValues = null;
            stateFlag = 6;
        }
        
        // Clears the reader, so the read helpers on this entry work only during load.
        stream = null;
    }

    public final Object readValue(short type, boolean flag1, boolean flag2) {
        Object obj;
        // The marker is 0 for a new value, 1 for null and 2 or more for a reference.
        short varType = readShort();
        
        if (varType == 0) {
            // Local variable
            short actualType = type;
            // When flag1 is false the caller already knows the type, so no tag is read; Script
            // relies on this for its data array.
            if (flag1) {
                actualType = readShort();
            }
            
            // The index is taken before any nested value is read, so indices follow the order
            // values start and nested values get later ones.
            int index = offsetA;
            offsetA++;
            
            Object[] temp = tempValues;
            Object result = null;
            
            // Negative types box a primitive; an unlisted type stores null but still uses an
            // index.
            switch (actualType) {
                case -6:
                    result = new Integer(readInt());
                    break;
                    
                case -4:
                    result = new Short(readShort());
                    break;
                    
                case -3:
                    result = new Byte(readByte());
                    break;
                    
                case -2:
                    result = new Boolean(readBoolean());
                    break;
                    
                case 1:
                    result = new Screen(3);
                    ((Screen)result).read(this);
                    break;
                    
                case 2:
                    result = new Sprite(1);
                    ((Sprite)result).read(this);
                    break;
                    
                case 3:
                    result = new Sprite(3);
                    ((Sprite)result).read(this);
                    break;
                    
                case 4:
                    result = new Script();
                    Script s = (Script)result;
                    s.data = (short[])readValue((short)5, false, false);
                    s.layer = (Layer)readValue((short)-21, true, false);
                    break;
                    
                case 5:
                    // The count is scaled by 8: a count of 3 reads 24 compressed shorts.
                    result = readShortArray(readShort() << 3);
                    break;
                    
                case 6:
                    result = new Group(0);
                    Group g1 = (Group)result;
                    if (g1.mode != 0) {
                        g1.readFull(this);
                    } else {
                        g1.readBasic(this);
                    }
                    break;
                    
                case 7:
                    int len7 = readShort();
                    // A length of 2 reads 4 + 6 = 10 bytes.
                    result = readBytes(4 + 3 * len7);
                    break;
                    
                case 8:
                    int len8 = readInt();
                    result = readBytes(len8);
                    break;
                    
                case 9:
                    result = new Engine(49);
                    ((Engine)result).read(this);
                    break;
                    
                case 10:
                    result = new Engine(9);
                    ((Engine)result).read(this);
                    break;
                    
                case 11:
                    result = new Group(1);
                    Group g2 = (Group)result;
                    if (g2.mode != 0) {
                        g2.readFull(this);
                    } else {
                        g2.readBasic(this);
                    }
                    break;
                    
                case 12:
                    short[] arr = new short[2];
                    result = arr;
                    arr[0] = readShort();
                    arr[1] = readShort();
                    break;
                    
                case 13:
                    short[] arr3 = new short[3];
                    result = arr3;
                    // Each byte is masked to 0..255 so values above 127 stay positive.
                    arr3[0] = (short)(readByte() & 0xFF);
                    arr3[1] = (short)(readByte() & 0xFF);
                    arr3[2] = (short)(readByte() & 0xFF);
                    break;
                    
                case 14:
                    result = new Engine(4);
                    ((Engine)result).read(this);
                    break;
                    
                case 15:
                    Engine s1 = new Engine(29);
                    result = s1;
                    short[] pts = (short[])readValue((short)5, false, false);
                    s1.points = pts;
                    
                    int count = readInt();
                    // Indices follow the points array and are preceded by an int count.
                    s1.pointIndices = new short[count];
                    for (int i = 0; i < count; i++) {
                        s1.pointIndices[i] = readShort();
                    }
                    break;
                    
                case 16:
                    Text text = new Text();
                    result = text;
                    int textLen = readShort();
                    text.data = null;
                    text.data = (byte[])readBytes(textLen);
                    break;
                    
                case 17:
                    result = new Reel(1);
                    ((Reel)result).read(this);
                    break;
                    
                case 18:
                    result = new Reel(2);
                    ((Reel)result).read(this);
                    break;
                    
                case 19:
                    int shortCount = readShort();
                    result = readShortArray(shortCount);
                    break;
                    
                case 20:
                    result = new Sprite(2);
                    ((Sprite)result).read(this);
                    break;
                    
                case 21:
                    result = new Sprite(0);
                    ((Sprite)result).read(this);
                    break;
                    
                case 22:
                    result = new Screen(0);
                    ((Screen)result).read(this);
                    break;
                    
                case 23:
                    result = new Screen(2);
                    ((Screen)result).read(this);
                    break;
                    
                case 24:
                    result = new Screen(1);
                    ((Screen)result).read(this);
                    break;
                    
                case 25:
                    result = new GameScreen(0);
                    ((GameScreen)result).read(this);
                    break;
                    
                case 26:
                    result = new GameScreen(5);
                    ((GameScreen)result).read(this);
                    break;
            }
            
            temp[index] = result;
            obj = result;
            
        } else if (varType == 1) {
            // Null value
            obj = null;
            
        } else {
            // Reference to another object
            short refIndex = (short)(varType - 2);
            
            // Walks dependencies in order, subtracting each one's value count; with tables of 10
            // and 5 values, marker 14 gives index 12, which skips the first table and returns the
            // second's values[2].
            for (int i = 0; i < childCount; i++) {
                Sprite2 child = slots[i];
                
                if (child != null) {
                    int localIdx = refIndex;
                    if (localIdx < child.matrixAX) {
                        obj = child.values[localIdx];
                        return obj;
                    }
                    refIndex = (short)(localIdx - child.matrixAX);
                }
            }
            
            // Not found in children, check tempValues
            if (refIndex < offsetC) {
                // Indices past the dependencies point into this entry's own temporaries; out of
                // range gives null.
                obj = tempValues[refIndex];
            } else {
                obj = null;
            }
        }
        
        return obj;
    }

    public final Object readSlot(int slot) {
        // -1 takes the next value in order and advances matrixCZ; any other slot is read directly
        // without moving it. After a reset, two -1 calls return values[0] then values[1].
        if (slot == -1) {
            int idx = matrixCZ;
            matrixCZ = idx + 1;
            slot = idx;
        }
        return values[slot];
    }

    public final void clearChild(int slot) {
        Sprite2 sprite = slots[slot];
        
        if (sprite != null) {
            // Together these two tests exclude only state 0, so an unloaded entry is just removed
            // from slots.
            boolean condition1 = sprite.stateFlag == 6;
            boolean condition2 = sprite.stateFlag != 6 && sprite.stateFlag != 0;
            
            if (condition1 || condition2) {
                boolean condition3 = sprite.stateFlag != 6 && sprite.stateFlag != 0;
                
                // An entry still in progress is taken off the wells queue; removeElement does
                // nothing if it is not there.
                if (condition3) {
                    Game game = Engine.game;
                    Vector wells = game.wells;
                    sprite.stateFlag = 0;
                    wells.removeElement(sprite);
                } else {
                    // A loaded entry drops its value table, so it must load again when next
                    // requested.
                    sprite.values = null;
                    sprite.stateFlag = 0;
                }
            }
        }
        
        slots[slot] = null;
    }

    public final void addOffset(Point p, Point offset) {
        int offsetVal = offsetA;
        
        // position = p + offset * offsetA in 16.16; offsetA 0x8000 (0.5), offset.c 0x40000 and p.c
        // 0x10000 give 0x30000. dirty marks the change for resetDirty to clear.
        position.c = ((int)((long)offset.c * offsetVal >> 16)) + p.c;
        position.a = ((int)((long)offset.a * offsetVal >> 16)) + p.a;
        position.b = ((int)((long)offset.b * offsetVal >> 16)) + p.b;
        dirty = true;
    }

    public final boolean readBoolean() {
        byte b = stream.readByte();
        return b != 0;
    }

    public final byte readByte() {
        return stream.readByte();
    }

    public final short readShort() {
        // Every short in the stream uses the variable-length format, not two fixed bytes.
        return readCompressedShort();
    }

    public final int readInt() {
        return stream.readInt();
    }

    public final byte[] readBytes(int count) {
        byte[] arr = new byte[count];
        stream.read(arr, 0, count);
        return arr;
    }

    private short[] readShortArray(int count) {
        short[] arr = new short[count];
        
        for (int i = 0; i < count; i++) {
            arr[i] = readCompressedShort();
        }
        
        return arr;
    }

    public final int[] readIntArray(int count) {
        byte[] buf = new byte[count * 4];
        stream.read(buf, 0, count * 4);
        
        int[] result = new int[count];
        int resultIdx = 0;
        int bufIdx = 0;
        int limit = count << 2;
        
        // Big-endian 32-bit values
        while (bufIdx < limit) {
            // The top byte needs no mask because shifting by 24 drops the sign-extension bits;
            // bytes 00 00 01 02 give 258.
            int byte0 = buf[bufIdx++] << 24;
            int byte1 = (buf[bufIdx++] & 0xFF) << 16;
            int byte2 = (buf[bufIdx++] & 0xFF) << 8;
            int byte3 = buf[bufIdx++] & 0xFF;
            
            result[resultIdx++] = byte0 | byte1 | byte2 | byte3;
        }
        
        return result;
    }
}
