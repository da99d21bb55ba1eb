/*
 * Scrolls a text label across a group, from the group's right edge until the text has left the
 * left edge. A ToneGenerator drives the label's position using a two-key track as its envelope,
 * and a StepGroup times the run. launch starts a run and may be called again, resetting the track
 * each time, while clearLink tears everything down. Event 14 is turned into event 19, carrying
 * this link's index, sent to the target, and counted as handled.
 */
package unnamed;

public class Missile extends WidgetLink {
    
    public Group arena;
    
    public Label textLabel;
    
    public ToneGenerator motion;
    
    public int speed;
    
    public short[] coords;
    
    public StepGroup sequence;

    public final boolean handleEvent(Widget n, int n2, int n3) {
        boolean handled = false;
        if (14 == n2) {
            if (this.target != null) {
                this.target.handleEvent(this, 19, this.index);
            }
            handled = true;
        }
        if (!handled && !super.handleEvent(n, n2, n3)) {
            return false;
        }
        return true;
    }

    public final void clearLink() {
        super.clearLink();
        this.detach();
        this.arena = null;
        this.textLabel = null;
        this.sequence.clearLink();
        this.sequence = null;
        this.motion = null;
        this.coords = null;
    }

    public final void launch(int n) {
        this.motion.envelope = null;
        this.coords = null;
        this.coords = LaneScreen.createTrack((short)2, (byte)2, (byte)0, (byte)2);
        this.coords[4] = 1;
        this.coords[5] = 0;
        // l is the rendered width of the text; the label is widened to it so the whole string is
        // drawn while scrolling.
        int l = this.textLabel.font.readAll(this.textLabel.text);
        if (this.textLabel.width < l) {
            this.textLabel.setSize((short) l, this.textLabel.height);
        }
        // A duration of -1 scales speed with text length; for example, 46 characters at speed 2000
        // give 2000 + 2000 * 46 / 23 = 6000.
        if (-1 == n) {
            n = this.speed + this.speed * LaneScreen.stringLength(this.textLabel.text.data) / 23;
        }
        int[] coords1 = new int[]{this.arena.width, 0};
        int[] coords2 = new int[]{-l, 0};
        // Key 0 at time 0 sits at the arena's right edge, and key 1 at time n sits at minus the
        // text width, so the run ends with the text just past the left edge.
        LaneScreen.writeKey(0, (short)0, coords1, this.coords);
        LaneScreen.writeKey(1, (short)n, coords2, this.coords);
        this.motion.envelope = this.coords;
        // The step group's timeout equals the track length, so it completes together with the
        // motion.
        this.sequence.timeout = n;
        this.sequence.setLink(this, 0);
        this.sequence.complete();
    }

    public final void detach() {
        WidgetLink linkedElement = this.sequence;
        linkedElement.target = null;
        linkedElement.index = -1;
        this.sequence.begin(-1);
    }

    public Missile(Group group, Label d) {
        this(group, d, false);
    }

    public Missile(Group arena, Label owner, boolean n) {
        this.arena = arena;
        this.textLabel = owner;
        this.speed = 2000;
        this.coords = LaneScreen.createTrack((short)2, (byte)2, (byte)0, (byte)2);
        this.motion = new ToneGenerator();
        PointTween f = this.motion;
        int e = f.offset;
        f.attach( this.textLabel, e);
        this.motion.envelope = this.coords;
        PointTween f2 = this.motion;
        // The tween is reattached to the same label with offset 1, replacing the offset taken
        // above.
        f2.attach( f2.target, 1);
        Timeline bb = new Timeline();
        bb.addChild(this.motion);
        this.sequence = new StepGroup(bb, 0, n);
    }
}
