/*
 * Base UI element positioned relative to its owner group. Absolute coordinates and redraw
 * rectangles walk the owner chain, subtracting each owner's offsetX and offsetY. Every geometry or
 * visibility change calls pushLayout before and after, so both the old and the new screen areas go
 * to the shared RectPacker in LaneScreen.registry, but only while the whole chain is visible and
 * ends at the screen root. dispatch bubbles events up the owner chain, and applyAttribute moves
 * tween values into and out of the geometry using a 16-bit shift.
 */
package unnamed;

/**
 * Base UI element: position, size, visibility and its place in the owner chain.
 */
public abstract class Widget
    extends Drawable
{
    public short x, y, width, height;
    public Group owner;
    public Widget child;
    public boolean visible;

    public Widget() {
        this.visible = true;
    }

    public Widget getRoot()
    {
        return this;
    }

    public final void setPosition(short[] pos )
    {
        this.moveTo( pos[ 0x0 ], pos[ 0x1 ] );
    }

    public final short[] getBounds()
    {
        return LaneScreen.rect( this.x, this.y, this.width, this.height );
    }

    /**
     * Example: x 5 under an owner at absolute x 100 with offsetX 20 gives 85.
     */
    public final short getAbsoluteX( )
    {
        if ( this.owner != null )
        {
            return ( short ) (this.x + this.owner.getAbsoluteX( ) - this.owner.offsetX );
        }

        return this.x;
    }

    public final short getAbsoluteY( )
    {
        if ( this.owner != null )
        {
            return ( short ) (this.y + this.owner.getAbsoluteY() - this.owner.offsetY );
        }

        return this.y;
    }

    public abstract void draw(RectPacker packer);

    public boolean handleEvent(final Widget currentNode, final int code, final int value) {
        return false;
    }

    public boolean handleFallback(final Widget currentNode, final int code, final int value) {
        return false;
    }

    public final boolean containsNode(final Widget currentNode) {
        Widget transform = currentNode;
        while ( transform != null) {
            if ( transform == this ) {
                return true;
            }
            transform = transform.owner;
        }
        return false;
    }


    /**
     * At each level handleEvent is tried before handleFallback; the first true stops the walk, and
     * the walk always includes this widget.
     */
    public final void dispatch(final Widget currentNode, final int code, final int value) {
        Widget transform =  this;
        do {
            if ( transform.handleEvent(currentNode, code, value) || transform.handleFallback(currentNode, code, value)) {
                return;
            }
            transform = transform.owner;
        } while (transform != null);
    }

    public void applyAttribute(int attr, boolean apply, PointTween property) {
        if (apply) {
            short valX = 0x0;
            short valY = 0x0;
            // Attributes 1 to 3 read x from values[0] and y from values[1], adding values[4] and
            // values[5] when doubled is nonzero; the sum is shifted because + binds before >>, so
            // 0x30000 plus 0x10000 gives 4.
            if (1 == attr || 2 == attr ||  3 == attr) {
                int[] values = property.values;
                if ( property.doubled != 0x0) {
                    valX = (short) (values[0x0] + values[0x4] >> 0x10);
                }
                else {
                    valX = (short) (values[0x0] >> 0x10);
                }
                values = property.values;
                if ( property.doubled != 0x0) {
                    valY = (short) (values[0x1] + values[0x5] >> 0x10);
                }
                else {
                    valY = (short) (values[0x1] >> 0x10);
                }
            }
            switch (attr) {
                case 1: {
                    this.moveTo(valX, valY);
                    return;
                }
                case 2: {
                    this.setSize(valX, valY);
                    return;
                }
                case 3: {
                    // Resizes about the centre: x 10 and width 20 with a new width of 10 gives a
                    // new x of 15.
                    this.setBounds((short) (this.x + (this.width >> 0x1) - (valX >> 0x1)), (short) (this.y + (this.height >> 0x1) - (valY >> 0x1)), valX, valY);
                    return;
                }
                case 4: {
                    final short[] corners =  property.currentPosition() ;
                    this.setBounds(corners[0x0], corners[0x1], corners[0x2], corners[0x3]);
                    return;
                }
                case 5: {
                    final int[] values = property.values;
                    int value;
                    if ( property.doubled != 0x0) {
                        value = values[0x0] + values[0x4] >> 0x10;
                    }
                    else {
                        value = (values[0x0] >> 0x10);
                    }
                    // Only the low bit of the integer part decides visibility.
                    this.setVisible((value & 0x1) != 0x0);
                    return;
                }
            }
        } else {

            // Capture direction: writes the current geometry or visibility into the tween;
            // attribute 5 stores 1<<16 or 0 in values[4].
            switch (attr) {
                case 1: {
                    property.setPosition(this.x, this.y);
                    return;
                }
                case 2:
                case 3: {
                    property.setPosition(this.width, this.height);
                    return;
                }
                case 4: {
                    property.setCorners(this.x, this.y, this.width, this.height);
                    return;
                }
                case 5: {
                    final int[] values = property.values;
                    int value;
                    if (this.visible) {
                        value = 0x1;
                    }
                    else {
                        value = 0x0;
                    }
                    values[0x4] = (value << 0x10);
                    return;
                }
            }
        }

        // Only attributes outside 1 to 5 reach here.
        super.applyAttribute(attr, apply, property);
    }

    public void onVisibilityChanged(boolean visible) {
        if (!visible) {
            // A hidden current node hands the focus back to the screen root
            GameCore screen = LaneScreen.context.resources;
            if (screen.currentNode == this) {
                LaneScreen.context.resources.replaceRoot(screen);
            }
        }
    }

    public void onLayout() {
    }

    /**
     * A hidden ancestor, or a chain that does not end at LaneScreen.context.resources, means
     * nothing is packed; the widget's own visible flag is not checked, so hiding a widget still
     * reports its area.
     */
    public final void pushLayout()
    {
        RectPacker shared = LaneScreen.registry;
        short destX = this.x;
        short destY = this.y;
        short destWidth = this.width;
        short destHeight = this.height;

        Group node = this.owner;

        if ( node != null ) {
            Widget root = this;
            short shiftX = 0x0;
            short shiftY = 0x0;
            for ( ; node != null; node = node.owner ) {
                if (!node.visible) {
                    return;
                }
                shiftX = (short) (shiftX + node.x - node.offsetX);
                shiftY = (short) (shiftY + node.y - node.offsetY);
                root = node;
            }
            if (LaneScreen.context.resources != root) {
                return;
            }
            short left = (short) (destX + shiftX);
            short top = (short) (destY + shiftY);
            // Clip against the owner's visible area
            short clipLeft = (short) (shiftX + this.owner.offsetX);
            short clipTop = (short) (shiftY + this.owner.offsetY);
            int clipRight = clipLeft + this.owner.width;
            int right = left + destWidth;
            int clipBottom = clipTop + this.owner.height;
            int bottom = top + destHeight;
            // Example: with the owner at screen x 0 and width 100, a widget at x 90 with width 30
            // has its right edge 120 cut to 100, so it packs a width of 10.
            if (clipLeft > left) {
                left = clipLeft;
            }
            if (clipTop > top) {
                top = clipTop;
            }
            if (clipRight < right) {
                right = clipRight;
            }
            if (clipBottom < bottom) {
                bottom = clipBottom;
            }

            shared.packRect(left, top, (short) (right - left), (short) (bottom - top));
            return;
        }
        // An ownerless widget packs its raw bounds only when it is the screen root.
        if (this == LaneScreen.context.resources) {
            shared.packRect(destX, destY, destWidth, destHeight);
        }
    }


    /**
     * The first pushLayout marks the old area and the second the new one; onLayout runs between
     * them with the fields already updated.
     */
    public final void moveTo( short x, short y )
    {
        this.pushLayout();
        this.x = x;
        this.y = y;
        this.onLayout();
        this.pushLayout();
    }

    public final void setSize(short width, short height)
    {
        this.pushLayout();
        this.width = width;
        this.height = height;
        this.onLayout();
        this.pushLayout();
    }

    public final void setBounds( final short x,  final short y,  final short width, final short height)
    {
        this.pushLayout();
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.onLayout();
        this.pushLayout();
    }

    /**
     * The loop always ends at the topmost widget, which is then compared with the screen root.
     */
    public final boolean isRootAttached()
    {
        Widget widget = this;
        Widget top;
        do {
            top = widget;
            widget = widget.owner;
        } while ( widget != null );
        return top == LaneScreen.context.resources;
    }

    /**
     * Detaching a root-attached widget reports its area and calls onVisibilityChanged(false),
     * which can move focus to the screen; passing null only detaches.
     */
    public final void setOwner(final Group owner) {
        final Group remove = this.owner;
        if (null != remove) {
            if (this.isRootAttached()) {
                this.pushLayout();
                this.onVisibilityChanged(false);
            }
            remove.removeChild(this);
        }
        if ((this.owner = owner) != null) {
            owner.addChild(this);
            if (this.isRootAttached()) {
                this.pushLayout();
                this.onVisibilityChanged(true);
            }
        }
    }

    public void onShown() {
    }

    /**
     * Only a real change triggers onShown and pushLayout; onShown runs with the new flag already
     * set.
     */
    public final void setVisible(boolean bvisible) {
        if (visible != bvisible) {
            visible = bvisible;
            onShown();
            pushLayout();
        }
    }

    /**
     * Reads four shorts, then one byte, in this order; only bit 0 of the byte sets visible.
     */
    public void readFrom(ObjectReader reader) {
        this.x = reader.readShort();
        this.y = reader.readShort();
        this.width = reader.readShort();
        this.height = reader.readShort();
        this.visible = (reader.readByte() & 0x1) != 0x0;
    }
}
