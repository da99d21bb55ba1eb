package unnamed;

/**
 * The two frame choices of the bowler's ball, each 0..2 (see ComboSet.loadState).
 */
public class Equipment
{
    public byte[] values = new byte[2];

    // Back to the first frame for both
    public void reset()
    {
        for (int i = 0; i < this.values.length; i++)
        {
            this.values[i] = 0;
        }
    }
}
