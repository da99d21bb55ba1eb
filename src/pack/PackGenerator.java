import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import javax.imageio.ImageIO;

/**
 * Writes the resource file the game opens at start-up: src/main/resources/NAME.0, where NAME is
 * the pack name in SpriteLoader's constructor. Run from the repository root:
 *
 *     java src/pack/PackGenerator.java
 *
 * The file is one chunk: int chunk length (0 = single chunk), int total length, cshort pack
 * count, one int offset per pack id, then the packs. A pack is: byte 0, int 0 (no header
 * shorts), int object count, int local count, then its objects (ObjectReader.resolve). Every
 * object starts with a cshort tag: 0 = inline (typed objects then give their type code), 1 =
 * null, n >= 2 = reference n - 2 into the parents' objects, then this pack's inline objects in
 * read order (ObjectReader.readObject).
 *
 * Art is placeholder: plain colour boxes at the sizes the layouts use. Texts are short
 * placeholders ("T<pack>.<index>" where only the code's use is known). Screen layouts are for
 * the 352x416 canvas (MainCanvas).
 *
 * Packs (id: what, reader):
 *   0       loading overlay: group, its box (GameFlow.linkPeer)
 *   1       CPU throw tables and mood rules (GameFlow phase 1, PixelScorer)
 *   2, 9, 10, 11, 12, 43..50   empty (never read, or dependencies only)
 *   3, 4    MIDI clips 0..8: menus, game (AudioController)
 *   5..8    the four bowlers, 18 objects each (ComboSet.update)
 *   13..16  the CPU bowlers' hand and style (Cell.loadBitmap)
 *   17      font (0), timed-stage points (29), mood thresholds and changes (30..32)
 *   18      loading cursor (18)
 *   19, 20  title splash (CutsceneScreen)
 *   21..41  screens: 0 root group, 1 main list, 2 and 3 the soft keys (LevelScreen), then each
 *           screen's own objects from 4 (see screens())
 *   42      the game (LaneScreen, Level, ScoreboardController/4 and the step panels; see game())
 */
public class PackGenerator
{
    static final int SW = 352, SH = 416;
    static final int PACKS = 51;

    // ---------------------------------------------------------------- output stream

    /** Bytes of one pack body; counts the inline objects (local slots) as they are written. */
    static class Out
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int locals;
        /** Tag of local slot 0: 2 + the parents' object counts. */
        int localBase;

        void u8(int v) { bytes.write(v & 255); }

        void bool(boolean v) { u8(v ? 1 : 0); }

        void i32(int v) { u8(v >> 24); u8(v >> 16); u8(v >> 8); u8(v); }

        /** ObjectReader.readCompressedShort: 7 payload bits a byte, bit 0 = more follows. */
        void cs(int v)
        {
            if (v >= -64 && v <= 63) {
                u8((v << 1) & 0xFE);
            } else if (v >= -8192 && v <= 8191) {
                u8(((v & 0x7F) << 1) | 1);
                u8(((v >> 7) << 1) & 0xFE);
            } else {
                u8(((v & 0x7F) << 1) | 1);
                u8((((v >> 7) & 0x7F) << 1) | 1);
                u8(((v >> 14) << 1) & 0xFE);
            }
        }

        void raw(byte[] b) { bytes.write(b, 0, b.length); }

        /** An object where the reader reads a typed (T) or untyped (U) object; null writes tag 1. */
        void obj(Obj o, boolean typed)
        {
            if (o == null) {
                cs(1);
            } else {
                o.write(this, typed);
            }
        }

        void obj(Obj o) { obj(o, true); }
    }

    // ---------------------------------------------------------------- object model

    interface Obj
    {
        void write(Out o, boolean typed);
    }

    /** An inline object: tag 0, the type code when typed, then the body. */
    static abstract class Node implements Obj
    {
        int code;
        int slot = -1;

        Node(int code) { this.code = code; }

        public void write(Out o, boolean typed)
        {
            if (slot >= 0) {
                throw new IllegalStateException("object written twice; use ref()");
            }
            o.cs(0);
            if (typed) {
                o.cs(code);
            }
            // The reader claims the slot before it reads nested objects.
            slot = o.locals++;
            body(o);
        }

        abstract void body(Out o);
    }

    /** A reference to an object already read in this pack. */
    static Obj ref(Node target)
    {
        return (o, typed) -> {
            if (target.slot < 0) {
                throw new IllegalStateException("reference before its object");
            }
            o.cs(o.localBase + target.slot);
        };
    }

    /** A reference to object i of the first parent pack (pack 17 for every pack that uses the font). */
    static Obj parentRef(int i)
    {
        return (o, typed) -> o.cs(2 + i);
    }

    // ---- plain data

    static Node text(String s)
    {
        return new Node(16) {
            void body(Out o) {
                byte[] b = s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
                o.cs(b.length + 1);
                o.raw(b);
                o.u8(0);
            }
        };
    }

    /** Code 8: int count, then the bytes. */
    static Node byteTable(byte[] b)
    {
        return new Node(8) {
            void body(Out o) { o.i32(b.length); o.raw(b); }
        };
    }

    /** Code 9 (ImageData): int count, then each int as 4 bytes. */
    static Node intTable(int... v)
    {
        return new Node(9) {
            void body(Out o) { o.i32(v.length); for (int x : v) o.i32(x); }
        };
    }

    /** Code 5: cshort record count, then 8 cshorts per record. */
    static Node records(short[] v)
    {
        return new Node(5) {
            void body(Out o) { o.cs(v.length / 8); for (short x : v) o.cs(x); }
        };
    }

    /** Code 12: two cshorts. */
    static Node pair(int a, int b)
    {
        return new Node(12) {
            void body(Out o) { o.cs(a); o.cs(b); }
        };
    }

    /** Code 13: three unsigned bytes (a colour). */
    static Node rgb(int c)
    {
        return new Node(13) {
            void body(Out o) { o.u8(c >> 16); o.u8(c >> 8); o.u8(c); }
        };
    }

    /** Code 7: cshort colour count, then the PLTE data and its CRC (3n + 4 bytes). */
    static Node palette(int... colours)
    {
        return new Node(7) {
            void body(Out o) { o.cs(colours.length); o.raw(plteDataAndCrc(colours)); }
        };
    }

    /** Code 25: cshort count, then the cshorts. */
    static Node shorts(int... v)
    {
        return new Node(25) {
            void body(Out o) { o.cs(v.length); for (int x : v) o.cs(x); }
        };
    }

    /** Code 10 (MidiMediaType): int length, then a MIDI file. */
    static Node midi(int note, int ticks)
    {
        byte[] file = midiFile(note, ticks);
        return new Node(10) {
            void body(Out o) { o.i32(file.length); o.raw(file); }
        };
    }

    // ---- images

    /** Code 6 (ImageHolder): int length, then a PNG file. */
    static Node image(byte[] png)
    {
        return new Node(6) {
            void body(Out o) { o.i32(png.length); o.raw(png); }
        };
    }

    /** One plain colour. */
    static Node box(int w, int h, int rgb)
    {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                img.setRGB(x, y, rgb);
        return image(png(img));
    }

    /** A palette image of one colour (index 0 of two); a code-7 palette of two colours recolours it. */
    static Node paletteBox(int w, int h, int rgb)
    {
        byte[] r = {(byte) (rgb >> 16), 0}, g = {(byte) (rgb >> 8), 0}, b = {(byte) rgb, 0};
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(1, 2, r, g, b));
        byte[] p = png(img);
        if (plteCount(p) != 2) {
            throw new IllegalStateException("palette image without a 2-colour PLTE");
        }
        return image(p);
    }

    // ---- widgets

    static abstract class Widget extends Node
    {
        int x, y, w, h;
        boolean visible = true;

        Widget(int code, int x, int y, int w, int h)
        {
            super(code);
            this.x = x; this.y = y; this.w = w; this.h = h;
        }

        /** Widget.readFrom: cshort x, y, width, height, then a byte with bit 0 = visible. */
        void widget(Out o) { o.cs(x); o.cs(y); o.cs(w); o.cs(h); o.u8(visible ? 1 : 0); }

        @SuppressWarnings("unchecked")
        <T extends Widget> T hide() { visible = false; return (T) this; }
    }

    /** Code 1. */
    static class Group extends Widget
    {
        List<Obj> children = new ArrayList<>();
        boolean clipped;

        Group(int x, int y, int w, int h, Obj... c)
        {
            this(1, x, y, w, h, c);
        }

        Group(int code, int x, int y, int w, int h, Obj... c)
        {
            super(code, x, y, w, h);
            for (Obj o : c) children.add(o);
        }

        Group add(Obj o) { children.add(o); return this; }

        /** Group.readFrom: Widget, cshort offsetX, offsetY, bool clipped, byte layer, cshort n, n widgets. */
        void group(Out o)
        {
            widget(o);
            o.cs(0);
            o.cs(0);
            o.bool(clipped);
            o.u8(-1);
            o.cs(children.size());
            for (Obj c : children) o.obj(c);
        }

        void body(Out o) { group(o); }
    }

    /** Code 20: Group, then activeRoot, active, highlighted, focused, alignY, alignX (= the command). */
    static class Entity extends Group
    {
        Obj focus;
        boolean active = true;
        int command, hotKey;

        Entity(int x, int y, int w, int h, int command, Obj... c)
        {
            super(20, x, y, w, h, c);
            this.command = command;
        }

        Entity inactive() { active = false; return this; }

        void body(Out o)
        {
            group(o);
            o.obj(focus);
            o.bool(active);
            o.bool(false);
            o.bool(false);
            o.u8(hotKey);
            o.u8(command);
        }
    }

    /** Code 18: Widget, font (code 14), text (code 16), multiLine, wrapping, padding (0/1/2). */
    static class Label extends Widget
    {
        Obj font = parentRef(FONT);
        String s;
        boolean multiLine;
        int padding;

        Label(int x, int y, int w, int h, String s)
        {
            super(18, x, y, w, h);
            this.s = s;
        }

        Label lines() { multiLine = true; return this; }

        Label centred() { padding = 1; return this; }

        void body(Out o)
        {
            widget(o);
            o.obj(font);
            o.obj(text(s));
            o.bool(multiLine);
            o.bool(multiLine);
            o.u8(padding);
        }
    }

    /** Code 2 (ColorBox, a colour box): Widget, active (filled), enabled (drawn), r, g, b. */
    static class Panel extends Widget
    {
        boolean filled, enabled = true;
        int colour;

        Panel(int x, int y, int w, int h, int colour, boolean filled)
        {
            super(2, x, y, w, h);
            this.colour = colour;
            this.filled = filled;
        }

        void body(Out o)
        {
            widget(o);
            o.bool(filled);
            o.bool(enabled);
            o.u8(colour >> 16);
            o.u8(colour >> 8);
            o.u8(colour);
        }
    }

    /**
     * The highlight box that is an entry's last child: drawn (as an outline) only while the entry
     * is selected and active (LevelScreen.applyChange).
     */
    static Panel mark(int w, int h)
    {
        Panel p = new Panel(0, 0, w, h, HILITE, false);
        p.enabled = false;
        return p;
    }

    /** Code 17: Widget, image (any image), pressed, hovered, two unused bools, an unused cshort. */
    static class Sprite extends Widget
    {
        Obj image;

        Sprite(int x, int y, int w, int h, Obj image)
        {
            super(17, x, y, w, h);
            this.image = image;
        }

        void sprite(Out o)
        {
            widget(o);
            o.obj(image);
            o.bool(false);
            o.bool(false);
            o.bool(false);
            o.bool(false);
            o.cs(0);
        }

        void body(Out o) { sprite(o); }
    }

    /** Code 3 (BallPanel): SpriteView with no image, then its sheet (AnimationFrames) and int frame. */
    static class Ball extends Sprite
    {
        Obj sheet;

        Ball(int x, int y, Obj sheet)
        {
            super(x, y, 0, 0, null);
            this.code = 3;
            this.sheet = sheet;
        }

        void body(Out o)
        {
            sprite(o);
            o.obj(sheet);
            o.i32(0);
        }
    }

    /** Code 4: U(5) frame records, then the image. One frame that shows the whole w x h image. */
    static Node sheet(int w, int h, Obj image)
    {
        return sheet(w, h, image, 1);
    }

    /** A sheet of n frames, each the whole picture. */
    static Node sheet(int w, int h, Obj image, int n)
    {
        short[] v = new short[8 * n];
        for (int i = 0; i < v.length; i += 8) {
            v[i + 2] = v[i + 6] = (short) w;
            v[i + 3] = v[i + 7] = (short) h;
        }
        return frames(v, image);
    }

    /**
     * One frame of fw x fh showing the w x h picture at its centre: the code places the pins and
     * the ball by their centre (AimController, Pointer).
     */
    static Node centred(int fw, int fh, int w, int h, Obj image)
    {
        return frames(new short[] {0, 0, (short) w, (short) h, (short) ((fw - w) / 2), (short) ((fh - h) / 2), (short) fw, (short) fh}, image);
    }

    /** Code 4: the frame records (srcX, srcY, w, h, draw offset x and y, frame w and h), then the image. */
    static Node frames(short[] v, Obj image)
    {
        return new Node(4) {
            void body(Out o)
            {
                o.obj(records(v), false);
                o.obj(image);
            }
        };
    }

    /** Code 19 (SelectionGroup) or 21 (ScrollList): a list whose items sit in a layout group. */
    static class ListBox extends Group
    {
        Group layout;
        List<Widget> items = new ArrayList<>();
        boolean horizontal, selection = true, keyFocus;
        Entity left, right;
        int initial = -1;

        /**
         * Items sit in a layout group of the list's size, stacked down (moved through with up and
         * down) or, when across, side by side (left and right). ScrollList's "horizontal" flag is
         * the up/down one: it takes keys 1 and 2 (up, down; LaneScreen.mapKey) and aligns on y.
         */
        ListBox(int x, int y, int w, int h, boolean across)
        {
            super(19, x, y, w, h);
            this.horizontal = !across;
            layout = new Group(0, 0, w, h);
            children.add(layout);
        }

        /** An entry ends with its highlight box (mark). */
        ListBox item(Widget it)
        {
            if (it instanceof Entity) ((Entity) it).add(mark(it.w, it.h));
            items.add(it);
            layout.add(it);
            return this;
        }

        /** The arrows: a box at each end of the list, shown like an entry's mark. */
        ListBox arrows()
        {
            left = new Entity(2, 4, 12, 12, 0, mark(12, 12));
            right = new Entity(w - 14, 4, 12, 12, 0, mark(12, 12));
            children.add(left);
            children.add(right);
            return this;
        }

        /** A plain scrolling list (code 21, ScrollList) instead of a selection list. */
        ListBox scroll() { selection = false; code = 21; return this; }

        void body(Out o)
        {
            group(o);
            o.obj(right == null ? null : ref(right));
            o.obj(left == null ? null : ref(left));
            o.obj(ref(layout));
            o.bool(horizontal);
            o.bool(false);
            o.i32(items.size());
            o.i32(items.size());
            for (Widget it : items) o.obj(ref(it));
            if (selection) {
                o.i32(initial);
                o.bool(true);
                o.bool(false);
            }
        }
    }

    /** Code 22 (MultiTapInput): Group with no children, caret, card (Label), maxCount, capitalize, done, upperCase. */
    static class TextInput extends Group
    {
        Widget caret;
        Label card;
        int maxCount;

        TextInput(int x, int y, int w, int h, int maxCount)
        {
            super(22, x, y, w, h);
            this.maxCount = maxCount;
            caret = new Panel(0, 0, 2, 14, 0x000000, true);
            card = new Label(0, 0, w - 4, 16, "");
        }

        void body(Out o)
        {
            group(o);
            o.obj(caret);
            o.obj(card);
            o.cs(maxCount);
            o.bool(true);
            o.bool(false);
            o.bool(false);
        }
    }

    /** Code 23: int position, bool paused, int scale (65536 = 1.0), int n, n drawables. */
    static Node timeline()
    {
        return new Node(23) {
            void body(Out o) { o.i32(0); o.bool(true); o.i32(65536); o.i32(0); }
        };
    }

    /**
     * Code 24 (ToneGenerator): PointTween (target, int offset, bool reversed), then U(25) envelope:
     * key count, channels, bytes, precision bits, blend flag, loop length, key times, samples.
     */
    static Node tween()
    {
        return new Node(24) {
            void body(Out o)
            {
                o.obj(null);
                o.i32(0);
                o.bool(false);
                // One key of one 2-byte channel at time 0, no blending, no loop
                // (LaneScreen.createTrack's layout).
                o.obj(shorts(1, 1, 2, 0, 0, 0, 0, 0), false);
            }
        };
    }

    // ---------------------------------------------------------------- font

    static final int FONT = 0;
    static final int LINE_H = 14;

    /**
     * Code 14 (SampleReader): U(15) TextLayout (U(5) glyph records, int glyph map size, cshort line
     * height), T(4) AnimationFrames (the same records, by reference: the reader replaces them with
     * the layout's anyway; and the glyph image), byte flags (extra line spacing). Glyph record: srcX, srcY, w, h,
     * spacing, offY, advance, char code. The glyphs 32 to 126 are drawn side by side in one strip
     * from the JDK's Dialog font, at the largest size whose line fits LINE_H; each record's width
     * and advance are its drawn glyph's advance.
     */
    static Node font()
    {
        int first = 32, last = 126;
        java.awt.Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        java.awt.Font f = new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, LINE_H);
        java.awt.FontMetrics fm = g.getFontMetrics(f);
        while (fm.getAscent() + fm.getDescent() > LINE_H)
            fm = g.getFontMetrics(f = f.deriveFont(f.getSize2D() - 1));
        // Each glyph sits in its own cell, the cells 4 free pixels apart, which take what a glyph
        // draws outside its advance.
        int height = fm.getAscent() + fm.getDescent(), width = 2;
        for (int c = first; c <= last; c++) width += fm.charWidth(c) + 4;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g = img.createGraphics();
        g.setFont(f);
        g.setColor(new java.awt.Color(FG));
        short[] rec = new short[(last - first + 1) * 8];
        for (int c = first, x = 2; c <= last; x += fm.charWidth(c++) + 4) {
            g.drawString(String.valueOf((char) c), x, fm.getAscent());
            int i = (c - first) * 8;
            rec[i] = (short) x;
            rec[i + 1] = 0;
            rec[i + 2] = (short) fm.charWidth(c);
            rec[i + 3] = (short) height;
            rec[i + 4] = 0;
            rec[i + 5] = 0;
            rec[i + 6] = (short) fm.charWidth(c);
            rec[i + 7] = (short) c;
        }
        byte[] glyphPng = png(img);
        Node glyphs = records(rec);
        return new Node(14) {
            void body(Out o)
            {
                o.obj(new Node(15) {
                    void body(Out o2)
                    {
                        o2.obj(glyphs, false);
                        o2.i32(last - first + 1 + 3);
                        o2.cs(LINE_H);
                    }
                }, false);
                o.obj(new Node(4) {
                    void body(Out o2)
                    {
                        o2.obj(ref(glyphs), false);
                        o2.obj(image(glyphPng));
                    }
                });
                o.u8(0);
            }
        };
    }

    // ---------------------------------------------------------------- packs

    static class Pack
    {
        int id;
        int[] parents = {};
        List<Obj> objects = new ArrayList<>();

        Pack(int id, int... parents) { this.id = id; this.parents = parents; }

        Pack set(int index, Obj o)
        {
            while (objects.size() <= index) objects.add(null);
            objects.set(index, o);
            return this;
        }

        Pack add(Obj o) { objects.add(o); return this; }
    }

    static Pack[] packs = new Pack[PACKS];

    static Pack pack(int id, int... parents)
    {
        return packs[id] = new Pack(id, parents);
    }

    static byte[] encode(Pack p)
    {
        Out o = new Out();
        o.localBase = 2;
        for (int d : p.parents) o.localBase += packs[d].objects.size();
        try {
            for (Obj ob : p.objects) o.obj(ob);
        } catch (IllegalStateException e) {
            throw new IllegalStateException("pack " + p.id + ": " + e.getMessage());
        }
        Out head = new Out();
        head.u8(0);
        head.i32(0);
        head.i32(p.objects.size());
        head.i32(o.locals);
        head.raw(o.bytes.toByteArray());
        return head.bytes.toByteArray();
    }

    // ---------------------------------------------------------------- screen helpers

    static final int BG = 0x203858, FG = 0xD8D8D8, HILITE = 0xF0C040;

    /** A full-screen background box. */
    static Panel background() { return new Panel(0, 0, SW, SH, BG, true); }

    /** A soft key: an Entity holding its Label (LevelScreen reads the label as child 0). */
    static Entity softKey(boolean left, String s, int command)
    {
        Label l = new Label(0, 0, 100, 16, s);
        if (!left) l.padding = 2;
        Entity e = new Entity(left ? 4 : SW - 104, SH - 20, 100, 16, command, l);
        if (command == 0) {
            e.active = false;
            e.visible = false;
        }
        return e;
    }

    /** A menu entry: an Entity with a Label; its alignX is the command it sends. */
    static Entity entry(int y, String s, int command)
    {
        return new Entity(0, y, SW - 40, 20, command, new Label(4, 2, SW - 48, 16, s));
    }

    /** A row with a caption and a nested left/right choice list (child 1), focus on the choices. */
    static Entity choiceRow(int y, String caption, int command, String... choices)
    {
        ListBox l = new ListBox(120, 0, SW - 160, 20, true);
        int w = (SW - 160) / choices.length;
        for (int i = 0; i < choices.length; i++)
            l.item(new Entity(i * w, 0, w, 20, command, new Label(2, 2, w - 4, 16, choices[i])));
        Entity row = new Entity(0, y, SW - 40, 20, 0, new Label(4, 2, 112, 16, caption), l);
        row.focus = ref(l);
        return row;
    }

    /**
     * Objects 0..3 of a screen pack: 0 the root group (background, title, the main list and the
     * soft keys, plus the extra widgets), 1 the main list (or null), 2 and 3 the soft keys.
     */
    static Pack screen(int id, String title, ListBox list, Entity left, Entity right, Obj... extra)
    {
        Pack p = pack(id, 17, 18, 12);
        if (id == 21) p.parents = new int[] {17, 18};
        if (id == 31 || id == 32) p.parents = new int[] {17, 18, 12, 9};
        Group root = new Group(0, 0, SW, SH, background());
        if (title != null) root.add(new Label(0, 8, SW, 16, title).centred());
        for (Obj e : extra) root.add(e);
        if (list == KEY_LIST) {
            // A screen whose code sets its commands on the soft keys and needs a list (the
            // ListSelector family): the list holds the left soft key, so select sends its command.
            // The list takes the key's place, so the key shows where it does on other screens.
            list = new ListBox(left.x, left.y, left.w, left.h, false);
            left.x = left.y = 0;
            list.item(left);
        } else if (list != null && list.keyFocus) {
            // The entries hand the focus to the left soft key, which the list holds first (so the
            // entries can refer to it and it stays under the list for left and right): select
            // sends the key's command, which the screen sets.
            left.x -= list.x;
            left.y -= list.y;
            list.children.add(0, left);
            for (Widget it : list.items) ((Entity) it).focus = ref(left);
        } else {
            root.add(left);
        }
        if (list != null) root.add(list);
        root.add(right);
        p.set(0, root);
        p.set(1, list == null ? null : ref(list));
        p.set(2, ref(left));
        p.set(3, ref(right));
        return p;
    }

    /** Stands for a list holding just the left soft key (see screen). */
    static final ListBox KEY_LIST = new ListBox(0, 0, 0, 0, false);

    static ListBox menu(int y, int h)
    {
        return new ListBox(20, y, SW - 40, h, false);
    }

    static ListBox menu(int y, String[] names, int[] commands)
    {
        ListBox l = menu(y, names.length * 24);
        for (int i = 0; i < names.length; i++) l.item(entry(i * 24, names[i], commands[i]));
        return l;
    }

    // ---------------------------------------------------------------- the packs

    static void build()
    {
        // 0: the loading overlay: a full-screen group with a box in the middle (GameFlow.linkPeer).
        Panel busy = new Panel(SW / 2 - 8, SH / 2 - 8, 16, 16, HILITE, true);
        pack(0).add(new Group(0, 0, SW, SH, busy)).add(ref(busy));

        gameTables();

        // 2 (never requested), 9, 10 (dependencies only), 11, 12 and their language variants: empty.
        for (int id : new int[] {2, 9, 10, 11, 12, 43, 44, 45, 46, 47, 48, 49, 50}) pack(id);

        // 3 menu sounds, 4 game sounds: clip ids 0..8 (AudioController.play).
        for (int id = 3; id <= 4; id++) {
            Pack p = pack(id);
            for (int i = 0; i < 9; i++) p.add(midi(60 + i * 2, id == 3 && i == 0 ? 960 : 120));
        }

        bowlers();

        // 13..16: the CPU bowlers (Cell.loadBitmap): [0] hand (param3 of computeColor, 0/1),
        // [1] style (its param2, 0/1).
        for (int i = 0; i < 4; i++) pack(13 + i).add(intTable(i & 1, i >> 1));

        shared();

        // 18: the cursor shown while a bowler loads (BowlerPreviewScreen.setCursorVisible).
        Pack cursor = pack(18, 17);
        cursor.set(18, new Group(0, 0, 80, 16, new Label(0, 0, 80, 16, "...").centred()));

        intro();
        screens();
        game();
    }

    static void shared()
    {
        // 17: the font, and the tables of the timed mode and the mood score.
        Pack p = pack(17, 0, 10);
        p.set(FONT, font());
        // 29: points of the 13 timed stages, by the hit (1..3) that clears the stage
        // (Bonus.frameIndex). First hits add up to 1000, the perfect run AlertController checks.
        int[] stage = new int[39];
        for (int s = 0; s < 13; s++) {
            int v = s < 12 ? 77 : 76;
            stage[s * 3] = v;
            stage[s * 3 + 1] = v / 2;
            stage[s * 3 + 2] = v / 4;
        }
        p.set(29, intTable(stage));
        // 30 and 31: per mode (classic 0..300, timed 0..1000, target, practice, tutorial) and mood
        // tier (score < 400, < 700, more): a game at or below 30 lowers the mood, above 31 raises it.
        p.set(30, intTable(90, 110, 130, 300, 350, 400, 20, 25, 30, 0, 0, 0, 0, 0, 0));
        p.set(31, intTable(150, 180, 200, 600, 700, 800, 50, 60, 70, 300, 300, 300, 1000, 1000, 1000));
        // 32: the mood score changes (0..1000) per row (AlertController.adjustScore) and tier.
        int[][] rows = {
            {0, 0, 0}, {40, 30, 20}, {3, 2, 1}, {3, 2, 1}, {3, 2, 1}, {3, 2, 1}, {2, 1, 1},
            {5, 4, 3}, {100, 80, 60}, {100, 80, 60}, {5, 4, 3}, {50, 40, 30}, {50, 40, 30},
            {100, 100, 100}, {-20, -30, -40}, {2, 1, 1}, {-3, -4, -5}, {5, 4, 3}, {-20, -20, -20},
            {20, 20, 20}, {20, 20, 20}, {20, 20, 20}, {10, 10, 10}};
        int[] mood = new int[69];
        for (int r = 0; r < 23; r++)
            for (int t = 0; t < 3; t++)
                mood[r * 3 + t] = rows[r][t];
        p.set(32, intTable(mood));
    }

    /**
     * Pack 1 (GameFlow phase 1 into PixelScorer): the CPU throw as four channels (start position,
     * power, aim, spin; 128 is the centre, as StageController's defaults) by the pins left, and
     * how far the CPU strays from it by the player's tier.
     */
    static void gameTables()
    {
        Pack p = pack(1);
        int centre = channels(128, 220, 128, 128);
        // 0: four colours (history) for patterns of few pins.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < 4; i++) argb(b, i < 2 ? channels(128, 200, 128, 128) : channels(128, 230, 128, 140));
        p.add(byteTable(b.toByteArray()));
        // 1: the 41 mirror-symmetric patterns (keyTable, ascending) with two colours each; 2: the
        // 680 others (patternTable, ascending) with two colours for each hand.
        List<Integer> sym = new ArrayList<>(), asym = new ArrayList<>();
        for (int m = 0; m < 1024; m++) {
            int n = Integer.bitCount(m);
            if (n > 3 && (n != 4 || (m & 1) != 0)) {
                boolean s = bit(m, 1) == bit(m, 2) && bit(m, 3) == bit(m, 5) && bit(m, 7) == bit(m, 8) && bit(m, 6) == bit(m, 9);
                (s ? sym : asym).add(m);
            }
        }
        // The full rack is not in keyTable: 41 entries.
        sym.remove(Integer.valueOf(1023));
        if (sym.size() != 41 || asym.size() != 680) throw new IllegalStateException(sym.size() + " " + asym.size());
        b = new ByteArrayOutputStream();
        for (int m : sym) {
            b.write(m >> 8);
            b.write(m);
            argb(b, centre);
            argb(b, channels(128, 240, 128, 128));
        }
        p.add(byteTable(b.toByteArray()));
        b = new ByteArrayOutputStream();
        for (int m : asym) {
            b.write(m >> 8);
            b.write(m);
            for (int hand = 0; hand < 2; hand++) {
                // The start moves toward the side with more pins; hand 1 is the mirror (adjustColor).
                int side = 0;
                int[] lateral = {0, -1, 1, -2, 0, 2, -3, -1, 1, 3};
                for (int i = 0; i < 10; i++) if (bit(m, i) != 0) side += lateral[i];
                int pos = Math.max(40, Math.min(215, 128 + side * 8));
                if (hand == 1) pos = 255 - pos;
                argb(b, channels(pos, 220, 128, 128));
                argb(b, channels(pos, 235, 128, 128));
            }
        }
        p.add(byteTable(b.toByteArray()));
        // 3: (min, max) per tier: the stray is count * min * max / 100 + min.
        p.add(byteTable(new byte[] {24, 5, 16, 4, 10, 3}));
        // 4: mood rules: per mode, the average score each tier starts at (tier 0 at 0).
        p.add(intTable(0, 120, 170, 0, 400, 650, 0, 30, 50, 0, 0, 0, 0, 0, 0));
        // 5: timed mode stray per stage, hit and tier (13 x 3 x 3).
        byte[] extra = new byte[117];
        for (int i = 0; i < 117; i++) extra[i] = (byte) new int[] {24, 16, 10}[i % 3];
        p.add(byteTable(extra));
        // 6: target mode: percent, factor and streak threshold for 3 streak levels x 3 tiers.
        p.add(byteTable(new byte[] {24, 5, 2, 16, 4, 2, 10, 3, 2, 20, 5, 4, 14, 4, 4, 8, 3, 4, 16, 5, 6, 12, 4, 6, 6, 3, 6}));
    }

    static int bit(int m, int i) { return (m >> i) & 1; }

    static int channels(int a, int r, int g, int b) { return a << 24 | r << 16 | g << 8 | b; }

    static void argb(ByteArrayOutputStream b, int c)
    {
        b.write(c >>> 24);
        b.write(c >> 16);
        b.write(c >> 8);
        b.write(c);
    }

    /**
     * Packs 5..8: the four bowlers (ComboSet.update reads 18 objects in order): 3 BallPanels
     * (body, then the two recolourable parts), the slot position, 6 colour tiles (3 per part),
     * then per part its palette image and 3 palettes (the colours of the tiles).
     */
    static void bowlers()
    {
        int[][] tiles = {{0xC03030, 0x3050C0, 0x30A040}, {0x202020, 0xE0E0E0, 0xE0A020}};
        int[] skin = {0xE0B090, 0xC09070, 0x906040, 0xF0C8A0};
        for (int n = 0; n < 4; n++) {
            Pack p = pack(5 + n);
            Node body = box(24, 48, skin[n]);
            Node shirt = paletteBox(28, 24, tiles[0][0]);
            Node ball = paletteBox(14, 14, tiles[1][0]);
            p.add(new Ball(0, 0, sheet(24, 48, body)));
            p.add(new Ball(0, 0, sheet(28, 24, shirt)));
            p.add(new Ball(0, 0, sheet(14, 14, ball)));
            p.add(pair(0, 0));
            for (int[] part : tiles)
                for (int c : part) p.add(rgb(c));
            Node[] images = {shirt, ball};
            for (int part = 0; part < 2; part++) {
                p.add(ref(images[part]));
                for (int c : tiles[part]) p.add(palette(c, 0));
            }
        }
    }

    /** Placeholder text for object i of pack p. */
    static Node t(int p, int i) { return text("T" + p + "." + i); }

    /** Placeholder texts at the indexes from..to of a pack. */
    static void texts(Pack p, int from, int to)
    {
        for (int i = from; i <= to; i++) p.set(i, t(p.id, i));
    }

    static Entity select() { return softKey(true, "Select", 5); }

    static Entity back() { return softKey(false, "Back", 1); }

    static Entity none(boolean left) { return softKey(left, "", 0); }

    /** A row of labels side by side (children 0..n-1). */
    static Group labelRow(int x, int y, int w, String... s)
    {
        Group g = new Group(x, y, w, 16);
        int cw = w / s.length;
        for (int i = 0; i < s.length; i++) g.add(new Label(i * cw, 0, cw, 16, s[i]));
        return g;
    }

    /** A ticker: a clipped group holding the label that scrolls across it (Missile). */
    static Group ticker(int y, Label l)
    {
        Group g = new Group(0, y, SW, 28, l);
        g.clipped = true;
        return g;
    }

    /**
     * Pack 19 and 20: the title splash (CutsceneScreen): 19 a group; 20 a group and the title
     * picture, with one frame per language (LaneScreen.keyIndex gives 0..3). They have no
     * parent pack, so no font: pictures only.
     */
    static void intro()
    {
        Pack p = pack(19);
        p.add(new Group(0, 0, SW, SH, background(), new Sprite(SW / 2 - 40, SH / 2 - 20, 80, 40, box(80, 40, FG))));
        p = pack(20);
        Node img = box(160, 40, HILITE);
        Ball title = new Ball(SW / 2 - 80, SH / 2 - 20, sheet(160, 40, img, 4));
        p.add(new Group(0, 0, SW, SH, background(), title));
        p.add(ref(title));
    }

    static void screens()
    {
        // 21 (39, SoundMenu): the languages, commands 93..97 (locales en, fr, de, it, es).
        screen(21, null, menu(60, new String[] {"EN", "FR", "DE", "IT", "ES"}, new int[] {93, 94, 95, 96, 97}), select(), none(false));

        // 22 (33, ComparisonLabel): group 4 (3 text labels, then the 3 number labels), texts.
        Group rows = new Group(20, 60, SW - 40, 100);
        for (int i = 0; i < 3; i++) rows.add(new Label(0, i * 24, 240, 16, ""));
        for (int i = 0; i < 3; i++) rows.add(new Label(250, i * 24, 60, 16, ""));
        Pack p = screen(22, null, menu(200, new String[] {"Menu"}, new int[] {40}), select(), none(false), rows);
        p.set(4, ref(rows));
        texts(p, 5, 28);

        // 23 (26, VersionScreen): label 4 (the text before the version), text 5 (after it).
        Label version = new Label(4, 2, SW - 48, 16, "Version ");
        ListBox l = menu(60, 24);
        l.item(new Entity(0, 0, SW - 40, 20, 1, version));
        p = screen(23, null, l, none(true), back());
        p.set(4, ref(version));
        p.set(5, text(""));

        // 24 (40, SettingsMenu): the main menu; entry 4 (more games) only on some devices.
        screen(24, null, menu(60, new String[] {"Play", "Settings", "Awards", "Statistics", "More", "Bowler", "Help", "About", "Exit"},
            new int[] {46, 36, 49, 66, 69, 27, 41, 26, 31}), select(), none(false));

        // 25 (36, ShopMenu): sound (10), tips (11), vibration (12) rows (index 0 = on), then
        // language (39), reset (56) and done (24).
        l = menu(60, 6 * 24);
        l.item(choiceRow(0, "Sound", 10, "On", "Off"));
        l.item(choiceRow(24, "Tips", 11, "On", "Off"));
        l.item(choiceRow(48, "Vibration", 12, "On", "Off"));
        l.item(entry(72, "Language", 39));
        l.item(entry(96, "Reset", 56));
        l.item(entry(120, "Done", 24));
        p = screen(25, null, l, select(), softKey(false, "Back", 24));
        p.set(4, t(25, 4));

        // 26 (44, BowlingScreen): object 4 (the replay of the last throw) is live only with that
        // throw kept and the menu opened at a throw step; entry 2 (scorecard) is hidden in practice.
        Entity replay = entry(28, "Replay", 35);
        l = menu(60, 6 * 28);
        l.item(entry(0, "Resume", 58)).item(replay);
        String[] names = {"Scorecard", "Settings", "Help", "Quit"};
        int[] cmds = {63, 36, 42, 84};
        for (int i = 0; i < names.length; i++) l.item(entry((i + 2) * 28, names[i], cmds[i]));
        p = screen(26, null, l, select(), none(false));
        p.set(4, ref(replay));

        // 27 (InfoScreen): 4 the scrolling text box holding label 7, 5 a box shown for text 20,
        // 6 the title, 7 the text, 8 and 9 the two list entries (commands set by the screen),
        // texts 10..29. The box, the panel and the list share a group at the box's top, as the
        // screen moves the list to a y below the text in it.
        Label info = new Label(0, 0, SW - 40, 16, "").lines();
        ListBox box = new ListBox(0, 0, SW - 40, 180, false).scroll();
        box.item(info);
        Panel panel = new Panel(0, 0, SW - 40, 90, HILITE, false);
        Label title = new Label(0, 12, SW, 16, "").centred();
        // The screen sets 8 to the "no" command (1 back, 101 sound off) and 9 to the "yes" one.
        Entity no = entry(0, "No", 0), yes = entry(24, "Yes", 0);
        l = new ListBox(0, 200, SW - 40, 48, false);
        l.item(no).item(yes);
        Group text = new Group(20, 40, SW - 40, 290, box, panel);
        p = screen(27, null, l, select(), back(), title, text);
        // screen() puts the list in the root: it goes into the group instead.
        ((Group) p.objects.get(0)).children.remove(l);
        text.add(l);
        p.set(4, ref(box)).set(5, ref(panel)).set(6, ref(title)).set(7, ref(info)).set(8, ref(no)).set(9, ref(yes));
        texts(p, 10, 29);

        // 28 (62/63, ResultPanel): the score card.
        resultPanel();
        // 37 (62/63, TargetSelector): the stats card.
        targetSelector();

        // 29 (28, CareerStartScreen): label 4, text 5 (before the name), group 6 (the bowler).
        Label name = new Label(0, 40, SW, 16, "").centred();
        Group bowler = new Group(SW / 2 - 40, 100, 80, 120);
        p = screen(29, null, menu(260, new String[] {"Start"}, new int[] {87}), select(), back(), name, bowler);
        p.set(4, ref(name)).set(5, t(29, 5)).set(6, ref(bowler));

        shopScreen();

        // 31 (49, ItemMenu): eight award entries; ticker 4/5, label 6, texts, three recolourable
        // images (15, 29, 44) with their palettes.
        itemMenu();
        battleScreen();

        // 33 (38, CampScreen): start the tutorial (88), continue it (34).
        screen(33, null, menu(60, new String[] {"Start", "Continue"}, new int[] {88, 34}), select(), back());

        // 34 (48, RoundScreen): the game modes, with a ticker (group 4, label 5) describing each.
        Label tick = new Label(SW, 0, 10, 28, "");
        Group arena = ticker(SH - 60, tick);
        p = screen(34, null, menu(60, new String[] {"Classic", "Timed", "Target", "Career", "Practice"}, new int[] {78, 80, 79, 50, 82}),
            select(), back(), arena);
        p.set(4, ref(arena)).set(5, ref(tick));
        texts(p, 6, 10);

        // 35 (46): the play menu between the main menu and the tutorial menu.
        screen(35, null, menu(60, new String[] {"Quick game", "Career", "Tutorial"}, new int[] {48, 50, 38}), select(), back());

        // 36 (50, PlayScreen): a row of three choices (the nested list is object 6, command 19),
        // then next (76); ticker 4/5, texts 7..9.
        tick = new Label(SW, 0, 10, 28, "");
        arena = ticker(SH - 60, tick);
        Entity row = choiceRow(0, "Mode", 19, "1", "2", "3");
        l = menu(60, 48);
        l.item(row).item(entry(24, "Next", 76));
        p = screen(36, null, l, select(), back(), arena);
        p.set(4, ref(arena)).set(5, ref(tick)).set(6, ref((Node) row.children.get(1)));
        texts(p, 7, 9);

        // 38 (78..80, LevelSelectScreen): label 4, texts 5..7, sprite 8 (shown for choice 5),
        // group 9 (the bowler); the opponent row (6 choices, command 14), then start (87).
        Label head = new Label(0, 40, SW, 16, "").centred();
        Sprite mark = new Sprite(SW / 2 - 20, 230, 40, 40, box(40, 40, HILITE));
        bowler = new Group(SW / 2 - 40, 100, 80, 120);
        l = menu(280, 48);
        l.item(choiceRow(0, "Opponent", 14, "1", "2", "3", "4", "5", "6")).item(entry(24, "Start", 87));
        p = screen(38, null, l, select(), back(), head, bowler, mark);
        p.set(4, ref(head)).set(8, ref(mark)).set(9, ref(bowler));
        texts(p, 5, 7);

        playScreen2();

        // 40 (66, ItemListScreen): three pages side by side (one per mode), each a scrolling list
        // of 8 labels: 4 captions, then the 4 values.
        l = new ListBox(20, 60, SW - 40, 200, true);
        l.layout.clipped = true;
        for (int m = 0; m < 3; m++) {
            ListBox page = new ListBox(0, 24, SW - 40, 176, false).scroll();
            for (int i = 0; i < 8; i++)
                page.item(new Label(i < 4 ? 0 : 200, (i % 4) * 20, i < 4 ? 190 : 100, 16, i < 4 ? "T40." + (4 + m * 4 + i) : ""));
            l.item(new Entity(m * (SW - 40), 0, SW - 40, 200, 0, new Label(0, 0, SW - 40, 16, "Mode " + (m + 1)).centred(), page));
        }
        screen(40, null, l, none(true), back());

        // 41 (67, OptionsScreen): labels 4 and 5 in a scrolling box, texts 6..11 (by level),
        // 12, 13 (right key), 15 (left key).
        Label first = new Label(0, 0, SW - 40, 16, "").lines(), second = new Label(0, 100, SW - 40, 16, "").lines();
        l = new ListBox(20, 40, SW - 40, 300, false).scroll();
        l.item(first).item(second);
        p = screen(41, null, l, softKey(true, "", 58), softKey(false, "", 1));
        p.set(4, ref(first)).set(5, ref(second));
        texts(p, 6, 13);
        p.set(15, text("Play"));
    }

    /**
     * 28: the card's list switches between the players (its entries pass the focus to the left
     * soft key); rows 5..13 (frames 1..9: number, marks group of 3 labels, marker), 14 (frame 10), 15 (total). */
    static void resultPanel()
    {
        ListBox l = new ListBox(20, 40, SW - 40, 20, true).arrows();
        for (int i = 0; i < 3; i++) l.item(new Entity(i * 104, 0, 100, 20, 0, new Label(0, 2, 100, 16, "T28." + (18 + i)).centred()));
        l.keyFocus = true;
        Label a = new Label(20, 64, 150, 16, ""), b = new Label(180, 64, 150, 16, "");
        Group card = new Group(20, 90, SW - 40, 280);
        Pack p = screen(28, null, l, softKey(true, "Back", 1), none(false), a, b, card);
        for (int f = 0; f < 9; f++) {
            Group row = new Group(0, f * 24, SW - 40, 22,
                new Label(0, 2, 30, 16, "" + (f + 1)),
                new Group(40, 0, 200, 22, new Label(0, 2, 40, 16, ""), new Label(50, 2, 40, 16, ""), new Label(100, 2, 60, 16, "")),
                new Sprite(250, 4, 14, 14, box(14, 14, HILITE)));
            card.add(row);
            p.set(5 + f, ref(row));
        }
        Group tenth = new Group(0, 9 * 24, SW - 40, 22, new Label(0, 2, 30, 16, "10"), new Label(40, 2, 30, 16, ""),
            new Label(80, 2, 30, 16, ""), new Label(120, 2, 30, 16, ""), new Label(160, 2, 60, 16, ""),
            new Sprite(250, 4, 14, 14, box(14, 14, HILITE)));
        Group total = new Group(0, 10 * 24, SW - 40, 22, new Label(0, 2, 100, 16, "Total"), new Group(0, 0, 0, 0), new Label(160, 2, 60, 16, ""));
        card.add(tenth).add(total);
        p.set(14, ref(tenth)).set(15, ref(total)).set(16, ref(a)).set(17, ref(b));
        texts(p, 18, 25);
    }

    /** 37: group 4 (5 rows of 2 labels), labels 5 and 6, texts 7..21. */
    static void targetSelector()
    {
        ListBox l = new ListBox(20, 40, SW - 40, 20, true).arrows();
        for (int i = 0; i < 3; i++) l.item(new Entity(i * 104, 0, 100, 20, 0, new Label(0, 2, 100, 16, "T37." + (18 + i)).centred()));
        l.keyFocus = true;
        Label a = new Label(20, 64, 150, 16, ""), b = new Label(180, 64, 150, 16, "");
        Group rows = new Group(20, 100, SW - 40, 130);
        for (int i = 0; i < 5; i++) rows.add(labelRow(0, i * 24, SW - 40, "", ""));
        Pack p = screen(37, null, l, softKey(true, "Back", 1), none(false), a, b, rows);
        p.set(4, ref(rows)).set(5, ref(a)).set(6, ref(b));
        texts(p, 7, 21);
    }

    /**
     * 30 (27/29, ShopScreen): rows name (child 1 is a group whose child 3 is the text input),
     * bowler (4 choices, 14), flag (2, 20), two colour rows (3 choices holding a colour box, 15
     * and 16), done (71); label 4, texts 5..9, group 10.
     */
    static void shopScreen()
    {
        TextInput input = new TextInput(0, 0, 140, 18, 6);
        Group field = new Group(120, 0, 150, 20, new Panel(0, 0, 150, 20, FG, false), new Group(0, 0, 0, 0), new Group(0, 0, 0, 0), input);
        input.x = 4;
        Entity nameRow = new Entity(0, 0, SW - 40, 20, 71, new Label(4, 2, 112, 16, "Name"), field);
        nameRow.focus = ref(input);
        ListBox l = menu(60, 6 * 24);
        l.item(nameRow);
        l.item(choiceRow(24, "Bowler", 14, "1", "2", "3", "4"));
        l.item(choiceRow(48, "Hand", 20, "R", "L"));
        for (int r = 0; r < 2; r++) {
            ListBox colours = new ListBox(120, 0, 150, 20, true);
            for (int i = 0; i < 3; i++)
                colours.item(new Entity(i * 50, 0, 50, 20, 15 + r, new Group(2, 2, 46, 16, new Panel(0, 0, 46, 16, FG, true))));
            Entity row = new Entity(0, 72 + r * 24, SW - 40, 20, 0, new Label(4, 2, 112, 16, "Colour " + (r + 1)), colours);
            row.focus = ref(colours);
            l.item(row);
        }
        l.item(entry(120, "Done", 71));
        Label heading = new Label(0, 30, SW, 16, "").centred();
        Group bowler = new Group(SW / 2 - 40, 220, 80, 120);
        Pack p = screen(30, null, l, softKey(true, "OK", 71), softKey(false, "Back", -109), heading, bowler);
        p.set(4, ref(heading));
        texts(p, 5, 9);
        p.set(10, ref(bowler));
    }

    static void itemMenu()
    {
        Label tick = new Label(SW, 0, 10, 28, "");
        Group arena = ticker(SH - 60, tick);
        Label info = new Label(0, 36, SW, 16, "").centred();
        Node[] images = {paletteBox(40, 40, FG), paletteBox(40, 40, FG), paletteBox(40, 40, FG)};
        Sprite picture = new Sprite(SW / 2 - 20, 60, 40, 40, images[0]);
        Group others = new Group(0, 0, 0, 0, new Sprite(0, 0, 0, 0, images[1]).hide(), new Sprite(0, 0, 0, 0, images[2]).hide());
        ListBox l = menu(110, 8 * 24);
        for (int i = 0; i < 8; i++) l.item(entry(i * 24, "T31." + (i < 3 ? 13 + i * 3 : 27 + (i - 3) * 3), 0));
        Pack p = screen(31, null, l, none(true), back(), arena, info, picture, others);
        p.set(4, ref(arena)).set(5, ref(tick)).set(6, ref(info));
        texts(p, 7, 14);
        p.set(15, ref(images[0]));
        for (int i = 16; i <= 19; i++) p.set(i, palette(new int[] {0x808080, 0xC08030, 0xC0C0C0, 0xE0C040}[i - 16], 0));
        texts(p, 20, 28);
        p.set(29, ref(images[1])).set(30, palette(0x808080, 0)).set(31, palette(0xE0C040, 0));
        texts(p, 32, 43);
        p.set(44, ref(images[2])).set(45, palette(0x808080, 0)).set(46, palette(0xE0C040, 0));
        p.set(47, t(31, 47));
    }

    /** 32 (47, BattleScreen): sprite 4, ticker 5/6, texts 8..17, images 18, 23, 26 with palettes. */
    static void battleScreen()
    {
        Label tick = new Label(SW, 0, 10, 28, "");
        Group arena = ticker(SH - 60, tick);
        Node[] images = {paletteBox(40, 40, FG), paletteBox(40, 40, FG), paletteBox(40, 40, FG)};
        Group stage = new Group(0, 60, SW, 120);
        Sprite picture = new Sprite(0, 0, 40, 40, null);
        stage.add(picture);
        Group others = new Group(0, 0, 0, 0);
        for (Node n : images) others.add(new Sprite(0, 0, 0, 0, n).hide());
        Pack p = screen(32, null, KEY_LIST, softKey(true, "Next", 52), none(false), stage, arena, others);
        p.set(4, ref(picture)).set(5, ref(arena)).set(6, ref(tick));
        texts(p, 8, 17);
        p.set(18, ref(images[0]));
        for (int i = 20; i <= 22; i++) p.set(i, palette(new int[] {0xC08030, 0xC0C0C0, 0xE0C040}[i - 20], 0));
        p.set(23, ref(images[1])).set(24, palette(0xE0C040, 0));
        p.set(26, ref(images[2])).set(27, palette(0xE0C040, 0));
    }

    /**
     * 39 (51..54, RatingScreen): ticker 4/6, title 5, fill bar 7, sidebar 8, hint 9, panels 11..15,
     * texts 16..34, group 35 (the bowler), timelines 36..44.
     */
    static void playScreen2()
    {
        Label tick = new Label(SW, 0, 10, 28, "");
        Group arena = ticker(SH - 60, tick);
        Label title = new Label(0, 12, SW, 16, "").centred();
        Group fill = new Group(20, 300, 0, 10, new Panel(0, 0, 43, 10, HILITE, true));
        Sprite side = new Sprite(SW - 60, 100, 40, 120, box(40, 120, FG));
        Group hint = new Group(20, 40, SW - 40, 20, new Label(0, 0, SW - 40, 16, "T39.10").centred());
        Group bowler = new Group(SW / 2 - 40, 120, 80, 120);
        Ball[] balls = new Ball[5];
        Node img = box(20, 20, HILITE);
        Group row = new Group(40, 260, 200, 24);
        for (int i = 0; i < 5; i++) row.add(balls[i] = new Ball(i * 24, 0, sheet(20, 20, i == 0 ? img : ref((Node) img))));
        Pack p = screen(39, null, KEY_LIST, softKey(true, "Next", 1), softKey(false, "Back", 1), title, arena, fill, side, hint, bowler, row);
        p.set(4, ref(arena)).set(5, ref(title)).set(6, ref(tick)).set(7, ref(fill)).set(8, ref(side)).set(9, ref(hint));
        for (int i = 0; i < 5; i++) p.set(11 + i, ref(balls[4 - i]));
        texts(p, 16, 34);
        p.set(35, ref(bowler));
        for (int i = 36; i <= 44; i++) p.set(i, timeline());
    }

    // ---------------------------------------------------------------- pack 42: the game

    /** Shared art of pack 42: each image once, inline in a hidden group read first. */
    static Group art = new Group(0, 0, 0, 0);
    static Map<String, Node> artCache = new HashMap<>();

    static Obj img(int w, int h, int c)
    {
        String k = w + "x" + h + ":" + c;
        Node n = artCache.get(k);
        if (n == null) {
            artCache.put(k, n = box(w, h, c));
            art.add(new Sprite(0, 0, 0, 0, n));
        }
        return ref(n);
    }

    static Ball ball(int x, int y, int w, int h, int c)
    {
        return new Ball(x, y, sheet(w, h, img(w, h, c)));
    }

    static Sprite sprite(int x, int y, int w, int h, int c)
    {
        return new Sprite(x, y, w, h, img(w, h, c));
    }

    /** A score slot: child 0 the mark, child 1 a group of 5 labels (0 the frame number). */
    static Group slot(int x, int y)
    {
        Group values = new Group(0, 0, 40, 36);
        values.add(new Label(0, 0, 40, 14, "")).add(new Label(0, 16, 13, 14, "")).add(new Label(14, 16, 13, 14, ""))
            .add(new Label(0, 30, 40, 14, "")).add(new Label(27, 16, 13, 14, ""));
        return new Group(x, y, 40, 48, ball(0, 0, 40, 2, FG), values);
    }

    /** A panel whose child 1 is a group with a label first (ScoreboardController.setLabel, panelD). */
    static Group captioned(int x, int y, int w, String s)
    {
        return new Group(x, y, w, 20, new Label(0, 0, 0, 0, ""), new Group(0, 0, w, 20, new Label(0, 2, w, 16, s)));
    }

    /**
     * Pack 42 (LaneScreen and its panels). The lane is drawn by Level from the 156 rows of
     * ball 167's sheet at rows 131..287, the pins are balls 168..177 in the close-up 166, and 212 is the
     * lane projection (Level.projectToScreen).
     */
    static void game()
    {
        Pack p = pack(42, 17, 11);
        Group root = new Group(0, 0, SW, SH, art.hide(), new Panel(0, 0, SW, SH, 0x101820, true));
        Group board = new Group(0, 0, SW, SH);
        root.add(board);
        p.set(160, ref(board));

        // The scene: the close-up panel (166) with its backdrop, which covers the lane's rows as
        // Level shows it instead of the lane and reaches up behind the pins' back row, and the
        // pins (168..177, slot i takes 177 - i), which are placed only in the close-up
        // (AimController); the ball (165), the bowler tracks (158, 159).
        Group closeUp = new Group(0, 0, SW, SH, new Panel(0, 80, SW, 207, LANE, true)).hide();
        Group scene = new Group(0, 0, SW, SH, closeUp);
        for (int i = 0; i < 10; i++) {
            Ball pin = new Ball(0, 0, centred(136, 132, 6, 14, img(6, 14, 0xF0F0F0)));
            closeUp.add(pin);
            p.set(168 + i, ref(pin));
        }
        Ball theBall = new Ball(0, 0, centred(40, 40, 12, 12, img(12, 12, 0x3050C0)));
        scene.add(theBall);
        p.set(165, ref(theBall));
        Ball trackR = ball(0, 0, 12, 12, 0xC03030).hide(), trackL = ball(0, 0, 12, 12, 0xC03030).hide();
        scene.add(trackR).add(trackL);
        p.set(158, ref(trackR)).set(159, ref(trackL));
        root.add(scene);
        p.set(162, ref(scene));

        // The lane rows (167: 156 frames, row c of a 352 x 156 picture) and the span they fill (213).
        p.set(167, laneBall());
        p.set(213, new Group(0, 131, SW, 156));
        // 178: the effect sprite Level draws itself (an image is needed). 179..188: the far-view
        // pins and 189..198 their shadows, which Level draws at their bounds (screen coordinates,
        // the pins standing on their spots at the lane's far end; 179 + i is pin 9 - i, as
        // Level.handleKey hides it), so their group stays hidden. 199..208: the pin diagram.
        p.set(178, new Sprite(0, 0, 16, 16, box(16, 16, HILITE)).hide());
        // The rack's spots (x, row) as Level.projectToScreen gives them at the centred aim.
        int[][] spot = {{176, 134}, {170, 133}, {182, 133}, {164, 133}, {176, 133}, {188, 133}, {157, 132}, {170, 132},
            {182, 132}, {195, 132}};
        Group far = new Group(0, 0, SW, SH).hide();
        for (int i = 0; i < 10; i++) {
            Sprite a = sprite(spot[9 - i][0] - 2, spot[9 - i][1] - 12, 4, 12, 0xF0F0F0);
            far.add(a);
            p.set(179 + i, ref(a));
        }
        for (int i = 0; i < 10; i++) {
            Sprite a = sprite(spot[9 - i][0] - 1, spot[9 - i][1] - 1, 6, 2, 0x404040);
            far.add(a);
            p.set(189 + i, ref(a));
        }
        Group pins = new Group(10, 70, 60, 50);
        int[][] pos = {{27, 36}, {21, 24}, {33, 24}, {15, 12}, {27, 12}, {39, 12}, {9, 0}, {21, 0}, {33, 0}, {45, 0}};
        for (int i = 0; i < 10; i++) {
            Sprite a = sprite(pos[i][0], pos[i][1], 6, 10, FG);
            pins.add(a);
            p.set(199 + i, ref(a));
        }
        // 161: the hud over the lane's rows and the far-view pins above them, which Level.setAim
        // moves by the lane's shift at its bottom row (287), so its move redraws them; 166: the
        // close-up panel, 164: skip hint.
        Group hud = new Group(0, 115, SW, 172);
        Group skip = new Group(0, 300, SW, 20, new Label(0, 0, SW, 16, "T42.164").centred());
        scene.add(far).add(pins).add(hud).add(skip);
        p.set(161, ref(hud)).set(164, ref(skip)).set(166, ref(closeUp));

        // The throw steps' panels: 60 position, 61 power, 62 spin (rows 68..155), 63 hook; 59
        // their group; 156, 157 the markers; 214..229 their timelines.
        Group gauges = new Group(0, SH - 70, SW, 44);
        Group position = new Group(20, 0, 100, 8, new Panel(0, 0, 100, 8, HILITE, true));
        Group power = new Group(20, 12, 100, 8, new Panel(0, 0, 100, 8, 0xC03030, true));
        Group spin = new Group(130, 0, 88, 20);
        for (int i = 0; i < 88; i++) {
            Ball r = ball(i, 0, 1, 8, i % 2 == 0 ? FG : 0x808080);
            spin.add(r);
            p.set(68 + i, ref(r));
        }
        Group hook = new Group(230, 0, 100, 8, new Panel(0, 0, 100, 8, 0x30A040, true));
        Ball v0 = ball(130, 10, 8, 8, HILITE), v1 = ball(220, 10, 8, 8, HILITE);
        gauges.add(position).add(power).add(spin).add(hook).add(v0).add(v1);
        root.add(gauges);
        p.set(59, ref(gauges)).set(60, ref(position)).set(61, ref(power)).set(62, ref(spin)).set(63, ref(hook));
        p.set(156, ref(v0)).set(157, ref(v1));

        // The score panels of the controllers (ScoreboardController and its modes): 21 the card, 22 the
        // message ticker (label 25), labels 23, 24, 32, 33, 51, buttons 53..56, 57 the bowlers.
        Group card = new Group(0, 0, SW, 70);
        root.add(card);
        p.set(21, ref(card));
        Label msg = new Label(SW, 0, 10, 16, "");
        Group msgArena = new Group(0, 72, SW, 18, msg);
        msgArena.clipped = true;
        root.add(msgArena);
        p.set(22, ref(msgArena)).set(25, ref(msg));
        Label l23 = new Label(4, 92, 160, 16, ""), l24 = new Label(180, 92, 160, 16, ""), l32 = new Label(0, 110, SW, 16, "").centred(),
            l33 = new Label(0, 128, SW, 16, "").centred(), l51 = new Label(0, 146, SW, 16, "").centred();
        root.add(l23).add(l24).add(l32).add(l33).add(l51);
        p.set(23, ref(l23)).set(24, ref(l24)).set(32, ref(l32)).set(33, ref(l33)).set(51, ref(l51));
        for (int i = 0; i < 4; i++) {
            Group b = captioned(4 + i * 86, SH - 44, 80, "T42." + (53 + i));
            root.add(b);
            p.set(53 + i, ref(b));
        }
        Group header = new Group(SW - 60, 100, 56, 90);
        root.add(header);
        p.set(57, ref(header));
        for (int i : new int[] {44, 52, 58}) p.set(i, timeline());
        p.set(45, tween());

        // classic (SlotMenuScreen): 26, 27 panels, 28 counter, 29 the 7 slots; 34..37.
        Group slots = new Group(0, 0, SW, 50);
        for (int i = 0; i < 7; i++) slots.add(slot(i < 5 ? i * 44 : 4 * 44, 0));
        card.add(slots);
        Group c26 = captioned(230, 52, 120, ""), c27 = captioned(4, 52, 120, "");
        Ball counter = ball(220, 0, 20, 20, HILITE);
        card.add(c26).add(c27).add(counter);
        p.set(26, ref(c26)).set(27, ref(c27)).set(28, ref(counter)).set(29, ref(slots));
        p.set(34, timeline()).set(35, tween()).set(36, timeline()).set(37, timeline());
        // timed (DetailScreen): 30 (header with a label, then a group whose child 1 holds 3
        // balls), 39, 40 panels, 42 counter, 49.
        Group detail = new Group(0, 0, SW, 50, new Group(0, 0, SW, 20, new Label(0, 0, 0, 0, ""), new Label(4, 2, 200, 16, "")),
            new Group(0, 22, SW, 24, new Label(0, 0, 0, 0, ""), new Group(0, 0, 80, 24, ball(0, 0, 20, 20, FG), ball(24, 0, 20, 20, FG), ball(48, 0, 20, 20, FG))));
        Group c39 = captioned(230, 52, 120, ""), c40 = captioned(4, 52, 120, "");
        Ball counter42 = ball(220, 0, 20, 20, HILITE);
        Group timed = new Group(0, 0, SW, 70, detail, c39, c40, counter42).hide();
        card.add(timed);
        p.set(30, ref(detail)).set(39, ref(c39)).set(40, ref(c40)).set(42, ref(counter42)).set(49, timeline());
        // target (BoardScreen): 31 (5 slots of mark, label, count), 38, 41 panels, 43 counter, 46..48.
        Group frames = new Group(0, 0, SW, 50);
        for (int i = 0; i < 7; i++)
            frames.add(new Group(i < 5 ? i * 44 : 4 * 44, 0, 40, 48, ball(0, 0, 40, 2, FG), new Label(0, 4, 40, 14, ""), ball(10, 20, 20, 20, HILITE)));
        Group c38 = captioned(230, 52, 120, ""), c41 = captioned(4, 52, 120, "");
        Ball counter43 = ball(220, 0, 20, 20, HILITE);
        Group target = new Group(0, 0, SW, 70, frames, c38, c41, counter43).hide();
        card.add(target);
        p.set(31, ref(frames)).set(38, ref(c38)).set(41, ref(c41)).set(43, ref(counter43));
        p.set(46, timeline()).set(47, tween()).set(48, timeline());
        // practice and tutorial (ConfigPanel, AudioPanel): 50.
        Group c50 = captioned(4, 52, 200, "");
        card.add(c50);
        p.set(50, ref(c50));

        // The result banner (ChoiceScreen, Stage): timelines 5, 6, 7, 16, 17, label 8, sprites 9,
        // 10, tweens 11..13, texts 240..259.
        Label banner = new Label(0, 180, SW, 16, "").centred();
        Sprite s9 = sprite(SW / 2 - 20, 200, 40, 20, HILITE).hide(), s10 = sprite(SW / 2 - 20, 200, 40, 20, FG).hide();
        root.add(banner).add(s9).add(s10);
        p.set(8, ref(banner)).set(9, ref(s9)).set(10, ref(s10));
        for (int i : new int[] {5, 6, 7, 16, 17}) p.set(i, timeline());
        for (int i = 11; i <= 13; i++) p.set(i, tween());

        // The panel views (PanelView): 4 the frame and 14 its view area; 18 and 19 the side
        // panel's; 15 read and dropped. They are moved under the panels by bindToTarget. Both
        // are full-screen at the origin, as Level draws in screen coordinates.
        Group view14 = new Group(0, 0, SW, SH), view19 = new Group(0, 0, SW, SH);
        p.set(4, new Group(0, 0, SW, SH, view14));
        p.set(14, ref(view14));
        p.set(18, new Group(0, 0, SW, SH, view19));
        p.set(19, ref(view19));

        // The in-game menu (InGameDialog): 230 frame, 231, 232 labels, 233 (header group with the
        // title; items group with labels 1..3), 234 the yes / no list (actions 22, 23).
        Group frame = new Group(20, 120, SW - 40, 160, new Panel(0, 0, SW - 40, 160, 0x203858, true));
        Label primary = new Label(4, 4, SW - 48, 16, ""), secondary = new Label(4, 24, SW - 48, 16, "");
        Group items = new Group(0, 44, SW - 40, 80, new Group(0, 0, SW - 40, 16, new Label(4, 0, SW - 48, 16, "")),
            new Group(0, 20, SW - 40, 60, new Label(0, 0, 0, 0, ""), new Label(4, 0, SW - 48, 16, ""), new Label(4, 18, SW - 48, 16, ""),
                new Label(4, 36, SW - 48, 16, "")));
        ListBox yesNo = new ListBox(20, 128, 200, 24, true);
        yesNo.item(new Entity(0, 0, 96, 20, 22, new Label(2, 2, 92, 16, "Yes"))).item(new Entity(100, 0, 96, 20, 23, new Label(2, 2, 92, 16, "No")));
        frame.add(primary).add(secondary).add(items).add(yesNo);
        p.set(230, frame).set(231, ref(primary)).set(232, ref(secondary)).set(233, ref(items)).set(234, ref(yesNo));

        // 20: the overlay kept in front of the root's children.
        Group overlay = new Group(0, 0, SW, 0);
        root.add(overlay);
        p.set(20, ref(overlay));

        // The remaining timelines, the projection and the texts.
        for (int i : new int[] {209, 210, 211, 214, 215, 216, 217, 218, 219, 220, 221, 222, 223, 224, 225, 226, 227, 228, 229})
            p.set(i, timeline());
        p.set(212, intTable(projection()));
        texts(p, 235, 325);
        p.set(286, text(" "));

        Entity left = softKey(true, "", 0), rightKey = softKey(false, "Menu", 44);
        root.add(left).add(rightKey);
        p.set(0, root).set(1, null).set(2, ref(left)).set(3, ref(rightKey));
        // Every object read above is in place; the root is written first, so the references follow it.
    }

    /**
     * 11 depth steps of 2.0 (z), each: screen row - 131, then the x in the lane picture (screen x
     * + PAN, as the picture is drawn from x -PAN) at x = -0.23, 0, 1.05, 1.28 (the lane and gutters).
     */
    static int[] projection()
    {
        int[] t = new int[55];
        for (int s = 0; s <= 10; s++) {
            double k = 0.35, near = 1, far = 1 / (1 + 10 * k), f = 1 / (1 + s * k);
            int row = (int) Math.round(156 * (f - far) / (near - far));
            double half = 20 + 98 * row / 156.0;
            double gutter = half * 0.43;
            t[s * 5] = row;
            t[s * 5 + 1] = (int) Math.round(176 - half - gutter) + PAN;
            t[s * 5 + 2] = (int) Math.round(176 - half) + PAN;
            t[s * 5 + 3] = (int) Math.round(176 + half) + PAN;
            t[s * 5 + 4] = (int) Math.round(176 + half + gutter) + PAN;
        }
        return t;
    }

    static final int LANE = 0xC8A060;

    /** Level shifts each lane row by -PAN to 101 (Level.computeOffset). */
    static final int PAN = 103;

    /**
     * Ball 167: a 156-frame sheet, frame c being row c of the lane picture (lane, gutters, floor).
     * The picture is drawn from x -PAN and is PAN wider than the screen on each side, so each
     * row covers the screen at every shift.
     */
    static Ball laneBall()
    {
        int w = SW + 2 * PAN;
        BufferedImage img = new BufferedImage(w, 156, BufferedImage.TYPE_INT_RGB);
        for (int r = 0; r < 156; r++) {
            double half = 20 + 98 * r / 156.0, gutter = half * 0.43;
            for (int x = 0; x < w; x++) {
                double d = Math.abs(x - PAN - 176);
                img.setRGB(x, r, d <= half ? LANE : d <= half + gutter ? 0x505050 : 0x203858);
            }
        }
        short[] rec = new short[156 * 8];
        for (int c = 0; c < 156; c++) {
            rec[c * 8 + 1] = (short) c;
            rec[c * 8 + 2] = (short) w;
            rec[c * 8 + 3] = 1;
            rec[c * 8 + 6] = (short) w;
            rec[c * 8 + 7] = 1;
        }
        return new Ball(-PAN, 131, frames(rec, image(png(img))));
    }

    // ---------------------------------------------------------------- helpers: files

    static byte[] png(BufferedImage img)
    {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ImageIO.write(img, "png", b);
            return b.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static int plteCount(byte[] png)
    {
        int at = 8;
        while (at < png.length) {
            int len = (png[at] & 255) << 24 | (png[at + 1] & 255) << 16 | (png[at + 2] & 255) << 8 | png[at + 3] & 255;
            if (png[at + 4] == 'P' && png[at + 5] == 'L' && png[at + 6] == 'T' && png[at + 7] == 'E') return len / 3;
            at += 12 + len;
        }
        return 0;
    }

    /** PLTE chunk data followed by the chunk's CRC (over the type and the data). */
    static byte[] plteDataAndCrc(int[] colours)
    {
        byte[] out = new byte[colours.length * 3 + 4];
        for (int i = 0; i < colours.length; i++) {
            out[i * 3] = (byte) (colours[i] >> 16);
            out[i * 3 + 1] = (byte) (colours[i] >> 8);
            out[i * 3 + 2] = (byte) colours[i];
        }
        CRC32 crc = new CRC32();
        crc.update(new byte[] {'P', 'L', 'T', 'E'});
        crc.update(out, 0, colours.length * 3);
        long v = crc.getValue();
        int n = colours.length * 3;
        out[n] = (byte) (v >> 24);
        out[n + 1] = (byte) (v >> 16);
        out[n + 2] = (byte) (v >> 8);
        out[n + 3] = (byte) v;
        return out;
    }

    /** A format-0 MIDI file: one note on channel 0, then the end of the track. */
    static byte[] midiFile(int note, int ticks)
    {
        ByteArrayOutputStream t = new ByteArrayOutputStream();
        byte[] events = {0, (byte) 0x90, (byte) note, 100, (byte) (0x80 | (ticks >> 7)), (byte) (ticks & 127), (byte) 0x80, (byte) note, 0, 0, (byte) 0xFF, 0x2F, 0};
        t.write(new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96}, 0, 14);
        t.write(new byte[] {'M', 'T', 'r', 'k', 0, 0, 0, (byte) events.length}, 0, 8);
        t.write(events, 0, events.length);
        return t.toByteArray();
    }

    // ---------------------------------------------------------------- main

    public static void main(String[] args) throws IOException
    {
        String src = Files.readString(Paths.get("src/main/java/unnamed/SpriteLoader.java"));
        Matcher m = Pattern.compile("toBundle\\(\"([^\"]+)\"\\)").matcher(src);
        if (!m.find()) throw new IllegalStateException("no pack name in SpriteLoader");
        String name = m.group(1);

        build();

        // Dependencies first, so references know their parents' object counts.
        byte[][] body = new byte[PACKS][];
        for (int id = 0; id < PACKS; id++) {
            if (packs[id] == null) pack(id);
        }
        for (int id = 0; id < PACKS; id++) body[id] = encode(packs[id]);

        int header = 8 + 1 + PACKS * 4;
        Out cnt = new Out();
        cnt.cs(PACKS);
        header = 8 + cnt.bytes.size() + PACKS * 4;
        int total = header;
        for (byte[] b : body) total += b.length;
        Out o = new Out();
        o.i32(0);
        o.i32(total);
        o.cs(PACKS);
        int at = header;
        for (byte[] b : body) {
            o.i32(at);
            at += b.length;
        }
        for (byte[] b : body) o.raw(b);
        Path out = Paths.get("src/main/resources", name + ".0");
        Files.createDirectories(out.getParent());
        Files.write(out, o.bytes.toByteArray());
        System.out.println(out + ": " + total + " bytes");
    }
}
