/*
 * Implements multi-tap text entry on a keypad. Each key code maps to a run of characters in
 * keyText, and repeated presses of the same key within 800 ms cycle through that run, while a
 * pause or a different key commits the character. Typed text lives in buffer and refresh mirrors
 * it to the card label, while advance moves the caret widget in listener to the position held in
 * count. Editing starts only after event -128 with value 1, and onSizeChanged must then receive
 * elapsed time so the caret blinks and pending characters commit.
 */
package unnamed;

public class MultiTapInput extends Group {
    
    /**
     * The upper limit on buffer length; select ignores new characters once it is reached.
     */
    public short maxCount=255;
    
    public Label card;
    
    public Widget listener;
    
    public Bundle keyText;
    
    public Bundle buffer;
    
    /**
     * offsets[k] is where key k's characters start in keyText; key k ends before offsets[k + 1].
     * Key 9 covers indices 3..6 ("abc2"). maxEntries must be at least 20.
     */
    public int[] offsets;
    
    /**
     * The position in keyText of the character currently shown for the pending key.
     */
    public int index;
    
    /**
     * The caret position in buffer, counted in characters.
     */
    public int count;
    
    /**
     * The key code of the last character key; pressing it again while hold is running cycles
     * instead of starting a new character.
     */
    public int mode;
    
    /**
     * Milliseconds left before the pending character commits; 0 or -1 means nothing is pending.
     */
    public int hold;
    
    /**
     * Milliseconds until the caret's visibility toggles again.
     */
    public int timeout;
    
    public boolean enabled;
    
    public boolean capitalize;
    
    /**
     * When set, keys 7 to 16 type the digits 0 to 9 directly and other character keys are ignored.
     */
    public boolean upperCase;
    
    /**
     * When set, key 17 no longer toggles capitalize.
     */
    public boolean done;

    public MultiTapInput() {
        this.buffer = new Bundle();
        this.keyText = new Bundle();
        this.offsets = new int[LaneScreen.maxEntries];
        this.keyText.append(LaneScreen.toBundle("0@1abc2def3ghi4jkl5mno6pqrs7tuv8wxyz9 "));
        // Key 7 gives only "0", key 14 spans 23 to 27 ("pqrs7"), and key 18 covers the trailing
        // space. offsets[18] equals offsets[17], so key 17 has an empty run and is handled as case
        // switching instead.
        this.offsets[7] = 0;
        this.offsets[8] = 1;
        this.offsets[9] = 3;
        this.offsets[10] = 7;
        this.offsets[11] = 11;
        this.offsets[12] = 15;
        this.offsets[13] = 19;
        this.offsets[14] = 23;
        this.offsets[15] = 28;
        this.offsets[16] = 32;
        this.offsets[17] = 37;
        this.offsets[18] = this.offsets[17];
        this.offsets[19] = this.offsets[17] + 1;
    }

    public final void onSizeChanged(int n, int n2) {
        if (this.enabled) {
            // n2 is the elapsed time; while enabled, the caret toggles visibility every 800 ms.
            this.timeout -= n2;
            if (this.timeout <= 0) {
                if (this.listener != null) {
                    boolean b = !this.listener.visible;
                    this.timeout = 800;
                    this.listener.setVisible(b);
                }
            }
            if (this.hold > 0) {
                this.hold -= n2;
                // When hold runs out, the pending character is committed by moving the caret past
                // it.
                if (this.hold <= 0) {
                    this.advance( 1);
                }
            }
        }
    }

    public final boolean handleFallback(Widget n, int n2, int n3) {
        // Event -128 turns editing on (value 1) or off. It resets the caret to the buffer end and
        // adds this group to randomSource or removes it.
        if (n2 == -128) {
            boolean b = n3 == 1;
            if (b != this.enabled) {
                this.enabled = b;
                this.hold = 0;
                this.count = LaneScreen.stringLength(this.buffer.data);
                this.advance(0);
                if (this.listener != null) {
                    this.timeout = 800;
                    this.listener.setVisible(b);
                }
                if (this.enabled) {
                    LaneScreen.context.resources.replaceRoot((this));
                    LaneScreen.context.resources.randomSource.addChild((this));
                } else {
                    LaneScreen.context.resources.randomSource.removeChild((this));
                }
            }
            return true;
        }
        // Only events -122 to -120 with key codes 6 to 18, 26 or 27 are handled here; apart from
        // the delete case below, -121 and -120 are consumed without changing the text.
        if (n2 < -122 || n2 > -120) {
            return super.handleFallback(n, n2, n3);
        }
        boolean validKey = n3 >= 6 && n3 < 19;
        if (!validKey && n3 != 27 && n3 != 26) {
            validKey = false;
        }
        else {
            validKey = true;
        }


        if (!validKey) {
            return super.handleFallback(n, n2, n3);
        }
        // Delete on an empty buffer commits any pending character and returns false, so the key
        // goes on to other handlers.
        if (n3 == 6 && LaneScreen.stringLength(this.buffer.data) == 0) {
            if (this.hold > 0) {
                this.hold = -1;
                this.advance( 1);
            }
            return false;
        }
        if (n2 != -122) {
            return true;
        }
        switch (n3) {
            default: {
                if (this.upperCase && (n3 < 7 || n3 > 16)) {
                    return true;
                }
                // Pressing the same key again steps to the next character of its run, wrapping to
                // the start, and restarts the 800 ms hold; for example, three presses of key 9
                // show a, b, then c.
                if (this.hold > 0) {
                    if (n3 == this.mode) {
                        ++this.index;
                        this.hold = 800;
                        if (this.index == this.offsets[this.mode + 1]) {
                            this.index = this.offsets[this.mode];
                        }
                        // The pending character sits at count, so it is removed and the next one
                        // set in its place, leaving count unchanged.
                        this.buffer.removeAt(this.count);
                        this.buffer.setCharAt(this.count, this.currentChar());
                        this.refresh();
                        this.advance( 0);
                        // Event -112 carries 2 for a cycled character, 1 for a new character from
                        // select, and 0 for a deletion.
                        this.dispatch(this, -112, 2);
                        return true;
                    }
                    this.select(n3);
                    return true;
                }
                this.select(n3);
                return true;
            }
            case 6: {
                // Delete first commits any pending character, then removes the character before
                // the caret and steps back one.
                if (this.hold > 0) {
                    this.hold = -1;
                    this.advance( 1);
                }
                if (this.count > 0) {
                    this.buffer.removeAt(this.count - 1);
                    this.refresh();
                    this.advance(-1);
                    this.dispatch(this, -112, 0);
                    
                }
                return true;
            }
            case 17: {
                if (this.hold > 0) {
                    this.hold = -1;
                    this.advance( 1);
                }
                // Key 17 commits any pending character and flips capitalize unless done is set.
                boolean b = !this.capitalize;
                if (!this.done) {
                    this.capitalize = b;
                }
                return true;
            }


        }
    }

    public final void start() {
        // Seeds the buffer from the card's current text and places the caret at its end.
        this.buffer.append(this.card.text);
        this.count = LaneScreen.stringLength(this.buffer.data);
        this.refresh();
        this.advance( 0);
    }

    /**
     * Removes the first occurrence of b from keyText. Every offset strictly greater than its index
     * drops by one; for example, removing '@' at index 1 leaves key 8 covering only index 1 and
     * makes key 9 start at 2.
     */
    public final void removeChar(byte b) {
        Bundle di2 = this.keyText;
        int cstrLength = LaneScreen.stringLength(di2.data);
        int index = 0;
        int n3;
        while (true) {
            if (index < cstrLength) {
                if (di2.data[index] == b) {
                    n3 = index;
                    break;
                }
                ++index;
            }
            else {
                n3 = -1;
                break;
            }
        }
        final int n4 = n3;
        if (n3 >= 0) {
            this.keyText.removeAt(n3);
            for (int i = 0; i < LaneScreen.maxEntries; ++i) {
                if (this.offsets[i] > n4) {
                    this.offsets[i] -= 1;
                }
            }
        }
    }

    /**
     * Moves the caret by n and places it. The row is the last whose break is not past count, and x
     * is capped at the card width.
     */
    private void advance(int n) {
        this.count += n;
        final boolean enabled = this.enabled;
        if (this.listener != null) {
            this.timeout = 800;
            this.listener.setVisible(enabled);
        }
        Label label = this.card;
        int count = this.count;
        short[] column;
        if (!label.multiLine) {
            column = LaneScreen.pair((short)count, (short) 0);
        } else {
            short row;
            // With breaks 0, 10 and 20 on two lines, count 15 gives row 1, column 5. Count 10
            // lands at column 0 of row 1, not at the end of row 0.
            for (row = 0; row < label.lineCount && count > label.breaks[row]; row++) {}
            if (row == label.lineCount || count < label.breaks[row]) {
                row--;
            }
            column = LaneScreen.pair((short)(count - label.breaks[row]), row);
        }

        short[] a = LaneScreen.copyPair(column);
        Label v1 = this.card;
        short line = a[1];
        Bundle b1;
        if (!v1.multiLine) {
            b1 = v1.text;
        }
        else {
            b1 = new Bundle(v1.text, v1.breaks[line], v1.breaks[line + 1] - v1.breaks[line]);
        }

        Bundle bx1 = new Bundle(b1);
        // l is the width of the whole caret line and width is the width of the text before the
        // caret; alignOffset derives a horizontal shift from the card's padding, its width and l.
        short l = (short)this.card.font.readInto(bx1, 0, LaneScreen.stringLength((bx1).data), false);
        int width = this.card.font.readInto(bx1, 0, a[0], false);
        short shift = LaneScreen.alignOffset(this.card.padding, this.card.width, l);
        Widget s = this.listener;
        final int n2 = width + shift;
        int width2 = this.card.width;
        if (n2 < width2) {
            width2 = n2;
        }
        // y is the row number times the font's getBytesRead value.
        s.moveTo((short)width2, (short)(a[1] * this.card.font.getBytesRead()));
        this.alignTo(this.listener,  true);
    }

    private void refresh() {
        Bundle bx1 = new Bundle(this.buffer);
        this.card.setText(bx1);

        // In single-line mode, the card keeps its width while the text fits in the group width
        // minus the caret width; otherwise it grows to the text width and is realigned. Multi-line
        // mode resizes the group to the card width plus the caret width.
        if (!this.card.multiLine) {
            this.card.setWrapping(false);
            final short n = (short) (this.width - this.listener.width);
            if (this.card.lineWidths[0] < n && this.card.width <= n) {
                return;
            }
            Widget target = this.card;
            final short lineWidth = this.card.lineWidths[0];
            short width = n;
            if (lineWidth > n) {
                width = lineWidth;
            }
            target.setSize( width,  this.card.height);
            this.alignTo(this.card,  true);
        }
        else {
            this.setSize((short)(this.card.width + this.listener.width), this.card.height);
        }
    }

    private byte currentChar() {
        if (this.upperCase) {
            // Digit mode ignores index: key 7 gives '0' (48) and key 16 gives '9'.
            return (byte)(48 + (this.mode - 7));
        }
        byte b = this.keyText.data[this.index];
        if (this.capitalize) {
            // Lowercase letters move to the uppercase range; for example, 'c' (99) becomes 'C'
            // (67).
            int i = b - 97;
            if (i >= 0 && i <= 26) {
                b = (byte)(65 + i);
            }
        }
        return b;
    }

    private void select(int n) {
        // Once buffer reaches maxCount the key is ignored entirely, including the commit of any
        // pending character.
        if (LaneScreen.stringLength(this.buffer.data) < this.maxCount) {
            if (this.hold > 0) {
                this.hold = -1;
                this.advance( 1);
            }
            this.mode = n;
            // A key with an empty run stops here, after committing any previous character.
            this.index = this.offsets[this.mode];
            if (this.index == this.offsets[this.mode + 1]) {
                return;
            }
            byte b = this.currentChar();
            this.buffer.setCharAt(this.count, b);
            this.refresh();
            // keys with more than one letter wait for further presses
            boolean b2;
            if (this.upperCase) {
                b2 = false;
            }
            else {
                b2 = (this.offsets[this.mode] != this.offsets[this.mode + 1] - 1);
            }
            if (b2) {
                this.hold = 800;
                this.advance( 0);
            }
            else {
                this.advance( 1);
            }
            this.dispatch(this, -112, 1);
        }
    }

    public final void readFrom(ObjectReader di1) {
        super.readFrom(di1);
        // Fields are read in a fixed order: caret widget, card label, maxCount, then the
        // capitalize, done and upperCase flags.
        this.listener = (Widget)di1.readObject((short)(-56), true, false);
        this.card = (Label)di1.readObject((short)18, true, false);
        this.buffer.append(this.card.text);
        this.card.setOwner(this);
        this.maxCount = di1.readShort();
        this.capitalize = di1.readBoolean();
        this.done = di1.readBoolean();
        this.upperCase = di1.readBoolean();
        Widget tmp = this.listener;
        if (this.listener != null) {
            this.listener.setOwner((Group) null);
            this.listener = null;
        }
        this.listener = tmp;
        // The caret takes this group as owner, is shown only while editing is enabled, and is
        // placed at count.
        if (this.listener != null) {
            this.listener.setOwner(this);
            this.listener.setVisible( this.enabled);
            this.advance( 0);
        }

        this.clipped = true;
    }
}
