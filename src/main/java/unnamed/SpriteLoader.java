/*
 * Caches readers for ids 0 to 42 from the resource table, creating each on first request and
 * loading it either through the context history queue or at once. Some ids list parent ids, which
 * getSprite fetches first by recursion: 21 pulls in 17 and 18, and 17 pulls in 0 and 10. Ids 11
 * and 12 map to variant entries chosen by setLevel. releaseSprite resets a reader and clears its
 * cache slot.
 */
package unnamed;

import java.util.Vector;

public class SpriteLoader
{
    public ResourceTable pack;
    public int variant;
    public int lastLevel;
    /**
     * One slot per id from 0 to 42; any other id indexes out of range.
     */
    public ObjectReader[] cache = new ObjectReader[43];

    public SpriteLoader()
    {
        // -1 means no level variant, so ids 11 and 12 load their base entries.
        this.lastLevel = -1;
        this.variant = -1;
        this.pack = new ResourceTable(new Bundle().set(LaneScreen.toBundle("simsbowling")));
    }

    public final ObjectReader getSprite(int id, boolean enqueue)
    {
        ObjectReader result = this.cache[id];
        if (result == null)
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
                result = this.pack.createReader(id);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
                result = this.pack.createReader(id);
                break;
            case 11:
            case 12:
            {
                // Variant-specific entries are stored after the 43 base entries
                int mapId = id;
                if (this.variant != -1)
                {
                    // This reduces to 43 + variant*2 + (id - 11): variant 0 maps 11 and 12 to 43
                    // and 44, and variant 1 maps them to 45 and 46.
                    mapId = 11 + 43 - 11 + (this.variant << 1) + (id - 11);
                }
                result = this.pack.createReader(mapId);
                break;
            }
            case 13:
            case 14:
            case 15:
            case 16:
                result = this.pack.createReader(id);
                break;
            case 17:
            {
                int[] deps = new int[2];
                deps[0] = 0;
                deps[1] = 10;
                result = loadWithDeps(id, 2, deps, enqueue);
                break;
            }
            case 18:
            {
                int[] deps = new int[1];
                deps[0] = 17;
                result = loadWithDeps(id, 1, deps, enqueue);
                break;
            }
            case 20:
            {
                result = this.pack.createReader(id);
                break;
            }
            case 21:
            {
                int[] deps = new int[2];
                deps[0] = 17;
                deps[1] = 18;
                result = loadWithDeps(id, 2, deps, enqueue);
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
                int[] deps = new int[3];
                deps[0] = 17;
                deps[1] = 18;
                deps[2] = 12;
                result = loadWithDeps(id, 3, deps, enqueue);
                break;
            }
            case 31:
            case 32:
            {
                int[] deps = new int[4];
                deps[0] = 17;
                deps[1] = 18;
                deps[2] = 12;
                deps[3] = 9;
                result = loadWithDeps(id, 4, deps, enqueue);
                break;
            }
            case 42:
            {
                int[] deps = new int[2];
                deps[0] = 17;
                deps[1] = 11;
                result = loadWithDeps(id, 2, deps, enqueue);
                break;
            }
            default:
                break;
            }
        }
        ObjectReader reader = result;
        boolean isLoadedOrLoading;
        // Only a reader in state 0 is loaded: it is set to state 1 and then either queued on the
        // context history or resolved at once. Readers in state 6 or any other state are left as
        // they are, cached or not.
        if (reader.state != 6 && reader.state != 0)
        {
            isLoadedOrLoading = true;
        }
        else
        {
            isLoadedOrLoading = false;
        }
        if (!isLoadedOrLoading)
        {
            boolean isLoaded;
            if (reader.state == 6)
            {
                isLoaded = true;
            }
            else
            {
                isLoaded = false;
            }
            if (!isLoaded)
            {
                if (enqueue)
                {
                    Vector queue = LaneScreen.context.history;
                    reader.state = 1;
                    queue.addElement(reader);
                }
                else
                {
                    reader.state = 1;
                    reader.resolve();
                }
            }
        }
        // nextRef is reset on every call, including cache hits.
        reader.nextRef = 0;
        this.cache[id] = result;
        return result;
    }

    public final void releaseSprite(int id)
    {
        ObjectReader reader = this.cache[id];
        if (reader != null)
        {
            boolean isLoadedOrLoading;
            if (reader.state == 6)
            {
                isLoadedOrLoading = true;
            }
            else
            {
                isLoadedOrLoading = false;
            }
            // Since the flag equals state == 6, this test reduces to state != 0.
            if ((isLoadedOrLoading || reader.state != 6) && reader.state != 0)
            {
                // In state 6 the loaded objects are dropped; any other nonzero state removes the
                // reader from the history queue.
                if (reader.state == 6 || reader.state == 0)
                {
                    reader.objects = null;
                    reader.state = 0;
                }
                else
                {
                    LaneScreen.context.history.removeElement(reader);
                    reader.state = 0;
                }
            }
        }
        // The slot is cleared whether or not a reader was there.
        this.cache[id] = null;
    }

    public final void setLevel(byte levelId)
    {
        // variant steps up from -1: level 7 gives -1, 3 gives 0, 4 gives 1, 5 gives 2, and 8 or
        // any other level gives 3.
        this.variant = -2;
        this.variant++;
        if (levelId == 7)
        {
            return;
        }
        this.variant++;
        if (levelId == 3)
        {
            return;
        }
        this.variant++;
        if (levelId == 4)
        {
            return;
        }
        this.variant++;
        if (levelId == 5)
        {
            return;
        }
        this.variant++;
        if (levelId == 8)
        {
            return;
        }
    }

    private ObjectReader loadWithDeps(int id, int depCount, int[] deps, boolean enqueue)
    {
        // The reader for id is always new, while parents come through getSprite, so a parent
        // shared by several ids is cached once and reused.
        ObjectReader reader = this.pack.createReader(id);
        reader.parentCount = depCount;
        reader.parents = new ObjectReader[reader.parentCount];
        for(int i = 0; i < depCount; i++)
        {
            reader.parents[i] = getSprite(deps[i], enqueue);
        }
        return reader;
    }
}
