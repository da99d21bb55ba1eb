/*
 * Plain state holder for code entry; the constructor sizes the value and flag arrays to four slots
 * each.
 */
package unnamed;

public class CheatCodes
{
    public CheatCodes()
    {
        this.values = new int[ 0x4 ];
        this.flags = new boolean[ 0x4 ];
    }

    public int code;
    public int digitCount;
    public boolean[] flags;
    public int[] values;
    public boolean entering;
    public boolean armed;
    public int holdTime;
}
