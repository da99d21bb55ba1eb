/*
 * Index over a resource Bundle: the constructor copies the bundle and load reads its header once,
 * two ints that are skipped, a short count, then count int offsets. createReader hands out an
 * ObjectReader tied to this table and a slot id without reading anything.
 */
package unnamed;

public class ResourceTable
{
    public int[] offsets = null;
    public ResourceReader stream;
    public Bundle source;

    public ResourceTable( Bundle src)
    {
        super();
        this.source= new Bundle(src);
        this.load();
    }

    public final ObjectReader createReader(int id)
    {
        ObjectReader assetReader= new ObjectReader();
        assetReader.source  = this;
        assetReader.slot    = (short)id;
        return assetReader;
    }

    public final void load()
    {
        if (this.stream != null)
            return;     // already loaded
        this.stream = new ResourceReader(this.source);
        ObjectReader numReader = new ObjectReader();
        numReader.reader= this.stream;
        numReader.readInt();
        numReader.readInt();
        short count = numReader.readShort();
        // One extra slot is allocated and left 0; a count of 0 gives a one-entry table.
        this.offsets= new int[1+(count)];
        int i= 0;
        while (i < count)
        {
            this.offsets[i] = numReader.readInt();
            i++;
        }
    }
}
