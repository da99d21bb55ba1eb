package unnamed;

import java.util.Vector;

/**
 * Caches one reader per id from 0 to 42. Readers with dependencies fetch them through getSprite
 * first, so shared dependencies load once.
 */
public class SpriteLoader
{
    public ResourceTable pack;
    public int variant;
    public int lastLevel;
    public ObjectReader[] cache = new ObjectReader[43];

    public SpriteLoader()
    {
        this.lastLevel = -1;
        this.variant = -1;
        this.pack = new ResourceTable(new Bundle().set(LaneScreen.toBundle("simsbowling")));
    }

    public final ObjectReader getSprite(int id, boolean var_enqueue)
    {
        ObjectReader var_ObjectReader2 = this.cache[id];
        if (var_ObjectReader2 == null)
        {
            switch (id)
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 9:
            case 19:
                var_ObjectReader2 = this.pack.createReader(id);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
                var_ObjectReader2 = this.pack.createReader(id);
                break;
            case 11:
            case 12:
            {
                // Variant-specific entries are stored after the 43 base entries
                int var_mapId = id;
                if (this.variant != -1)
                {
                    // The base offset is 43, and each variant has two entries. Variant 2 with id
                    // 12 maps to 43 + 4 + 1 = 48. Variant -1 uses the base id.
                    var_mapId = 11 + 43 - 11 + (this.variant << 1) + (id - 11);
                }
                var_ObjectReader2 = this.pack.createReader(var_mapId);
                break;
            }
            case 13:
            case 14:
            case 15:
            case 16:
                var_ObjectReader2 = this.pack.createReader(id);
                break;
            case 17:
            {
                int[] var_intArray = new int[2];
                var_intArray[0] = 0;
                var_intArray[1] = 10;
                // Dependencies are listed in load order. Later lists repeat 17 and 18, so the
                // cache returns the same reader for them.
                var_ObjectReader2 = loadWithDeps(id, 2, var_intArray, var_enqueue);
                break;
            }
            case 18:
            {
                int[] var_intArray = new int[1];
                var_intArray[0] = 17;
                var_ObjectReader2 = loadWithDeps(id, 1, var_intArray, var_enqueue);
                break;
            }
            case 20:
            {
                var_ObjectReader2 = this.pack.createReader(id);
                break;
            }
            case 21:
            {
                int[] var_intArray = new int[2];
                var_intArray[0] = 17;
                var_intArray[1] = 18;
                var_ObjectReader2 = loadWithDeps(id, 2, var_intArray, var_enqueue);
                break;
            }
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            {
                int[] var_intArray = new int[3];
                var_intArray[0] = 17;
                var_intArray[1] = 18;
                var_intArray[2] = 12;
                var_ObjectReader2 = loadWithDeps(id, 3, var_intArray, var_enqueue);
                break;
            }
            case 31:
            case 32:
            {
                int[] var_intArray = new int[4];
                var_intArray[0] = 17;
                var_intArray[1] = 18;
                var_intArray[2] = 12;
                var_intArray[3] = 9;
                var_ObjectReader2 = loadWithDeps(id, 4, var_intArray, var_enqueue);
                break;
            }
            case 42:
            {
                int[] var_intArray = new int[2];
                var_intArray[0] = 17;
                var_intArray[1] = 11;
                var_ObjectReader2 = loadWithDeps(id, 2, var_intArray, var_enqueue);
                break;
            }
            default:
                break;
            }
        }
        ObjectReader var_ObjectReader = var_ObjectReader2;
        boolean var_isLoadedOrLoading;
        // State 0 means unloaded and 6 means loaded. Any other state is already pending and is
        // left alone.
        if (var_ObjectReader.state != 6 && var_ObjectReader.state != 0)
        {
            var_isLoadedOrLoading = true;
        }
        else
        {
            var_isLoadedOrLoading = false;
        }
        if (!var_isLoadedOrLoading)
        {
            boolean var_isLoaded;
            if (var_ObjectReader.state == 6)
            {
                var_isLoaded = true;
            }
            else
            {
                var_isLoaded = false;
            }
            if (!var_isLoaded)
            {
                if (var_enqueue)
                {
                    Vector var_queue = LaneScreen.context.history;
                    // An unloaded reader becomes state 1, then is queued or resolved immediately.
                    var_ObjectReader.state = 1;
                    var_queue.addElement(var_ObjectReader);
                }
                else
                {
                    var_ObjectReader.state = 1;
                    var_ObjectReader.resolve();
                }
            }
        }
        // Reset on every fetch, including cache hits.
        var_ObjectReader.nextRef = 0;
        this.cache[id] = var_ObjectReader2;
        return var_ObjectReader2;
    }

    public final void releaseSprite(int id)
    {
        ObjectReader var_ObjectReader = this.cache[id];
        if (var_ObjectReader != null)
        {
            boolean var_isLoadedOrLoading;
            if (var_ObjectReader.state == 6)
            {
                var_isLoadedOrLoading = true;
            }
            else
            {
                var_isLoadedOrLoading = false;
            }
            // Net condition is state != 0. Loaded readers drop their objects, and pending ones
            // leave the load queue. The dependencies stay cached.
            if ((var_isLoadedOrLoading || var_ObjectReader.state != 6) && var_ObjectReader.state != 0)
            {
                if (var_ObjectReader.state == 6 || var_ObjectReader.state == 0)
                {
                    var_ObjectReader.objects = null;
                    var_ObjectReader.state = 0;
                }
                else
                {
                    LaneScreen.context.history.removeElement(var_ObjectReader);
                    var_ObjectReader.state = 0;
                }
            }
        }
        this.cache[id] = null;
    }

    public final void setLevel(byte var_levelId)
    {
        // Level 7 maps to -1 (base entries), 3 to 0, 4 to 1 and 5 to 2. Level 8 and any other
        // level map to 3.
        this.variant = -2;
        this.variant++;
        if (var_levelId == 7)
        {
            return;
        }
        this.variant++;
        if (var_levelId == 3)
        {
            return;
        }
        this.variant++;
        if (var_levelId == 4)
        {
            return;
        }
        this.variant++;
        if (var_levelId == 5)
        {
            return;
        }
        this.variant++;
        if (var_levelId == 8)
        {
            return;
        }
    }

    private ObjectReader loadWithDeps(int id, int var_depCount, int[] var_deps, boolean var_doLoad)
    {
        // A fresh reader is created on each cache miss. Dependencies are requested with the same
        // enqueue flag.
        ObjectReader var_ObjectReader = this.pack.createReader(id);
        var_ObjectReader.parentCount = var_depCount;
        var_ObjectReader.parents = new ObjectReader[var_ObjectReader.parentCount];
        for(int var_idx = 0; var_idx < var_depCount; var_idx++)
        {
            var_ObjectReader.parents[var_idx] = getSprite(var_deps[var_idx], var_doLoad);
        }
        return var_ObjectReader;
    }
}
