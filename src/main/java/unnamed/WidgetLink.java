/*
 * Abstract widget that draws nothing and links to another widget and an index, where index -1
 * means no link.
 */
package unnamed;

public abstract class WidgetLink extends Widget {

    public Widget target;
    public int index;

    public WidgetLink() {
        this.index = -1;
    }

    public final void draw(RectPacker g) {
    }

    public void clearLink() {
        this.target = null;
        this.index = -1;
    }

    public void setLink(Widget target, int index) {
        this.target = target;
        this.index = index;
    }

}
