/*
 * Scrolls a child layout group over an array of item widgets and keeps two arrow entities in step
 * with the scroll position. When horizontal is true the code measures along y and reacts to
 * direction keys 1 and 2; otherwise it measures along x and reacts to keys 3 and 4. handleFallback
 * turns navigation events -122 to -120 into a step of plus or minus one. Event -115 realigns the
 * items, and event -128 highlights the arrows. readFrom loads arrows, layout, flags and items,
 * then calls alignItems. alignItems sets the layout offset and then refreshes arrow visibility and
 * active state from layout.computeShift on the first and last visible items.
 */
package unnamed;

public class ScrollList extends Group {

    public boolean horizontal = true;
    /**
     * When true and every item fits in the layout, alignItems centres the items instead of
     * aligning them to the first one.
     */
    public boolean wrap;
    public int selectedIndex;
    public int count;
    public Group layout;
    public Widget[] items = null;
    public Entity leftArrow;
    public Entity rightArrow;

    /**
     * Returns true when the event is consumed. Event -128 returns false after setting the arrow
     * highlights, so the event keeps travelling.
     */
    public final boolean handleFallback(Widget src, int event, int num) {
        if (event == -115) {
            alignItems();
            return true;
        }
        if (event == -128) {
            if (this.rightArrow != null) {
                boolean bVal = false;

                if (num != 0) {
                    bVal = true;
                }
                this.rightArrow.setHighlighted(bVal);
                this.leftArrow.setHighlighted(bVal);
            }
            return false;
        }
        // Only events -122, -121 and -120 reach the direction mapping below; everything else goes
        // to the parent.
        if (event < -122 || event > -120) {
            return super.handleFallback(src, event, num);
        }
        int i3 = 0;
        if (this.horizontal) {
            if (num == 1) {
                i3 = -1;
            } else if (num == 2) {
                i3 = 1;
            }
        } else if (num == 3) {
            i3 = -1;
        } else if (num == 4) {
            i3 = 1;
        }
        // A key with no direction in the current orientation goes to the isKeyHandled hook first,
        // then to the parent.
        if (i3 == 0) {
            if (isKeyHandled(event, num)) {
                return true;
            }
            return super.handleFallback(src, event, num);
        } else if (this.count <= 0) {
            return true;
        } else {
            if (this.rightArrow != null) {
                Entity bitmap;

                if (i3 == 1) {
                    bitmap = this.rightArrow;
                } else {
                    bitmap = this.leftArrow;
                }
                boolean visible;

                // Event -122 clears the arrow's focus, while -121 and -120 set it; only -120
                // actually scrolls.
                if (event != -122) {
                    visible = true;
                } else {
                    visible = false;
                }
                bitmap.setFocused(visible);
            }
            if (event == -120) {
                step(i3);
            }
            return true;
        }
    }

    public boolean isKeyHandled(int signalType, int signalValue) {
        return false;
    }

    public void step(int direction) {
        moveSelection(direction, true);
    }

    public final Widget getItem(int index) {
        return this.items[index];
    }

    /**
     * Needs count > 0. It returns the first item that is visible and whose owner is inside layout,
     * and falls back to items[0] even if that item is hidden.
     */
    public final Widget firstVisible() {
        Widget[] elements = this.items;

        for (int i = 0; i < this.count; i++) {
            Widget currentWidget = elements[i];

            if (currentWidget.visible && this.layout.containsNode(currentWidget.owner)) {
                return currentWidget;
            }
        }
        return elements[0];
    }

    /**
     * Mirror of firstVisible, scanning from the end and falling back to the last item.
     */
    public final Widget lastVisible() {
        Widget[] elements = this.items;

        for (int i = this.count - 1; i >= 0; i--) {
            Widget currentWidget = elements[i];

            if (currentWidget.visible && this.layout.containsNode(currentWidget.owner)) {
                return currentWidget;
            }
        }
        return this.items[this.count - 1];
    }

    public final void alignItems() {
        if (this.count > 0) {
            Widget firstWidget = firstVisible();
            Widget lastWidget = lastVisible();
            boolean bVal;
            if (this.horizontal) {
                // Span from the first item's top to the last item's bottom. For example, first.y 0
                // and last at y 90 with height 20 gives 109, which overflows a layout of height
                // 100.
                if ((short) (lastWidget.y + lastWidget.height - 1) - firstWidget.y > this.layout.height) {
                    bVal = true;
                } else {
                    bVal = false;
                }
            } else if ((short) (lastWidget.x + lastWidget.width - 1) - firstWidget.x > this.layout.width) {
                bVal = true;
            } else {
                bVal = false;
            }
            short i2 = this.layout.offsetX;
            short i3 = this.layout.offsetY;
            // Centre the items when they all fit, otherwise line up with the first one
            if (this.wrap && !bVal) {
                if (this.horizontal) {
                    short i5 = firstWidget.y;
                    // Centering example: first.y 10, last item at y 50 with height 20 (bottom 69),
                    // layout height 100 gives -(10 + 100 - 69) / 2 = -20 after integer division.
                    i3 = (short) (-(i5 + this.layout.height - (short) (lastWidget.y + lastWidget.height - 1)) / 2);
                } else {
                    short i6 = firstWidget.x;
                    i2 = (short) (-(i6 + this.layout.width - (short) (lastWidget.x + lastWidget.width - 1)) / 2);
                }
            } else if (this.horizontal) {
                // When the items overflow, or wrap is off, the offset lines up with the first
                // visible item's coordinate.
                i3 = firstWidget.y;
            } else {
                i2 = firstWidget.x;
            }
            this.layout.setOffset(i2, i3);
        }
        // These run even when count is 0, so an empty list ends with both arrows hidden.
        updateArrows();
        updateScrollHints();
    }

    /**
     * The left arrow is active when computeShift gives the first visible item a negative second
     * component, and the right arrow when the last one's is positive. Nothing changes when there
     * are no arrows or no items.
     */
    public void updateScrollHints() {
        if (this.rightArrow != null && this.count > 0) {
            boolean bVal;
            short[] s2 = new short[2];

            this.layout.computeShift(s2, firstVisible(), false);
            if (s2[1] < 0) {
                bVal = true;
            } else {
                bVal = false;
            }
            this.leftArrow.setActive(bVal);
            this.layout.computeShift(s2, lastVisible(), true);
            if (s2[1] > 0) {
                bVal = true;
            } else {
                bVal = false;
            }
            this.rightArrow.setActive(bVal);
        }
    }

    /**
     * Shows both arrows only when some component of the first or last item's shift is nonzero. An
     * empty list leaves wholeRange false and hides them.
     */
    public final void updateArrows() {
        if (this.rightArrow != null) {
            boolean wholeRange = false;

            if (this.count > 0) {
                short[] s2 = new short[2];

                this.layout.computeShift(s2, firstVisible(), false);
                boolean xAtStart, yAtStart;

                if (s2[0] == 0) {
                    xAtStart = true;
                } else {
                    xAtStart = false;
                }
                if (s2[1] == 0) {
                    yAtStart = true;
                } else {
                    yAtStart = false;
                }
                this.layout.computeShift(s2, lastVisible(), true);
                boolean xAtEnd_, yAtEnd;

                if (s2[0] == 0) {
                    xAtEnd_ = true;
                } else {
                    xAtEnd_ = false;
                }
                if (s2[1] == 0) {
                    yAtEnd = true;
                } else {
                    yAtEnd = false;
                }
                if (!xAtStart || !yAtStart || !xAtEnd_ || !yAtEnd) {
                    wholeRange = true;
                }
            }
            this.rightArrow.setVisible(wholeRange);
            this.leftArrow.setVisible(wholeRange);
        }
    }

    /**
     * For dir 1 it scans forward for the first visible item with a positive second shift
     * component; for any other dir it scans backward for a negative one. If no item qualifies,
     * nothing moves and no -113 event is dispatched.
     */
    public void moveSelection(int dir, boolean validate) {
        int first = -1;
        short[] iArr1 = new short[2];

        Widget[] wiiIttems = this.items;

        if (dir == 1) {
            for (int i = 0; i < this.count; i++) {
                this.layout.computeShift(iArr1, wiiIttems[i], true);
                if (iArr1[1] > 0 && wiiIttems[i].visible) {
                    first = i;
                    break;
                }
            }
        } else {
            for (int i2 = this.count - 1; i2 >= 0; i2--) {
                this.layout.computeShift(iArr1, wiiIttems[i2], false);
                if (iArr1[1] < 0 && wiiIttems[i2].visible) {
                    first = i2;
                    break;
                }
            }
        }
        if (first >= 0) {
            if (wiiIttems[first] instanceof Label) {
                SampleReader reader = ((Label) wiiIttems[first]).font;

                // A label scrolls the layout by dir times the sum of its font reader's
                // getBytesRead() and flags; any other widget is aligned to the layout edge chosen
                // by dir.
                this.layout.move((short) 0, (short) (dir * (reader.getBytesRead() + reader.flags)));
            } else {
                Group wiiLayout = this.layout;
                Widget candidate = wiiIttems[first];
                boolean bVal;

                if (dir == 1) {
                    bVal = true;
                } else {
                    bVal = false;
                }
                wiiLayout.alignTo(candidate, bVal);
            }
            updateScrollHints();
            dispatch(this, -113, 0);
        }
    }

    /**
     * Field order must match the stream: right arrow, left arrow, layout, horizontal, wrap, count,
     * selectedIndex, then count items. alignItems runs last, so the offset is computed from the
     * loaded items.
     */
    public void readFrom(ObjectReader rec) {
        super.readFrom(rec);
        this.rightArrow = (Entity) rec.readObject((short) 20, true, false);
        this.leftArrow = (Entity) rec.readObject((short) 20, true, false);
        this.layout = (Group) rec.readObject((short) 1, true, false);
        this.horizontal = rec.readBoolean();
        this.wrap = rec.readBoolean();
        this.count = rec.readInt();
        this.selectedIndex = rec.readInt();
        this.items = new Widget[this.count];

        for (int i = 0; i < this.count; i++) {
            Widget item = (Widget) rec.readObject((short) -56, true, false);

            this.items[i] = item;
        }
        alignItems();
    }

}
