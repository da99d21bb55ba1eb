/*
 * List screen that shows an info text in a label and runs a Missile over it. loadLevel builds the
 * missile after the base load, from the target and panel fields as they stand then.
 * triggerCellEffect sizes the label to the text, sets the text, detaches the missile, and
 * relaunches it unless the text's first byte is zero.
 */
package unnamed;

public class ThrowScreen extends ListSelector
{
    public Missile thrower;
    public Group target;
    public Bundle info;
    public Label panel;

    public ThrowScreen(int entryLayoutId) { super(entryLayoutId); }

    public void unloadLevel()
    {
        this.target = null;
        this.panel = null;
        if (this.thrower != null)
        {
            this.thrower.clearLink();
            this.thrower = null;
        }
        super.unloadLevel();
    }

    public void triggerCellEffect()
    {
        short textWidth = (short) (this.panel.font.readAll(this.info));
        // Width follows readAll's result for the text, while height is fixed at 28.
        this.panel.setSize(textWidth, (short) 28);
        this.panel.setText(this.info);
        this.thrower.detach();
        int skipLaunch;
        if (this.info.data[0] == 0)
        {
            skipLaunch = 1;
        }
        else
        {
            skipLaunch = 0;
        }
        if (skipLaunch == 0)
        {
            this.thrower.launch(-1);
        }
    }

    public void loadLevel()
    {
        super.loadLevel();
        this.thrower = new Missile(this.target, this.panel, true);
    }
}
