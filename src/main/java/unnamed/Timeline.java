/*
 * Advances a list of child Drawables by elapsed time, optionally scaled by the 16.16 factor in
 * scale, and keeps the running total in position. Children removed during a tick are set to null
 * and compacted afterwards, so removeChild can be called while children are being updated without
 * shifting the loop.
 */
package unnamed;

import java.util.Vector;

public class Timeline extends Drawable {
    
    public int phase;
    
    public int position;
    
    public int scale = 65536;
    
    public Vector children;
    
    public boolean dirtyChildren;
    
    public boolean paused;

    public Timeline() {
        this.children = new Vector(0, 32);
        this.phase = 0;
    }

    public final void onSizeChanged(int n, int n2) {
        // A paused timeline or a zero scale freezes time, but pending removals are still
        // compacted.
        boolean stopped = this.paused || this.scale == 0;
        if (!stopped) {
            if (this.scale != 65536) {
                // scale elapsed time in 16.16 fixed point, keeping the fraction in phase
                int n3 = (int)((long)(n2 << 16) * this.scale >> 16) + this.phase;
                // With scale 0x8000 and n2 = 15, the product is 7.5 in fixed point, so 7 is
                // applied and the half carries over in phase to the next tick.
                n2 = n3 >> 16;
                this.phase = n3 - (n2 << 16);
            }
            this.position += n2;
            int n4 = this.position;
            // Children added during this loop are still visited, but they receive a delta of 0.
            int size = this.children.size();
            for (int i = 0; i < this.children.size(); ++i) {
                Drawable renderable = (Drawable)this.children.elementAt(i);
                if (renderable != null) {
                    if (i >= size) {
                        n2 = 0;
                    }

                    renderable.onSizeChanged(n4, n2);
                }
            }
        }
        int indexOf;
        if (this.dirtyChildren) {
            Vector children;
            // Each null slot is filled with the last element and the list is shortened, so child
            // order is not kept.
            while (-1 != (indexOf = (children = this.children).indexOf(null))) {

                children.setElementAt((Drawable)children.elementAt(children.size() - 1), indexOf);

                children.removeElementAt(children.size() - 1);
            }
            this.dirtyChildren = false;
        }
    }

    public final void setScale(final int n) {
        this.scale = n >> 0;
    }

    public final int getScale() {
        return this.scale << 0;
    }

    public final void addChild(Drawable renderable) {
        // Adding a child that is already present does nothing.
        if (this.children.indexOf(renderable) < 0) {
            this.children.addElement(renderable);
        }
    }

    public final void removeChild(Drawable renderable) {
        int index = this.children.indexOf(renderable);
        if (index > -1) {
            this.children.setElementAt(null, index);
            this.dirtyChildren = true;
        }
    }
}
