package unnamed;

/**
 * The view a PanelView puts under its target: it holds the board renderer while the panel is open.
 * model is the board state its subclasses push their value into.
 */
public class View extends Group
{
    /** True from the first refresh until the panel closes; PanelView clears it. */
    public boolean attached;
    public GameModel model;

    /**
     * Marks the view as showing and queues its area for redraw. Subclasses call this first, then
     * push their value into model.
     */
    public void refreshView()
    {
        this.attached = true;
        this.pushLayout();
    }
}
