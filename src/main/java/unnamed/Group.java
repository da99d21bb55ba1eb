package unnamed;

/**
 * Children form a singly linked chain through each child's child field, from firstChild to
 * lastChild. offsetX/offsetY scroll the content: children are drawn at this group's position minus
 * the offset.
 */
public class Group extends Widget {
    public Widget firstChild;
    public Widget lastChild;
    public boolean clipped;
    public byte layer = -1;
    public short offsetX;
    public short offsetY;
    
    public final void setOffset(short x, short y) {

        // Set up all OFFSET values
        this.offsetX = x;
        this.offsetY = y;

        // Relayout this widget.
        super.pushLayout();
    }
    public final void addChild(Widget node) {
        
        // Put child node in the entry point of the group widget if still empty.
        // OR Put child node as the child's next pointer of the last entry.
        // Relayout the added widget.
        Widget last = this.lastChild;
        // The added node becomes the tail, so its link must end the chain. A node already in this
        // chain must not be added again, because clearing its link cuts off every entry after it.
        node.child = null;
        if (last != null) {
            last.child = node;
        } else {
            this.firstChild = node;
        }
        this.lastChild = node;
        node.pushLayout();
    }
    
    /**
     * Writes into shift how far to scroll so that other becomes visible. Writes (0,0) when this
     * group is not an ancestor of other. Results are truncated to short.
     */
    public final void computeShift(short[] shift, Widget other, boolean force) {
        
        // Compute how much this group must shift to bring the other widget into view
        int resultX = 0, resultY = 0;
        int offsetX = 0, offsetY = 0;
        Group p;
        // Sums each intermediate group's position minus its scroll offset. The walk stops before
        // this group, whose own offset is applied below.
        for (p = other.owner; p != null && p != this; p = p.owner) {
            offsetX += p.x - p.offsetX;
            offsetY += p.y - p.offsetY;
        }
        if (p == null) {
            shift[0] = 0;
            shift[1] = 0;
            return;
        }
        int dxA = offsetX + other.x - this.offsetX;
        int dyA = offsetY + other.y - this.offsetY;
        // rx and ry are how far the far edge sticks out. For example, with width 100, dxA 80 and
        // other.width 40, rx is 20, so the view scrolls 20.
        int rx = dxA + other.width - this.width;
        int ry = dyA + other.height - this.height;
        boolean grewX = other.width > this.width;
        boolean grewY = other.height > this.height;
        // The near edge wins when other starts before the view or is larger than it, so its
        // top-left stays visible.
        if ((dxA < 0) || grewX) {
            resultX = dxA;
        }
        // With force, a positive far-edge overhang replaces the near-edge value even in those
        // cases.
        if (force || ((dxA >= 0) && !grewX)) {
            if (rx > 0) {
                resultX = rx;
            }
        }
        if ((dyA < 0) || grewY) {
            resultY = dyA;
        }
        if (force || ((dyA >= 0) && !grewY)) {
            if (ry > 0) {
                resultY = ry;
            }
        }
        shift[0] = (short) resultX;
        shift[1] = (short) resultY;
    }
    
    public void draw(RectPacker packer) {
        
        // Shift the packer by this group's position and offset, clip to the group's
        // bounds if needed, then draw the visible children.
        short dx = (short) (this.x - this.offsetX);
        short dy = (short) (this.y - this.offsetY);
        // The packer offset is shifted here and undone by the same dx and dy at the end. Both
        // steps must stay paired.
        packer.offsetX += dx;
        packer.offsetY += dy;
        if (this.clipped) {
            // cx and cy are the packer's clip origin in this group's content coordinates. That
            // clip is intersected with the group's visible window (offset, width, height). An
            // empty result draws nothing.
            short cx = (short) (packer.x - packer.offsetX);
            short cy = (short) (packer.y - packer.offsetY);
            short packWidth = packer.width;
            short packHeight = packer.height;
            short left = this.offsetX;
            short top = this.offsetY;
            short w = this.width;
            int r = (cx + packWidth);
            int r1 = (left + w);
            int b = (cy + packHeight);
            int b1 = (top + height);
            if (cx > left) {
                left = cx;
            }
            if (cy > top) {
                top = cy;
            }
            if (r < r1) {
                r1 = r;
            }
            if (b < b1) {
                b1 = b;
            }
            short w2 = (short) (r1 - left);
            short h2 = (short) (b1 - top);
            if ((w2 > 0) && (h2 > 0)) {
                packer.setOffsetRect(left, top, w2, h2);
                renderChildren(packer);
                // Puts back the clip read above, in the same offset frame.
                packer.setOffsetRect(cx, cy, packWidth, packHeight);
            }
        } else {
            renderChildren(packer);
        }
        // Runs even when the clip was empty, so the caller's packer offset is always restored.
        packer.offsetX = (short) ((-dx) + packer.offsetX);
        packer.offsetY += -dy;
    }
    /**
     * There is no bounds check. On an empty group, index 0 returns null, and index equal to the
     * child count also returns null. Any larger index throws NullPointerException.
     */
    public final Widget getChild(int index) {

        // For each of the widgets in the group widget, start from the first child 
        // Then loop through that child to find the next one.
        Widget child = this.firstChild;
        for (int i = 0; i < index; i++) {
            child = child.child;
        }

        // Return this child.
        return child;
    }
    
    public final void renderChildren(RectPacker packer) {

        // For every widget in the parent, if it is supposed to be visible
        // Then draw the target widget into the RectPacker
        Widget child = this.firstChild;
        while (child != null) {
            if (child.visible) {
                child.draw(packer);
            }
            child = child.child;
        }
    }
    public final void move(short dx, short dy) {
        
        this.offsetX += dx;
        this.offsetY += dy;
        super.pushLayout();
    }
    public final void alignTo(Widget other, boolean force) {
        
        // Shift this group so that the other widget comes into view
        short[] shift = new short[2];
        computeShift(shift, other, force);
        this.move(shift[0], shift[1]);
    }
    /**
     * target must be a child of this group. When target is the tail, lastChild moves back to its
     * predecessor.
     */
    public final void removeChild(Widget target) {
        
        // Find the widget before the target, then unlink the target from the chain.
        Widget next = target.child;
        Widget prev = null;
        for (Widget child = this.firstChild; child != null && target != child; child = child.child) {
            prev = child;
        }
        Widget prevLink = prev;
        if (next == null) {
            this.lastChild = prev;
        }
        if (prevLink != null) {
            prevLink.child = next;
        } else {
            this.firstChild = next;
        }
        target.child = null;
        target.pushLayout();
    }
    /**
     * The read order must match the stream layout: base fields, offsets, clipped, layer, child
     * count, then the children. A count of zero or less reads no children.
     */
    public void readFrom(ObjectReader reader) {
        
        super.readFrom(reader);
        this.offsetX = reader.readShort();
        this.offsetY = reader.readShort();
        this.clipped = reader.readBoolean();
        this.layer = reader.readByte();
        short count = reader.readShort();
        for (int i = 0; i < count; i++) {
            Widget node = (Widget) reader.readObject((short) -56, true, false);
            node.setOwner(this);
        }
    }
    
    /**
     * Children are notified before the group dispatches event -123, with 1 for visible and 0 for
     * hidden.
     */
    public final void onVisibilityChanged(boolean visible) {
        
        super.onVisibilityChanged(visible);
        for (Widget child = this.firstChild; child != null; child = child.child) {
            child.onVisibilityChanged(visible);
        }
        int flag;
        if (visible) {
            flag = 1;
        } else {
            flag = 0;
        }
        dispatch(this, -123, flag);
    }
    public final void applyAttribute(int attr, boolean set, PointTween data) {
        if (set)
        {
            switch(attr)
            {
            case 13:
                {
                    short[] pos = data.currentPosition();
                    short sx = pos[0];
                    short sy = pos[1];
                    short sw = pos[2];
                    short sh = pos[3];
                    // The old position must be read before setBounds. Moving the offset by the
                    // same delta keeps x - offsetX unchanged, so the children stay where they were
                    // drawn.
                    short oldX = this.x;
                    short oldY = this.y;
                    setBounds(sx, sy, sw, sh);
                    this.move((short)(sx - oldX), (short)(sy - oldY));
                    break;
                }
            default:
                super.applyAttribute(attr, set, data);
            }
        } else {
        switch(attr)
        {    
            case 13: 
                // The get path copies the current bounds into data.
                data.setCorners(x, y, width, height); 
                break;
            
            default:
                super.applyAttribute(attr, set, data);
                break;
            }
        }
    }
}
