package unnamed;

public class ThrowScreen extends ListSelector
{
    public Missile thrower;
    public Group target;
    public Bundle info;
    public Label panel;

    public ThrowScreen(int var_entryLayoutId) { super(var_entryLayoutId); }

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
        // The panel width follows the text width, and the height is fixed at 28.
        short var_FULL = (short) (this.panel.font.readAll(this.info));
        this.panel.setSize(var_FULL, (short) 28);
        this.panel.setText(this.info);
        this.thrower.detach();
        int var_spinNotZero;
        // A first character of 0 leaves the missile detached without launching.
        if (this.info.data[0] == 0)
        {
            var_spinNotZero = 1;
        }
        else
        {
            var_spinNotZero = 0;
        }
        if (var_spinNotZero == 0)
        {
            this.thrower.launch(-1);
        }
    }

    public void loadLevel()
    {
        super.loadLevel();
        // Built after super.loadLevel, so target and panel must already be set.
        this.thrower = new Missile(this.target, this.panel, true);
    }
}
