/*
 * Holds one player's id, label, seat, level, score, frame and flags, plus a scoring state chosen
 * by setRenderer from a state code. Codes 0 and 4 give CompositionState, 1 Bonus, 2 TurnTracker
 * and 3 ChoiceState; any other code leaves it null. readState rebuilds that state before reading
 * into it. render turns a pin reading into the number of newly fallen pins for the state's
 * applyInput.
 */
package unnamed;

/**
 * Per-player record: id, label, level, score and the scoring state.
 */
public class PlayerSlot {
    public int playerId;
    public PlayerBase renderer;
    public Bundle label;
    public int seat;
    public int level;
    public int score;
    public boolean ready;
    public short frame;
    public short flags;

    public PlayerSlot(int id, int seat, int score, int level, int state) {

        playerId = id;
        this.seat = seat;
        // The label is "Player" followed by the id.
        label = new Bundle(LaneScreen.toBundle("Player").concat(new Bundle(id)));
        this.level = level;
        frame = 0;
        flags = 0;
        ready = true;
        this.score = score;

        setRenderer(state);
    }

    /**
     * Sets fixed defaults and no scoring state, so renderer stays null until setRenderer is
     * called.
     */
    public PlayerSlot(int seat) {
        playerId = 2;
        this.seat = seat;
        label = new Bundle(LaneScreen.toBundle(""));
        level = 2;
        frame = 0;
        flags = 0;
        ready = true;
        score = 4;
    }

    public void readState( RecordBuffer buffer, int state )
    {
        // The state is built first, because renderer.readFrom below reads into the new object.
        setRenderer( state );
        playerId = buffer.readByte();
        label = null;
        label = new Bundle(LaneScreen.toBundle("Player").concat(new Bundle(playerId)));
        level = buffer.readByte();
        renderer.readFrom( buffer );
        frame = buffer.readShort();
        flags = buffer.readShort();
        score = buffer.readByte();
    }

    public final void render(short value1, boolean flag, boolean flag1) {
        boolean flag2 = LaneScreen.isSplit(value1);
        PlayerBase state = renderer;
        short value = frame;
        // New pins are those down now minus those down at frame. For example, 3 at frame and 7 now
        // give 4. When flag1 is set, 0 is passed instead.
        int value2 = LaneScreen.countPins(frame);
        int value3 = LaneScreen.countPins(value1);
        if (flag1) value3 = 0;
        else value3 -= value2;
        boolean relInput = flag;
        boolean end = flag1;
        state.applyInput(value, value3, relInput, end, flag2);
    }

    public void clear() {
        label = null;
        renderer = null;
    }

    public Bundle getLabel() {
        return label;
    }

    public final void setRenderer(int value) {
        // Any previous state is dropped along with the throws it held.
        if (renderer != null) renderer = null;

        if (0 == value || 4 == value)
            renderer = new CompositionState();
        else if (1 == value)
            renderer = new Bonus();
        else if (2 == value)
            renderer = new TurnTracker();
        else if (3 == value)
            renderer = new ChoiceState();
    }
}
