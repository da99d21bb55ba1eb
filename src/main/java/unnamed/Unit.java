/*
 * Base for units loaded through an owner reader: reset() drops the owner and the six tile arrays,
 * then releases the scene sprite for itemIndex. isBlocked() holds only while an owner exists with
 * state 6.
 */
package unnamed;

public abstract class Unit
{
    public int itemIndex;
    public short[][] tiles;
    public ObjectReader owner;

    public Unit(int itemIndex) {
        this.tiles = new short[6][];
        this.itemIndex = itemIndex;
    }

    public void reset()
    {
        this.owner = null;


        for ( int i = 0x0; i < this.tiles.length; i++ )
           this.tiles[ i ] = null;


        GameFlow context2 = (GameFlow) LaneScreen.context.resources;
        context2.sceneManager.releaseSprite( this.itemIndex  );
    }

    public final boolean isBlocked()
    {
        return this.owner != null && this.owner.state == 0x6;
    }

    public abstract void loadState( Equipment equipment );

    public abstract void update();

}
