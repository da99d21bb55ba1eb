/*
 * Resource-backed unit that pulls three panels, an index array and six tile arrays from its owner
 * reader, plus, for each of two pairs, a record with three frame byte arrays. update() must run
 * before loadState(), which parses one frame array into each pair's record and re-lays out slot 1
 * or 2. reset() detaches the panels and clears every array.
 */
package unnamed;

/**
 * Resource-backed unit holding three panels, two data records and their frame data.
 */
public class ComboSet extends Unit
{
    public BallPanel[] slots;
    public short[] indexes;
    public byte[][] frameData;
    public DataRecord[] pairs;

    public ComboSet( int _itemIndex )
    {
        super( _itemIndex );
        this.slots = new BallPanel[ 3 ];
        this.pairs = new DataRecord[ 2 ];
        this.frameData = new byte[6][];
    }

    public final void loadState( Equipment equip )
    {
        applyEntry( (byte) 1 , (byte)0 , equip.values[ 0 ] );
        applyEntry( (byte) 2 , (byte)1 , equip.values[ 1 ] );
    }

    /**
     * Frame arrays are indexed pair*3 + value, so value must be 0 to 2; for example pair 1 with
     * value 2 reads frameData[5].
     */
    public final void applyEntry(byte slot, byte pair, byte value) {
        // Frame data is stored three entries per pair
        pairs[pair].parse(frameData[pair * 3 + value]);

        slots[slot].pushLayout();
    }


    /**
     * Each getObject(-0x1) result fills the next slot, so the read order must match the resource:
     * panels, indexes, tiles, then a record and its frames for each pair.
     */
    public final void update()
    {
        this.owner.nextRef = 0x0;

        for ( int i = 0; i < 3; i++ )
        {
            this.slots[ i ] = (BallPanel) this.owner.getObject( -0x1 );
        }

        this.indexes = (short[]) this.owner.getObject( -0x1 );

        for ( int i = 0x0; i < 2 ; i++ )
        {
            for ( int j = 0x0; j < 3; j++ )
            {
                short[] array =  (short[]) this.owner.getObject( -0x1 );
                tiles[ (byte)((i * 0x3) + j) ] = array; 
            }
        }

        for ( int i = 0x0; i < 2; i++ )
        {
            this.pairs[ i ] =  (DataRecord) this.owner.getObject( -0x1 );

            for ( int j = 0x0; j < 0x3 ; j++ )
            {
                byte[] bytes =  (byte[]) this.owner.getObject( -0x1 );
                frameData[ (byte)((i * 0x3) + j) ] = bytes;
            }
        }
    }

    public final void reset()
    {
        // Panels are detached from their owner only while the unit is blocked, that is, while the
        // owner's state is 6.
        for ( int i = 0x0; i < 0x3; i++ )
        {
            if ( this.isBlocked() )
            {
                if ( this.slots[ i ] != null  )
                    this.slots[ i ].setOwner( null );
            }
        }

        for (int i = 0; i < this.slots.length; i++)
        {
            this.slots[ i ] = null;
        }

        this.indexes = null;

        for ( int i = 0x0; i < pairs.length; i++ )
        {
            this.pairs[ i ] = null;
        }

        for ( int i = 0x0; i < frameData.length ;i++ )
        {
            this.frameData[ i ] = null;
        }

        super.reset();
    }
}
