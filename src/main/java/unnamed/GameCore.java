/*
 * Root screen group that installs itself as LaneScreen.context.resources and as the focused node,
 * then routes key-slot presses to the focused node. selectSlot keeps at most one active slot,
 * sending -0x79 and -0x78 on activation and -0x7A on release, with a per-key cooldown value
 * substituted for the key. replaceRoot moves focus and relays events by the depth difference, and
 * setPaused releases any active slot.
 */
package unnamed;

/**
 * Root screen container that tracks the focused node and the active input slot.
 */
public class GameCore extends Group
{
    public Widget currentNode;
    public int activeSlot;
    public int frameTimer;
    public byte phase;
    /**
     * Indexed by key, so keys passed to setCooldown and selectSlot must be below 28.
     */
    public short[] cooldowns;
    public LinkedMenuItem focusTarget;
    public Timeline randomSource;
    public byte lastKey;
    public boolean autoRepeat;

    public boolean latched;
    public byte lockCount;
    public boolean paused;


    /**
     * Registers itself as the active screen and the focused node. LaneScreen.registry must
     * already hold bounds.
     */
    public GameCore() {
        super();
        this.phase = 0;
        this.cooldowns = new short[28];
        this.lastKey = 0x00;
        this.activeSlot = 0x0;
        this.autoRepeat = true;
        this.lockCount = 0x0;
        this.randomSource = new Timeline();
        LaneScreen.context.resources = this;
        this.currentNode = this;
        short[] bounds = LaneScreen.registry.bounds;
        this.setBounds( bounds[0x0], bounds[0x1], bounds[0x2], bounds[0x3] );
        // Keys 0x14 and 0x19 dispatch 5, and keys 0x1B and 0x1A dispatch 6, in place of the key
        // itself.
        setCooldown( 0x14 , 0x5 );
        setCooldown( 0x19 , 0x5 );
        setCooldown( 0x1B , 0x6 );
        setCooldown( 0x1A , 0x6 );
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    /**
     * Acts only on a change; pausing releases the active slot before onExit, while unpausing
     * changes nothing else.
     */
    public final void setPaused(boolean bool0) {
        if (this.paused != bool0) {
            this.paused = bool0;
            if (bool0) {
                if (this.activeSlot != 0x0) {
                    this.selectSlot(this.activeSlot, true);
                }
                this.onExit();
            }
        }
    }

    public final boolean isLocked() {
        return this.lockCount != 0x0;
    }

    /**
     * Also clears the active slot without dispatching a release.
     */
    public final void setCooldown(int key,int value) {
        this.activeSlot = 0x0;
        this.cooldowns[key] = (short) value;
    }

    public final void selectSlot(int key, boolean active) {
        int timeout = key;
        // A configured cooldown replaces the key as the dispatched value
        if (this.cooldowns[key] != 0) {
            timeout = this.cooldowns[key];
        }
        int nextKey = this.activeSlot;
        Widget group = this.currentNode;
        // Pressing the active key again releases it; pressing another key releases the old one
        // only with autoRepeat, and this branch never activates the new key.
        if (active) {
            if (nextKey == key) {
                this.activeSlot = 0x0;
                group.dispatch(group, -0x7A, timeout);
                return;
            } else if (nextKey != 0x0 && this.autoRepeat) {
                this.selectSlot(nextKey, true);
            }
        } else if (nextKey != 0x0) {
            this.selectSlot(nextKey, true);
            if (!this.autoRepeat) {
                this.selectSlot(key, false);
            }
        } else {
            this.activeSlot = key;
            this.frameTimer = Integer.MAX_VALUE;
            group.dispatch(group, -0x79, timeout);
            // -0x78 follows only if handling -0x79 left the focus on the same node.
            if (this.currentNode == group) {
                group.dispatch(group, -0x78, timeout);
            }
        }
    }

    public void onSizeChanged( int destWidth, int destHeight)
    {
    }

    /**
     * Both loops count the node itself. Example: a new focus two levels below the root gives 3, an
     * old focus at the root gives 1, so relayEvents gets 2.
     */
    public final void replaceRoot(Widget widget) {
        Widget findRoot = widget.getRoot();
        Widget root = this.currentNode;
        this.currentNode = findRoot;
        Widget findRootA =  findRoot;
        int count2 = 0x0;
        do {
            ++count2;
            findRootA = findRootA.owner;
        } while (findRootA != null);
        Widget findRootB = root;
        int count3 = 0x0;
        do {
            ++count3;
            findRootB = findRootB.owner;
        } while (findRootB != null);
        LaneScreen.relayEvents( root, findRoot, count2 - count3);
    }
}
