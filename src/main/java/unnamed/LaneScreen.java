/*
 * Runs a lane game screen whose behaviour follows gameSettings.state on the GameFlow reached
 * through the static context. States 1 to 4 step through position, power, spin and hook panels,
 * named after the methods that show them; state 5 runs the ContactSolver held in stage.audio and
 * plays back its replay; further states cover turn timing, pin setup on ten-bit pin masks, in-game
 * dialogs and the HUD. Key callbacks, handleEvent commands and update consult that state, change
 * it through the StageController, then re-aim the board, show hints through the mode-specific
 * ScoreboardController and refresh the soft keys. selectLevel binds the board model, loadLevel
 * fetches widgets from package 42 and the screen pack, setupSprites starts the board and calls
 * resetGame, and unloadLevel and destroy drop those references again. The static helpers cover
 * fixed-point math, packed keyframe tracks, NUL-terminated byte strings, a record-store wrapper, a
 * seeded random generator and object pools.
 */
package unnamed;

import ca.lanredex.flight.J2MEApp;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class LaneScreen extends LevelScreen
{
    public static boolean enabled;
    public static String[][] textTable = null;
    public static int maxEntries;
    public short boardWidth;
    public static boolean suspended;
    public static int[] scratchValues;
    /**
     * Index of the top free entry in vectorPool. obtainVector pops from it while it is 0 or more
     * and builds a new Vec3 at -1, the value the static block leaves.
     */
    public static int poolTop;
    public static boolean pending;
    /**
     * Set once hint 5 has been shown for the current replay and cleared again by the right soft
     * key; showRollHints and key 18 check it so their hint and save step run once until it is
     * cleared.
     */
    public boolean hintShown;
    public static GameFlow mainEngine;
    public OverlayPanel sideMenu;
    public Group root;
    public PositionStep progress;
    public ChoiceScreen hud;
    public static Rotation[] particlePool;
    /**
     * Board rectangle read in loadLevel from screen object 160; restoreBoard and the dialog bounds
     * reuse it. All four are 0 until loadLevel runs.
     */
    public short boardX;
    public static J2MEApp application;
    public static Vec3[] vectorPool;
    /**
     * Replay index before the latest advanceReplay call; a cue fires only when its index lies in
     * (previousAmount, progressValue].
     */
    public int previousAmount;
    public InGameDialog menu;
    public static AppContext context;
    public IntroScreen tally;
    public short boardHeight;
    /**
     * Milliseconds of replay played so far in state 5; update adds each frame's delta and
     * clearTurnState sets it back to 0.
     */
    public int accumulated;
    /**
     * Last replay index with a nonzero level found by advanceReplay's forward scan; clearTurnState
     * resets it.
     */
    public int maxReached;
    public GameplayScreen shared;
    /**
     * Marks that replay playback should run on in state 5 and arms the midHit vibration cue in
     * advanceReplay; clearTurnState clears it unless a replay is running without pending release.
     */
    public boolean pendingRefresh;
    /**
     * Mode-specific scoreboard picked by the constructor from the choice stack; every showHint
     * call in this class goes through it.
     */
    public ScoreboardController controller;
    /**
     * Aim value on the 0–255 scale; beginTurn centres it at 128 and update moves it toward the
     * stage alpha in state 6.
     */
    public int gauge;
    public static RectPacker registry;
    /**
     * Set by handleEvent 12 and by resetGame in state 5 so that the next finished simulation in
     * update runs its follow-up branch (replay view or event 10/11); update clears it there.
     */
    public boolean switchingLevel;
    public static Object lock = new Object();
    public GameModel board;
    /**
     * When true the next update call only clears it and returns, so work queued right after
     * setLoading(true) starts one frame later.
     */
    public boolean skipUpdate;
    /**
     * Current replay index from BeatTracker.indexFor; update compares it with stats.beatIndex to
     * decide when state 5 is done.
     */
    public int progressValue;
    /**
     * Phase 0, 1 or 2 passed with hint 16 during pin setup; enterPinSetup resets it and
     * handleEvent 13 advances it.
     */
    public short blinkPhase;
    /**
     * Key of the previous keyRepeated call. keyPressed sets it to 0, so the first repeat of a key
     * steps by 6 and later repeats of the same key by 12.
     */
    public int inputCode = 0;
    /**
     * Milliseconds since beginTurn; in state 6 the gauge starts moving only once it reaches 2000.
     */
    public int timer;
    public static J2MEApp mainApp;
    public short boardY;
    public ScrollingRowList carousel;
    public static MainCanvas cache;
    /**
     * Top index for particlePool, used by obtainRotation the same way poolTop is used for vectors;
     * the static block leaves it at -1.
     */
    public static int poolIndex;

    static
    {
        pending = false;
        suspended = false;
        enabled = true;
        scratchValues = new int[8];
        maxEntries = 20;

        // Both pools are filled, 100 vectors and 50 rotations, but their top indexes are set to
        // -1, so obtainVector and obtainRotation build new objects while the indexes stay there.
        Vec3[] vectors = new Vec3[100];

        for (int i = 0; i < 100; i++)
        {
            vectors[i] = new Vec3();
        }

        vectorPool = vectors;
        poolTop = -1;

        Rotation[] rotations = new Rotation[50];

        for (int i = 0; i < 50; i++)
        {
            rotations[i] = new Rotation();
        }

        particlePool = rotations;
        poolIndex = -1;

        Cell[] cells = new Cell[20];

        for (int i = 0; i < 20; i++)
        {
            cells[i] = new Cell();
        }
    }

    public final void onUnload()
    {
        // Nothing happens while the flow reports isBlocked. In tutorial mode the state goes
        // through saveOrRestore(false) and resetGame rebuilds the screen; every other mode hands
        // menu command 44 to onMenuCommand.
        GameFlow resources = (GameFlow) context.resources;

        if (!resources.isBlocked())
        {
            if (resources.gameSettings.stack.isTutorial())
            {
                resources.saveStore.saveOrRestore(false);
                resetGame();
            }
            else
            {
                onMenuCommand(44);
            }
        }
    }

    /**
     * eventType selects the command and param carries its argument. Unknown commands go to the
     * superclass.
     */
    public final boolean handleEvent(Widget sender, int eventType, int param)
    {
        boolean wasHandled = true;

        switch (eventType)
        {
            // The pin mask goes to the board (GameModel.handleEvent), which holds the focus only
            // after resetGame; before that, from the screen's build on, the event comes here.
            case 1:
                board.handleKey((short) param);
                break;

            case 2:
                resetGame();
                break;

            case 3:
                showScoreCard();
                break;

            case 4:
                showPositionStep(param);
                break;

            case 5:
                showPowerStep(param);
                break;

            case 6:
                showSpinStep(param);
                break;

            case 7:
                showHookStep(param);
                break;

            case 8:
                ((GameFlow) context.resources).gameSettings.onConfirm();
                break;

            case 9:
                resetPanels();
                break;

            case 10:
                // update sends 10 when the simulation has finished without pending release:
                // playback is rewound to index 0 without cues, the board is aimed at the stage
                // alpha and the level is put in state 2.
                advanceReplay(0, false);

                currentBoard().setAim(((GameFlow) context.resources).gameSettings.getAlpha(), true);
                currentBoard().renderLayer((byte) 0);
                currentBoard().pendingMode = false;

                ((Level) currentBoard()).setState((byte) 2, false);
                break;

            case 11:
            {
                // update sends 11 when the simulation finished with pendingRelease set; turn
                // counters are cleared before the board is reset and the level is moved to state
                // 12.
                clearTurnState();

                GameModel board1 = currentBoard();

                board1.reset();

                ((Level) board1).setState((byte) 12, false);

                board1.pendingMode = false;

                if (!((GameFlow) context.resources).gameSettings.pendingRelease)
                {
                    ((Level) board1).skipHint.setVisible(true);

                    pendingRefresh = true;

                    advanceReplay(0, true);
                }

                break;
            }

            case 12:
            {
                // Shows loading and flags a level switch; with skipUpdate set the next update
                // returns at once and the one after runs the simulation and reads switchingLevel.
                switchingLevel = true;

                ((GameFlow) context.resources).setLoading(true);

                skipUpdate = true;

                break;
            }

            case 13:
            {
                // param 16 cycles blinkPhase through 0, 1, 2. The hint is shown only in state
                // 7.
                if (16 == param)
                {
                    blinkPhase++;

                    if (blinkPhase == 3)
                    {
                        blinkPhase = 0;
                    }

                    if (7 == ((GameFlow) context.resources).gameSettings.state)
                    {
                        controller.showHint((byte) 16, blinkPhase);
                    }
                }

                // Param 17 or 13 re-shows the hint of the current step in states 1 to 4; in any
                // other state button state 0 is reset unless the controller has a change pending.
                boolean sound = (17 == param);
                boolean move = (13 == param);

                if (sound || move)
                {
                    switch (((GameFlow) context.resources).gameSettings.state)
                    {
                        case 1:
                            controller.showHint((byte) 1, -1);
                            break;

                        case 2:
                            controller.showHint((byte) 2, -1);
                            break;

                        case 3:
                            controller.showHint((byte) 3, -1);
                            break;

                        case 4:
                            controller.showHint((byte) 4, -1);
                            break;

                        default:

                            if (!controller.pending)
                            {
                                controller.setButtonStates((byte) 0, false);
                            }

                            break;
                    }
                }

                break;
            }

            case 15:
            {
                prepareThrow();

                break;
            }

            case 16:
            {
                // After the board reset the stage settles its idle state. When that marks the
                // choice stack changed and the current seat is not 1, hint 17 appears; clearing
                // changed keeps it to one hint per change.
                currentBoard().reset();

                StageController stage = ((GameFlow) context.resources).gameSettings;

                stage.resolveIdle();

                if (stage.stack.changed)
                {
                    ChoiceNode state = stage.stack;

                    if (state.branches[state.current].seat != 1)
                    {
                        controller.showHint((byte) 17, -1);
                    }

                    stage.stack.changed = false;
                }

                break;
            }

            case 17:
                showFrameResult();
                break;

            case 18:
            {
                // Closing the HUD picks the next stage action by state: 12 finishes through
                // onTimeout; 15 sends menu command 33 for a stack of count 1, otherwise 47 when
                // playerState.hasChanges() and 52 when not; any other state calls requestLock.
                showHud(false);

                StageController stage = ((GameFlow) context.resources).gameSettings;

                switch (stage.state)
                {
                    case 12:
                        stage.onTimeout();
                        break;

                    case 15:
                    {
                        if (((GameFlow) context.resources).gameSettings.stack.count == 1)
                        {
                            onMenuCommand(33);
                        }
                        else
                        {
                            onMenuCommand(((GameFlow) context.resources).playerState.hasChanges() ? 47 : 52);
                        }

                        break;
                    }

                    default:

                        stage.requestLock();

                        break;
                }

                break;
            }

            case 20:
                beginTurn();
                break;

            case 21:
                openMenu(param);
                break;

            case 22:
            {
                // Hides the in-game dialog with menuState 4, the value showScoreCard and
                // unloadLevel also set, then acts on the entry: 0 resumes the saved state and
                // dispatches event 4 for state 1 or 2 otherwise, 1 calls onBump, 5 and 6 call
                // setCancelled with true and false, others only close.
                InGameDialog menu1 = menu;

                menu1.setVisible(false);
                menu1.menuState = 4;

                hideOverlays();

                StageController stage = ((GameFlow) context.resources).gameSettings;

                switch (param)
                {
                    case 0:
                        stage.state = stage.resumeState;

                        if (1 == stage.state)
                        {
                            ((GameFlow) context.resources).dispatchEvent(4, 0);
                        }
                        else
                        {
                            ((GameFlow) context.resources).dispatchEvent(2, 0);
                        }

                        break;

                    case 1:
                        stage.onBump();
                        break;

                    case 5:
                    case 6:
                    {
                        boolean retry_1 = (5 == param);

                        stage.setCancelled(retry_1);

                        break;
                    }

                    default:
                        break;
                }

                refreshSoftKeys();

                break;
            }

            case 23:
            {
                controller.showHint((byte) 19, param);
                break;
            }

            case 24:
            {
                enterPinSetup();
                break;
            }

            case 25:
            {
                currentBoard().naturalStep.begin(-1);
                break;
            }

            case 26:
            {
                // The HUD opens only in state 13 with a stage red value of 240 or more, the same
                // threshold keyReleased uses to pick sound 6.
                if ((13 == ((GameFlow) context.resources).gameSettings.state) && (((GameFlow) context.resources).gameSettings.getRed() >= 240))
                {
                    showHud(true);
                }

                break;
            }

            // Like event 12 but leaves switchingLevel unset, so the finished simulation in update
            // skips the replay view and event 10/11 setup.
            case 27:
            {
                ((GameFlow) context.resources).setLoading(true);

                skipUpdate = true;

                break;
            }

            default:

                wasHandled = false;
                break;
        }

        if (!wasHandled)
        {
            wasHandled = super.handleEvent(sender, eventType, param);
        }

        return wasHandled;
    }

    public final void unloadLevel()
    {
        ((GameFlow) context.resources).audio.channel.stop(-1);
        // Teardown runs against loadLevel: audio and the step panels stop first, the overlays are
        // hidden before they are reset and detached, the dialog's widget references are dropped,
        // then the board is passed to addPanelListener and detached before the Level-side
        // references are cleared.
        controller.dispose();
        progress.stopAll();
        tally.stopAll();
        carousel.stopAll();
        shared.stopAll();

        // showHud(false) also reattaches, refocuses and resets the board, so it has to run while
        // board is still set.
        if (hud.visible)
        {
            showHud(false);
        }

        hud.reset();
        hud.setOwner(null);

        InGameDialog menu1 = menu;

        menu1.primaryBox = null;
        menu1.secondaryBox = null;
        menu1.titleBox = null;
        menu1.headerGroup = null;
        menu1.itemsGroup = null;
        menu1.hintBox = null;
        menu1.tertiaryBox = null;
        menu1.footerBox = null;
        menu1.listView = null;
        menu1.menuState = 4;

        menu1.frame.setOwner(null);
        menu1.frame = null;

        menu.setOwner(null);

        if (sideMenu.visible)
        {
            showSideMenu(false);
        }

        sideMenu.reset();
        sideMenu.setOwner(null);

        ((GameFlow) context.resources).addPanelListener((Drawable) board);

        board.setOwner(null);
        board = null;

        GameFlow resources = (GameFlow) context.resources;

        if (resources.renderer != null)
        {
            GameModel gameModel = resources.renderer;

            // Level references exist only after loadLevel filled scene; a renderer whose scene is
            // null skips this block and only loses its sprites and ball panel below.
            if (((Level) gameModel).scene != null)
            {
                // naturalStep and both steps are the StepGroups built in loadLevel, each unlinked
                // before it is dropped. The HUD group is then moved back to the x and y that
                // loadLevel saved in velocity.
                gameModel.naturalStep.clearLink();
                gameModel.naturalStep = null;

                for (int i = 0; i < 2; i++)
                {
                    gameModel.steps[i].clearLink();
                    gameModel.steps[i] = null;
                }

                ((Level) gameModel).skipHint.setOwner(null);
                ((Level) gameModel).skipHint = null;
                ((Level) gameModel).hudPanel = null;

                ((Level) gameModel).hud.setPosition(((Level) gameModel).velocity);
                ((Level) gameModel).hud = null;

                // The sprite and bounds arrays keep their length; only their entries are dropped
                // and slotTable is zeroed, so the next loadLevel can fill the same Level again.
                for (int i = 0; i < ((Level) gameModel).balls.length; i++)
                    ((Level) gameModel).balls[i] = null;

                for (int i = 0; i < ((Level) gameModel).rowBounds.length; i++)
                    ((Level) gameModel).rowBounds[i] = null;

                for (int i = 0; i < ((Level) gameModel).effects.length; i++)
                    ((Level) gameModel).effects[i] = null;

                for (int i = 0; i < ((Level) gameModel).ballSprites.length; i++)
                    ((Level) gameModel).ballSprites[i] = null;

                for (int i = 0; i < ((Level) gameModel).shadowSprites.length; i++)
                    ((Level) gameModel).shadowSprites[i] = null;

                for (int i = 0; i < ((Level) gameModel).rightSprites.length; i++)
                    ((Level) gameModel).rightSprites[i] = null;

                for (int i = 0; i < ((Level) gameModel).leftSprites.length; i++)
                    ((Level) gameModel).leftSprites[i] = null;

                for (int i = 0; i < ((Level) gameModel).slotTable.length; i++)
                    ((Level) gameModel).slotTable[i] = 0;

                ((Level) gameModel).scene.setOwner(null);
                ((Level) gameModel).scene = null;
            }

            // The ten AimController sprites give up the balls loadLevel handed them before the
            // sprite slots are cleared.
            for (int i = 0; i < 10; i++)
            {
                ((AimController) gameModel.sprites[i]).ball = null;

                gameModel.sprites[i] = null;
            }

            gameModel.ballPanel.listener = null;
            gameModel.ballPanel = null;
            resources.renderer.setOwner(null);
            resources.renderer = null;
            resources.renderer = null;
        }

        root = null;

        super.unloadLevel();
    }

    public LaneScreen(int id)
    {
        super(id);

        // The gauge starts at 128, the centre beginTurn restores. Panels and overlays are created
        // here, but their widgets arrive later in loadLevel.
        gauge = 128;

        progress = new PositionStep();
        tally = new IntroScreen();
        carousel = new ScrollingRowList();
        shared = new GameplayScreen();
        menu = new InGameDialog();
        hud = new Stage();
        sideMenu = new Spacer();

        boardHeight = 0;
        boardWidth = 0;
        boardY = 0;
        boardX = 0;

        // stage.stack must be set before construction. If it matches none of the five modes,
        // controller stays null.
        ChoiceNode state = ((GameFlow) context.resources).gameSettings.stack;

        if (state.isClassic())
        {
            controller = new SlotMenuScreen();
        }
        else if (state.isTimed())
        {
            controller = new DetailScreen();
        }
        else if (state.isTarget())
        {
            controller = new BoardScreen();
        }
        else if (state.isPractice())
        {
            controller = new ConfigPanel();
        }
        else if (state.isTutorial())
        {
            controller = new AudioPanel();
        }
    }

    // Fixed-point arctangent; shift is the number of fraction bits
    public static final int fixedAtan(int shift, int value)
    {
        // Inputs above 1.0 in magnitude (1 << shift) are reduced with atan(x) = ±π/2 − atan(1/x),
        // so the polynomial below only sees |x| ≤ 1.
        int magnitude;

        if (value < 0)
        {
            magnitude = -value;
        }
        else
        {
            magnitude = value;
        }

        if (magnitude > 1 << shift)
        {
            int negative;

            if (value < 0)
            {
                negative = 1;
            }
            else
            {
                negative = 0;
            }

            if (negative == 0)
            {
                int pi;

                // 205887 is π × 65536 rounded down. Other shifts rescale it by shifting, losing
                // low bits when shift is below 16; every constant below is rescaled the same way.
                if (shift == 16)
                {
                    pi = 205887;
                }
                else if (shift < 16)
                {
                    pi = 205887 >> 16 - shift;
                }
                else
                {
                    pi = 205887 << shift - 16;
                }

                // 4611686018427387904 is 2^62, so dividing by value and shifting right by 62 −
                // 2·shift gives 2^(2·shift) / value, the reciprocal at the same shift; shift must
                // stay at or below 31 for that count. With shift 16 and value 2.0 (131072) it
                // yields 32768, i.e. 0.5, and the result is π/2 − atan(0.5).
                return (pi >> 1) - fixedAtan(shift, (int) (4611686018427387904L / value >> 62 - 2 * shift));
            }

            int pi;

            if (shift == 16)
            {
                pi = 205887;
            }
            else if (shift < 16)
            {
                pi = 205887 >> 16 - shift;
            }
            else
            {
                pi = 205887 << shift - 16;
            }

            // For negative input the reciprocal is negative too, so −π/2 − atan(1/x) stays between
            // −π/2 and −π/4; value −2.0 gives −π/2 + atan(0.5).
            return -(pi >> 1) - fixedAtan(shift, (int) (4611686018427387904L / value >> 62 - 2 * shift));
        }

        // For |x| ≤ 1 the result is an odd polynomial with alternating signs, evaluated in Horner
        // form over square and finally multiplied by x, with every product taken in long before
        // the shift. With shift 16 and value 65536 (1.0) the steps give 1365, −4214, 7591, −14055
        // and then 51472, which is π/4 × 65536 rounded.
        int square = (int) ((long) value * value >> shift);
        int c1;

        if (shift == 16)
        {
            c1 = 1365;
        }
        else if (shift < 16)
        {
            c1 = 1365 >> 16 - shift;
        }
        else
        {
            c1 = 1365 << shift - 16;
        }

        int term1 = (int) ((long) c1 * square >> shift);
        int c2;

        if (shift == 16)
        {
            c2 = 5579;
        }
        else if (shift < 16)
        {
            c2 = 5579 >> 16 - shift;
        }
        else
        {
            c2 = 5579 << shift - 16;
        }

        int term2 = (int) ((long) (term1 - c2) * square >> shift);
        int c3;

        if (shift == 16)
        {
            c3 = 11805;
        }
        else if (shift < 16)
        {
            c3 = 11805 >> 16 - shift;
        }
        else
        {
            c3 = 11805 << shift - 16;
        }

        int term3 = (int) ((long) (term2 + c3) * square >> shift);
        int c4;

        if (shift == 16)
        {
            c4 = 21646;
        }
        else if (shift < 16)
        {
            c4 = 21646 >> 16 - shift;
        }
        else
        {
            c4 = 21646 << shift - 16;
        }

        int term4 = (int) ((long) (term3 - c4) * square >> shift);
        int c5;

        if (shift == 16)
        {
            c5 = 65527;
        }
        else if (shift < 16)
        {
            c5 = 65527 >> 16 - shift;
        }
        else
        {
            c5 = 65527 << shift - 16;
        }

        return (int) ((long) (term4 + c5) * value >> shift);
    }

    // Builds an extent that spans from the start of the first to the end of the second
    public static BoundingNode spanBetween(BoundingNode first, BoundingNode second, int flags)
    {
        int end = second.radiusSq + second.halfSize;
        int start = first.radiusSq - first.halfSize;
        // (end − start) × 32768 >> 16 halves the length. A first extent at centre 10 with
        // halfSize 2 and a second at centre 20 with halfSize 3 give start 8, end 23 and half
        // 7; odd lengths round down.
        int half = (int) ((long) (end - start) * 32768 >> 16);
        // The new centre sits half past start (15 in that example) on the y axis. The margin
        // (childCount) is taken from second.
        Vec3 centre = new Vec3(new Vec3(0, half + start, 0));

        return new BoundingNode(half, second.childCount, flags, centre);
    }

    // Checks the standing-pin mask for split patterns
    public static boolean isSplit(short pins)
    {
        // Every pattern needs bit 0 set plus one group: bits 5 and 8 set with 9 clear; bits 3 and
        // 7 set with 6 clear; bit 4 with 2 and 7 set and 5 clear, or with 1 and 8 set and 3 clear;
        // or bit 4 with 5 and 7 set and 8 clear, or with 3 and 8 set and 7 clear. Each group also
        // needs one of its other listed bits clear. Mask 289 (bits 0, 5, 8) matches; the full mask
        // 1023 does not.
        if (isBitSet(pins, 0) && (isBitSet(pins, 5) && isBitSet(pins, 8) && !isBitSet(pins, 9)
                && (!isBitSet(pins, 1) || !isBitSet(pins, 2) || !isBitSet(pins, 3) || !isBitSet(pins, 4) || !isBitSet(pins, 6) || !isBitSet(pins, 7)) || isBitSet(pins, 3) && isBitSet(pins, 7)
                && !isBitSet(pins, 6) && (!isBitSet(pins, 1) || !isBitSet(pins, 2) || !isBitSet(pins, 4) || !isBitSet(pins, 5) || !isBitSet(pins, 8) || !isBitSet(pins, 9)) || isBitSet(pins, 4)
                && (isBitSet(pins, 2) && isBitSet(pins, 7) && !isBitSet(pins, 5) && (!isBitSet(pins, 3) || !isBitSet(pins, 6) || !isBitSet(pins, 1))
                || isBitSet(pins, 1) && isBitSet(pins, 8) && !isBitSet(pins, 3) && (!isBitSet(pins, 5) || !isBitSet(pins, 9) || !isBitSet(pins, 2))) || isBitSet(pins, 4) && (!isBitSet(pins, 8)
                && (!isBitSet(pins, 1) || !isBitSet(pins, 2) || !isBitSet(pins, 3) || !isBitSet(pins, 6)) && isBitSet(pins, 5) && isBitSet(pins, 7)
                || !isBitSet(pins, 7) && (!isBitSet(pins, 1) || !isBitSet(pins, 2) || !isBitSet(pins, 5) || !isBitSet(pins, 9)) && isBitSet(pins, 3) && isBitSet(pins, 8))))
        {
            return true;
        }

        return false;
    }

    // Converts a fixed-point angle in radians to degrees
    public static final int toDegrees(int shift, int value)
    {
        // (180 << shift << shift) / π is 180/π with shift fraction bits, so multiplying by value
        // and shifting back turns radians into degrees: at shift 16, π/2 (102943) comes out at
        // about 90 << 16 (5898240).
        int halfTurn = 180 << shift;
        int pi;

        if (shift == 16)
        {
            pi = 205887;
        }
        else if (shift < 16)
        {
            pi = 205887 >> 16 - shift;
        }
        else
        {
            pi = 205887 << shift - 16;
        }

        return (int) ((long) (int) (((long) halfTurn << shift) / pi) * value >> shift);
    }

    // Stores one keyframe into a packed track (header of 6 shorts, key times, then data)
    public static final void writeKey(int index, short time, int[] values, short[] track)
    {
        // Key times sit at track[6 + index] and findKey's binary search needs them in ascending
        // order; the data area starts after the track[0] time slots and each key owns size ×
        // channels bytes there.
        track[6 + index] = time;

        for (int i = 0; i < track[1]; i++)
        {
            values[i] >>= -track[3];
        }

        // pos starts as a byte offset, index × size × channels. For 2- and 4-byte values it is
        // halved into a short index past dataStart (index 2 of three 2-byte channels: 12 bytes,
        // dataStart + 6); for 1-byte values it stays a byte offset.
        int dataStart = 6 + track[0];
        short size = track[2];
        int pos = index * (size * track[1]);

        if (size > 1)
        {
            pos = (pos >> 1) + dataStart;
        }

        for (int i = 0; i < track[1]; i++)
        {
            int value = values[i];

            // A 4-byte value fills two shorts, high half first, so pos advances twice per channel;
            // readKey rejoins them with the low half masked to 16 bits.
            if (size == 4)
            {
                track[pos++] = (short) (value >> 16);
                track[pos] = (short) value;
            }
            else if (size == 2)
            {
                track[pos] = (short) value;
            }
            else
            {
                // Because << binds tighter than &, the mask keeps the other byte of the short: an
                // even byte offset writes the high byte and keeps the low one, an odd offset
                // writes the low byte and keeps the high one. Offsets 0 and 1 share the first data
                // short.
                int cell = dataStart + (pos >> 1);

                track[cell] = (short) (track[cell] & 255 << ((pos & 1) << 3) | (value & 0xff) << ((~pos & 1) << 3));
            }

            pos++;
        }
    }

    // Writes source into out with the first "999" token replaced
    public static void replaceToken(Bundle out, Bundle source, Bundle replacement)
    {
        // The token is new Bundle(999); the search starts a byte-by-byte comparison at every
        // position matching the token's first byte, resets j on a mismatch and resumes at the next
        // position, so the first full match wins. "Score 999 pts" becomes "Score " + replacement +
        // " pts"; nothing is appended when the token ends the text.
        Bundle token = new Bundle(999);
        byte[] text = source.data;
        byte[] pattern = token.data;
        int i = 0;
        int j = 0;
        int found;

        search:
        {
            if (pattern[0] == 0)
            {
                found = 0;
            }
            else
            {
                for (; text[i] != 0; i++)
                {
                    if (text[i] == pattern[0])
                    {
                        int k = i;

                        do
                        {
                            if (pattern[j] == 0)
                            {
                                found = i;
                                break search;
                            }
                        } while (text[k++] == pattern[j++]);

                        j = 0;
                    }
                }

                found = -1;
            }
        }

        // Without a token the text is copied unchanged.
        if (found < 0)
        {
            out.set(source);
            return;
        }

        out.set(source.substring(0, found));
        out.append(replacement);

        if (found + stringLength(token.data) < stringLength(source.data))
        {
            out.append(source.substring(found + stringLength(token.data), -1));
        }
    }

    // Reads one keyframe from a packed track, wrapping or clamping the index
    public static void readKey(int index, int[] values, int offset, short[] track)
    {
        // Out-of-range indexes are not taken modulo the count. With track[5] nonzero, any negative
        // index reads the last key and count or more reads key 0; with it zero they clamp to 0 and
        // count − 1. With 4 keys, index 4 reads key 0 when looping and key 3 otherwise.
        short keyCount = track[0];
        short size = track[2];
        short channels = track[1];
        int dataStart = 6 + keyCount;
        int key = index;
        short count = track[0];

        if (index < 0)
        {
            if (track[5] != 0)
            {
                key = count - 1;
            }
            else
            {
                key = 0;
            }
        }
        else if (index >= count)
        {
            if (track[5] != 0)
            {
                key = 0;
            }
            else
            {
                key = count - 1;
            }
        }

        int pos = key * size * channels;

        if (size > 1)
        {
            pos = (pos >> 1) + dataStart;
        }

        for (int i = 0; i < channels; i++)
        {
            int value;

            // Decoding mirrors writeKey: 4-byte values rejoin two shorts, 2-byte values are
            // sign-extended shorts, and 1-byte values take the high byte for even offsets and the
            // low byte for odd ones, sign-extended by the byte cast; results go to values[offset +
            // i].
            if (size == 4)
            {
                value = track[pos++] << 16 | track[pos] & 0xffff;
            }
            else if (size == 2)
            {
                value = track[pos];
            }
            else
            {
                value = (byte) (track[dataStart + (pos >> 1)] >> ((~pos & 1) << 3));
            }

            pos++;
            values[i + offset] = value;
        }
    }

    public static Rotation obtainRotation()
    {
        Rotation rotation;

        // Pops from particlePool while poolIndex is 0 or more; at -1 a new Rotation is built
        // instead.
        if (poolIndex >= 0)
        {
            rotation = particlePool[poolIndex--];
        }
        else
        {
            rotation = new Rotation();
        }

        // Rotations come back as cos = 1 << 28 with zero dx, sin and dy, whether pooled or new.
        rotation.cos = 268435456;
        rotation.dx = 0;
        rotation.sin = 0;
        rotation.dy = 0;

        return rotation;
    }

    public static int getLeaderIndex()
    {
        StageController stage = ((GameFlow) context.resources).gameSettings;
        ChoiceNode node = stage.stack;
        int multiPlayer;

        // Seat 1 on the current branch means a single player, so 0 is returned without comparing;
        // otherwise the slot with more totalPoints wins and a tie goes to 0. Totals 120 and 135
        // give 1.
        if (1 == node.branches[node.current].seat)
        {
            multiPlayer = 0;
        }
        else
        {
            multiPlayer = 1;
        }

        int leader;

        if (multiPlayer != 0)
        {
            if (stage.slotIndex(0).renderer.totalPoints < stage.slotIndex(1).renderer.totalPoints)
            {
                leader = 1;
            }
            else
            {
                leader = 0;
            }
        }
        else
        {
            leader = 0;
        }

        return leader;
    }

    public static Bundle keyLabel(int key)
    {
        // A fresh Bundle is built on every call: a space for -1, "X" for 10, "/" for 11, text
        // object 286 of package 42 for 12, and any other key through Bundle's int constructor.
        switch (key)
        {
            case -1:
                return new Bundle(toBundle(" "));

            case 10:
                return new Bundle(toBundle("X"));

            case 11:
                return new Bundle(toBundle("/"));

            case 12:
                return new Bundle((Bundle) ((GameFlow) context.resources).sceneManager.getSprite(42, true).getObject(286));

            default:
                return new Bundle(key);
        }
    }

    // Binary search for the key at or before the given time
    public static int findKey(int time, short[] track)
    {
        // Binary search for the last key time at or before time. With times 0, 10, 20, 30 and time
        // 25: middle 2 holds 20 < 25, so low becomes 2 and middle 3; 30 > 25 sets high to 2, the
        // loop ends and 2 is returned. An exact time returns its index at once.
        int middle = track[0] >> 1;
        int high = track[0] - 1;
        int low = 0;

        while (high != low)
        {
            short keyTime = track[6 + middle];

            if (keyTime < time)
            {
                low = middle;

                // step is raised to at least 1 so middle always moves past low when high − middle
                // is 0 or 1, and the loop cannot stall.
                int step = high - middle >> 1;

                if (step <= 0)
                {
                    step = 1;
                }

                middle += step;
                continue;
            }

            if (keyTime <= time)
            {
                return middle;
            }

            high = middle - 1;
            middle = high - (high - low >> 1);
        }

        // A time before the first key has no key at or before it. -1 is returned unless the loop
        // length track[5] is set and not itself before the first key; then the key at the loop's
        // end is taken.
        if (low == 0 && track[6] > time)
        {
            if (track[5] != 0 && track[5] >= track[6])
            {
                return findKey(track[5], track);
            }

            return -1;
        }

        return low;
    }

    public static int adjustColor(int color, int mode)
    {
        // Mode 1 replaces alpha, green and blue by 255 minus each and keeps red; any other mode
        // returns the colour unchanged. 0xFF102030 becomes 0x0010DFCF.
        if (1 == mode)
        {
            color = argb(255 - ((color & ~0xffffff) >> 24 & 0xff), (color & 0xff0000) >> 16, 255 - ((color & 0xff00) >> 8),
                    255 - (color & 0xff));
        }

        return color;
    }

    public final boolean keyPressed(int key)
    {
        GameFlow resources = (GameFlow) context.resources;
        int handled;

        // State 7 is the one resetGame answers with enterPinSetup, and the stack must be a
        // ToggleCell here. mapKey turns '0' into 7 and '1' to '9' into 8 to 16, so '0' toggles pin
        // 9 and '1' to '9' toggle pins 0 to 8.
        if (7 == resources.gameSettings.state)
        {
            StageController stage = ((GameFlow) context.resources).gameSettings;
            ToggleCell node = (ToggleCell) stage.stack;
            int consumed = 1;

            switch (key)
            {
                case 7:
                    node.togglePin(9);
                    break;

                case 8:
                    node.togglePin(0);
                    break;

                case 9:
                    node.togglePin(1);
                    break;

                case 10:
                    node.togglePin(2);
                    break;

                case 11:
                    node.togglePin(3);
                    break;

                case 12:
                    node.togglePin(4);
                    break;

                case 13:
                    node.togglePin(5);
                    break;

                case 14:
                    node.togglePin(6);
                    break;

                case 15:
                    node.togglePin(7);
                    break;

                case 16:
                    node.togglePin(8);
                    break;

                case 17:
                    // '*' (key 17) toggles each of the ten pins, so it inverts the mask rather
                    // than setting it.
                    for (int pin = 0; pin < 10; pin++)
                    {
                        node.togglePin(pin);
                    }

                    break;

                case 18:
                {
                    // '#' (key 18) steps lastCode through nextCode's cycle: to the successor of
                    // the current frame when that frame is in the cycle, else to the successor of
                    // lastCode, else to 959; the result goes into the branch's flags.
                    short next = nextCode(node.branches[node.current].frame);

                    if (next != 0)
                    {
                        node.lastCode = next;
                    }
                    else if (node.lastCode != 0)
                    {
                        node.lastCode = nextCode(node.lastCode);
                    }
                    else
                    {
                        node.lastCode = 959;
                    }

                    node.branches[node.current].flags = node.lastCode;

                    break;
                }

                default:
                    consumed = 0;
                    break;
            }

            // This block runs after any key in state 7, consumed or not: the stack advances,
            // stage.audio is reset with the alpha scaled by toFixed, event 1 carries the current
            // frame, and the board, hint 15 and soft keys are refreshed.
            stage.stack.advance();
            stage.audio.reset(toFixed(stage.getAlpha()), stage.getCurrentValue());

            GameFlow flow = (GameFlow) context.resources;
            ChoiceNode current = stage.stack;

            flow.dispatchEvent(1, current.branches[current.current].frame);

            advanceReplay(0, true);

            currentBoard().onModeChanged();

            controller.showHint((byte) 15, -1);

            refreshSoftKeys();

            handled = consumed;
        }
        else
        {
            // Outside state 7 keys feed CheatCodes. While entry is off only key 12, digit '5'
            // through mapKey, is consumed; while entry is on every key is.
            CheatCodes theme = resources.cheatCodes;
            int consumed;

            if (!theme.entering && key != 12)
            {
                consumed = 0;
            }
            else
            {
                consumed = 1;
            }

            // While armed with no digit yet, keys are not counted; only a press of key 12 clears
            // armed below, so digits count from the key after that press. '#' (key 18) abandons
            // entry and clears the partial code.
            if (theme.entering)
            {
                if (key == 18)
                {
                    theme.entering = false;
                    theme.digitCount = 0;
                    theme.code = 0;
                }
                else if (!theme.armed || theme.digitCount != 0)
                {
                    // weight is 10^(3 − digitCount), 1000 for the first digit down to 1 for the
                    // fourth, and key − 7 is the digit for keys 7 to 16, so '1', '2', '3', '4'
                    // build 1234.
                    int weight = 1;

                    for (int i = 1; i < 4 - theme.digitCount; i++)
                    {
                        weight *= 10;
                    }

                    theme.code += weight * (key - 7);
                    theme.digitCount++;

                    if (theme.digitCount == 4)
                    {
                        theme.entering = false;

                        int code = theme.code;
                        int flag = 4;

                        // Checks run in order: 1111 toggles flag 0; below 1000 stores the code in
                        // values[1] and toggles flag 1; 9000 and up stores code − 9000 in
                        // values[2] and toggles flag 2; 2222 toggles flag 3; other codes change
                        // nothing. 0042 stores 42 and 9015 stores 15.
                        if (1111 == code)
                        {
                            flag = 0;
                        }
                        else if (1000 > code)
                        {
                            theme.values[1] = code;
                            flag = 1;
                        }
                        else if (9000 <= code)
                        {
                            theme.values[2] = code - 9000;
                            flag = 2;
                        }
                        else if (2222 == code)
                        {
                            flag = 3;
                        }

                        if (flag != 4)
                        {
                            int index = flag;

                            theme.flags[index] = !theme.flags[flag];
                        }

                        theme.digitCount = 0;
                        theme.code = 0;
                    }
                }
            }

            // A press of key 12 disarms entry, and outside entry it restarts the hold time that
            // update counts toward 3000 ms.
            if (key == 12)
            {
                if (!theme.entering)
                {
                    theme.holdTime = 0;
                }

                theme.armed = false;
            }

            handled = consumed;
        }

        if (handled == 0)
        {
            // In state 16 the right soft key resumes the saved state, drops to the current value,
            // updates the board and sets alignX 0; in any other state it clears hintShown and sets
            // alignX to 37 in tutorial mode or 44 otherwise.
            if (6 == key && rightSoftKey.active)
            {
                StageController stage = ((GameFlow) context.resources).gameSettings;

                if (16 == stage.state)
                {
                    stage.state = stage.resumeState;
                    stage.softDrop();

                    currentBoard().handleKey(stage.getCurrentValue());

                    refreshSoftKeys();

                    rightSoftKey.alignX = 0;
                }
                else
                {
                    hintShown = false;

                    if (stage.stack.isTutorial())
                    {
                        rightSoftKey.alignX = 37;
                    }
                    else
                    {
                        rightSoftKey.alignX = 44;
                    }
                }

                handled = 1;
            }
            else if (5 == key && leftSoftKey.active)
            {
                int consumed = 0;
                GameFlow flow = (GameFlow) context.resources;
                StageController stage = flow.gameSettings;
                ChoiceNode node = stage.stack;
                int state = stage.state;

                // State 7 returns to state 1 with event 4. Separately, tutorial mode drops and
                // hides the key, and state 16 outside tutorial commits the data loader, resumes
                // and shows hint 5; a state-7 press in tutorial runs both the first and the
                // tutorial step.
                if (7 == state)
                {
                    stage.state = 1;

                    ((GameFlow) context.resources).dispatchEvent(4, 0);

                    consumed = 1;
                }

                if (node.isTutorial())
                {
                    stage.softDrop();

                    leftSoftKey.setActive(false);
                    leftSoftKey.setVisible(false);

                    consumed = 1;
                }
                else if (16 == state)
                {
                    flow.dataLoader.commit();

                    hintShown = true;

                    stage.state = stage.resumeState;
                    stage.softDrop();

                    currentBoard().handleKey(stage.getCurrentValue());

                    refreshSoftKeys();

                    controller.showHint((byte) 5, -1);

                    consumed = 1;
                }

                handled = consumed;
            }
            else if (17 == key)
            {
                handled = 0;

                GameFlow flow = (GameFlow) context.resources;
                StageController stage = flow.gameSettings;
                ChoiceNode node = stage.stack;

                // Screen 62 opens only outside practice and tutorial, outside state 16 and while
                // the dialog is hidden; otherwise the key falls through to the superclass.
                if (!node.isPractice() && !node.isTutorial() && stage.state != 16 && !menu.visible)
                {
                    flow.showScreen(62);

                    handled = 1;
                }
            }
            else if (18 == key)
            {
                GameFlow flow = (GameFlow) context.resources;
                StageController stage = flow.gameSettings;
                ChoiceNode node = stage.stack;
                int state = stage.state;

                // Key 18 always counts as handled. In practice state 1 it enters state 7 through
                // event 24. In state 5 during a replay outside tutorial, before hintShown is set,
                // it saves a block and shows hint 5, unless the data loader cursor is 10: then
                // head goes to 0, saveOrRestore(true) runs and resetGame rebuilds the screen.
                if (node.isPractice() && 1 == state)
                {
                    stage.state = 7;

                    ((GameFlow) context.resources).dispatchEvent(24, 0);
                }

                if (state == 5 && !node.isTutorial() && stage.replaying && !hintShown)
                {
                    if (10 != flow.dataLoader.cursor)
                    {
                        flow.saveStore.saveBlock();

                        hintShown = true;

                        controller.showHint((byte) 5, -1);
                    }
                    else
                    {
                        flow.dataLoader.head = 0;
                        flow.saveStore.saveOrRestore(true);

                        resetGame();
                    }
                }

                handled = 1;
            }
        }

        inputCode = 0;

        if (handled == 0 && !super.keyPressed(key))
        {
            return false;
        }

        return true;
    }

    public final boolean keyReleased(int key)
    {
        // The superclass sees the release first; unhandled releases of key 12 outside state 7 then
        // arm cheat entry at the end.
        boolean handled = super.keyReleased(key);
        GameFlow resources = (GameFlow) context.resources;
        StageController stage = resources.gameSettings;
        int state = stage.state;
        ChoiceNode node = stage.stack;

        // endTurn ends state 6 through finishTurn, so state is read again; later checks mix this
        // local with stage.state.
        if (6 == state && key == 5 && leftSoftKey.active)
        {
            endTurn();

            state = stage.state;
        }

        if (stage.state >= 1 && stage.state <= 4)
        {
            // A release confirms only once the current panel is in phase 3. The value is
            // committed, sound 6 replaces 7 in state 2 with red at 240 or more, and in state 4 the
            // first confirm starts the launcher's engine and motion from 0 instead of calling
            // onConfirm.
            if (key == 5 && leftSoftKey.active && 3 == currentStep().phase)
            {
                commitStep();

                int sound = 7;

                if (stage.state == 2 && stage.getRed() >= 240)
                {
                    sound = 6;
                }

                resources.audio.play((byte) sound, false);

                handled = true;

                if (4 == state && !this.shared.launched)
                {
                    GameplayScreen launcher = this.shared;

                    launcher.engine.setLink(launcher, 0);
                    launcher.engine.complete();
                    launcher.launched = true;

                    Timeline motion = launcher.slotMain;

                    motion.position = 0;
                    motion.paused = false;
                }
                else
                {
                    stage.onConfirm();
                }
            }
        }
        else if (state == 5)
        {
            // Setting pendingRelease here is what update's state-5 branch waits for before calling
            // onRelease.
            if (key == 5 && leftSoftKey.active)
            {
                showSideMenu(false);

                hintShown = false;

                stage.pendingRelease = true;

                currentBoard().renderLayer((byte) 0);

                handled = true;
            }
        }
        else if (13 != state && (15 != state || !node.isClassic() && !node.isTarget() && !node.isTimed()))
        {
            // Reached for any state outside 1 to 5 except 13 and except 15 in a standard game
            // (classic, target or timed); of these only 11 and 12 react to the left soft key.
            if (11 == state)
            {
                if (key == 5 && leftSoftKey.active)
                {
                    currentBoard().renderLayer((byte) 1);
                }
            }
            else if (12 == state && key == 5 && leftSoftKey.active)
            {
                hud.enter();
            }
        }
        else if (key == 5 && leftSoftKey.active)
        {
            // State 13, or 15 in a standard game: the left soft key opens the HUD when hidden,
            // enters it and shows hint 19 with 4.
            if (!hud.visible)
            {
                hud.open();
            }

            hud.enter();

            controller.showHint((byte) 19, 4);

            handled = true;
        }

        if (!handled && 7 != stage.state)
        {
            CheatCodes theme = resources.cheatCodes;

            if (!theme.entering && key == 12)
            {
                theme.armed = true;
            }
        }

        return handled;
    }

    public final void setupSprites()
    {
        // Runs on widgets loadLevel filled: the controller starts with its buttons hidden, the
        // board starts, both overlays bind and go inactive, the screen root moves to the end of
        // its parent's children, resetGame rebuilds the view from the stage state and cheat entry
        // starts from nothing.
        super.setupSprites();

        ScoreboardController controller1 = controller;

        controller1.panelC.setVisible(true);
        controller1.onShow();
        controller1.setButtonStates((byte) 0, false);
        controller1.setButtonStates((byte) 5, false);
        controller1.buttonA.setVisible(false);
        controller1.buttonP.setVisible(false);
        controller1.buttonJ.setVisible(false);
        controller1.buttonR.setVisible(false);

        board.start();

        hud.bindToTarget();
        sideMenu.bindToTarget();
        hud.deactivate();
        sideMenu.deactivate();

        Widget rootWidget = root;
        Group parent = rootWidget.owner;

        // Move the root to the front of its parent
        if (parent.firstChild != parent.lastChild)
        {
            parent.removeChild(rootWidget);
            parent.addChild(rootWidget);
        }

        rootWidget.setVisible(true);

        resetGame();

        CheatCodes theme = ((GameFlow) context.resources).cheatCodes;

        theme.armed = false;
        theme.holdTime = 0;
        theme.entering = false;
        theme.code = 0;
        theme.digitCount = 0;

        board.onSizeChanged(0, 0);
    }

    public final void loadLevel()
    {
        super.loadLevel();

        ((GameFlow) context.resources).audio.load(4);

        // Every object comes from package 42 (the ingame reader) or the screen pack by fixed
        // index. The board's Level fields are filled first, then the overlays, the dialog and the
        // step panels, and restoreBoard finally attaches the board to screen object 160.
        GameModel model = board;
        ObjectReader ingame = ((GameFlow) context.resources).sceneManager.getSprite(42, true);

        ((Level) model).scene = (Group) ingame.getObject(162);
        ((Level) model).scene.setOwner(model);
        ((Level) model).skipHint = (Group) ingame.getObject(164);
        ((Level) model).skipHint.setVisible(false);
        ((Level) model).hud = (Group) ingame.getObject(161);

        short[] track = ((Level) model).velocity;
        Widget backdrop = ((Level) model).hud;

        // The HUD group's starting x and y are kept in velocity so unloadLevel can move the group
        // back there.
        copyPairInto(pair(backdrop.x, backdrop.y), track);

        // Only index 0 of balls, rowBounds and effects is filled; each sprite's bounds go into the
        // matching four-short entry through copyHeader.
        for (int i = 0; i < 1; i++)
        {
            ((Level) model).balls[i] = (BallPanel) ingame.getObject(167 + i);
            ((Level) model).rowBounds[i] = (Widget) ingame.getObject(213 + i);

            short[] header = ((Level) model).cellOffsets[i];

            copyHeader(((Level) model).balls[i].getBounds(), header);
        }

        for (int i = 0; i < 1; i++)
        {
            ((Level) model).effects[i] = (SpriteView) ingame.getObject(178 + i);

            short[] header = ((Level) model).labelPos[i];

            copyHeader(((Level) model).effects[i].getBounds(), header);
        }

        for (int i = 0; i < 10; i++)
        {
            ((Level) model).ballSprites[i] = (SpriteView) ingame.getObject(179 + i);

            short[] header = ((Level) model).ballPos[i];

            copyHeader(((Level) model).ballSprites[i].getBounds(), header);
        }

        for (int i = 0; i < 10; i++)
        {
            ((Level) model).shadowSprites[i] = (SpriteView) ingame.getObject(189 + i);

            short[] header = ((Level) model).cellTypes[i];

            copyHeader(((Level) model).shadowSprites[i].getBounds(), header);
        }

        // rightSprites holds the same objects as ballSprites in reverse order (rightSprites[9] is
        // object 179), while leftSprites takes objects 199 to 208.
        for (int i = 0; i < 10; i++)
        {
            ((Level) model).rightSprites[9 - i] = (SpriteView) ingame.getObject(179 + i);
            ((Level) model).leftSprites[i] = (SpriteView) ingame.getObject(199 + i);
        }

        ((Level) model).hudPanel = (Group) ingame.getObject(166);

        model.naturalStep = new StepGroup((Timeline) ingame.getObject(211), 1500);

        Timeline firstMotion = (Timeline) ingame.getObject(209);

        model.steps[0] = new StepGroup(firstMotion, 1000);

        Timeline secondMotion = (Timeline) ingame.getObject(210);

        model.steps[1] = new StepGroup(secondMotion, 0);

        ImageData layout = (ImageData) ingame.getObject(212);

        // slotTable takes the first 55 entries of image 212's frame data; unloadLevel zeroes them
        // again.
        for (int i = 0; i < 55; i++)
        {
            ((Level) model).slotTable[i] = layout.frameData[i];
        }

        // AimController i gets ball object 177 − i, so the ten controllers take objects 177 down
        // to 168.
        for (int i = 0; i < 10; i++)
        {
            ((AimController) model.sprites[i]).ball = (BallPanel) ((GameFlow) context.resources).sceneManager.getSprite(42, true).getObject(177 - i);
        }

        model.ballPanel.listener = (BallPanel) ((GameFlow) context.resources).sceneManager.getSprite(42, true).getObject(165);

        PanelView hudPanel = hud;
        ObjectReader hudPack = ((GameFlow) context.resources).sceneManager.getSprite(42, true);

        hudPanel.content = (Group) hudPack.getObject(4);
        hudPanel.target = (Group) hudPack.getObject(14);
        hudPack.getObject(15);

        PanelView menuPanel = sideMenu;
        ObjectReader sidePack = ((GameFlow) context.resources).sceneManager.getSprite(42, true);

        menuPanel.content = (Group) sidePack.getObject(18);
        menuPanel.target = (Group) sidePack.getObject(19);

        root = (Group) screenPack.getObject(59);

        // Screen object 160 supplies the board rectangle; the dialog is sized to it below and
        // restoreBoard reuses the same four values.
        Widget bounds = (Group) screenPack.getObject(160);

        boardX = bounds.x;
        boardY = bounds.y;
        boardWidth = bounds.width;
        boardHeight = bounds.height;

        InGameDialog menu1 = menu;
        ObjectReader menuPack = ((GameFlow) context.resources).sceneManager.getSprite(42, true);

        menu1.frame = (Group) menuPack.getObject(230);
        menu1.primaryBox = (Label) menuPack.getObject(231);
        menu1.secondaryBox = (Label) menuPack.getObject(232);

        Group items = (Group) menuPack.getObject(233);

        menu1.headerGroup = (Group) items.getChild(0);
        menu1.titleBox = (Label) menu1.headerGroup.getChild(0);
        menu1.itemsGroup = (Group) items.getChild(1);
        menu1.hintBox = (Label) menu1.itemsGroup.getChild(1);
        menu1.tertiaryBox = (Label) menu1.itemsGroup.getChild(2);
        menu1.footerBox = (Label) menu1.itemsGroup.getChild(3);
        menu1.listView = (SelectionGroup) menuPack.getObject(234);
        menu1.frame.setOwner(menu1);

        menu.setOwner(this);
        menu.setBounds(boardX, boardY, boardWidth, boardHeight);

        controller.loadWidgets();
        progress.loadAssets();
        tally.loadAssets();
        carousel.loadAssets();
        shared.loadAssets();

        restoreBoard();

        hud.setOwner(rootGroup);
        sideMenu.setOwner(rootGroup);

        // After the HUD and side menu join rootGroup, screen object 20 is moved to the end of its
        // children, unless rootGroup has at most one child.
        Group overlay = (Group) screenPack.getObject(20);
        Group parent = rootGroup;

        if (parent.firstChild != parent.lastChild)
        {
            parent.removeChild(overlay);
            parent.addChild(overlay);
        }
    }

    // CRC-32 of the given byte range
    public static long crc32(byte[] data, int offset, int length)
    {
        // The 256-entry table for the reflected polynomial 0xEDB88320 is rebuilt on every call.
        // The register starts at all ones and the result is complemented, so a zero length returns
        // 0; bytes are sign-extended before the XOR, but the & 0xff keeps only the low eight bits
        // for the index.
        long[] table = new long[256];

        for (int i = 0; i < 256; i++)
        {
            long entry = i;

            for (int bit = 0; bit < 8; bit++)
            {
                if ((entry & 1L) != 0L)
                {
                    entry = 0xedb88320L ^ entry >> 1;
                }
                else
                {
                    entry >>= 1;
                }
            }

            table[i] = entry;
        }

        long crc = 4294967295L;

        for (int i = offset; i < length + offset; i++)
        {
            crc = table[(int) (crc ^ data[i]) & 0xff] ^ crc >> 8;
        }

        return crc ^ 0xffffffffL;
    }

    public static PlayerSlot activePlayer()
    {
        StageController stage = ((GameFlow) context.resources).gameSettings;
        ChoiceNode node = stage.stack;

        // Keeps the current branch when its renderer is flagged; otherwise the stack's getBranch
        // picks the player.
        if (node.branches[node.current].renderer.flagged)
        {
            ChoiceNode current = stage.stack;

            return current.branches[current.current];
        }

        return stage.stack.getBranch();
    }

    public static void relayEvents(Widget from, Widget to, int depth)
    {
        // Walks both widgets up to their shared ancestor: negative depth means from sits that many
        // levels deeper and only from climbs, positive depth climbs only to, zero climbs both.
        // Left widgets get event -128 with 0 on the way up; entered widgets get -128 with 1 after
        // the recursion returns, so from the ancestor downward. Two siblings with depth 0: from
        // gets 0, both reach the parent, then to gets 1.
        if (from == to)
        {
            return;
        }

        int remaining = depth;
        Widget deferred = null;

        if (depth <= 0)
        {
            from.dispatch(from, -128, 0);
            from = from.owner;
            remaining = depth + 1;
        }

        if (depth >= 0)
        {
            deferred = to;
            to = to.owner;
            remaining--;
        }

        relayEvents(from, to, remaining);

        if (deferred != null)
        {
            deferred.dispatch(deferred, -128, 1);
        }
    }

    private static short[] copyHeader(short[] source, short[] target)
    {
        target[0] = source[0];
        target[1] = source[1];
        target[2] = source[2];
        target[3] = source[3];

        return target;
    }

    public static int laneValue(int row, int column)
    {
        // Fixed 3×3 table for columns 0 to 2: row 0 gives 150, 200, 250; row 1 gives 150, 250,
        // 500; row 2 gives 100, 200, 300. Any other row or column yields 0.
        int value = 0;

        switch (row)
        {
            case 0:
                if (column == 0)
                {
                    value = 150;
                    break;
                }

                if (column == 1)
                {
                    value = 200;
                    break;
                }

                if (column == 2)
                {
                    value = 250;
                }

                break;

            case 1:
                if (column == 0)
                {
                    value = 150;
                    break;
                }

                if (column == 1)
                {
                    value = 250;
                    break;
                }

                if (column == 2)
                {
                    value = 500;
                }

                break;

            case 2:
                if (column == 0)
                {
                    value = 100;
                    break;
                }

                if (column == 1)
                {
                    value = 200;
                    break;
                }

                if (column == 2)
                {
                    value = 300;
                }

                break;

            default:
                break;
        }

        return value;
    }

    // Next code in the fixed selection cycle; 0 when the code is not in the cycle
    private static short nextCode(short code)
    {
        // The cycle runs 959, 1006, 951, 997, 1000, 475, 948, 957, 500, 495, 443, 383, 447 and
        // back to 959, thirteen codes; any other input returns 0, which keyPressed reads as not in
        // the cycle.
        int next = 0;

        switch (code)
        {
            case 383:
                next = 447;
                break;

            case 443:
                next = 383;
                break;

            case 447:
                next = 959;
                break;

            case 475:
                next = 948;
                break;

            case 495:
                next = 443;
                break;

            case 500:
                next = 495;
                break;

            case 948:
                next = 957;
                break;

            case 951:
                next = 997;
                break;

            case 957:
                next = 500;
                break;

            case 959:
                next = 1006;
                break;

            case 997:
                next = 1000;
                break;

            case 1000:
                next = 475;
                break;

            case 1006:
                next = 951;
                break;

            default:
                break;
        }

        return (short) next;
    }

    // Julian day number of a year/month/day date
    public static int julianDay(DateStamp date)
    {
        int month = date.fields[1];
        int adjustedMonth = month;
        int year = date.fields[0];
        int adjustedYear = year;

        // January and February count as months 13 and 14 of the previous year, so the leap day
        // falls at the end of the counted year; (153·m − 457) / 5 is then the days before month m
        // counted from March: 0 for 3, 31 for 4, 61 for 5.
        if (month < 3)
        {
            adjustedMonth = month + 12;
            adjustedYear = year - 1;
        }

        return date.fields[2] + (153 * adjustedMonth - 457) / 5 + 365 * adjustedYear + adjustedYear / 4 + 1721116;
    }

    public static String toJavaString(Bundle text)
    {
        // Each byte becomes the char with the same value 0–255; conversion stops at the first 0
        // byte, and stringLength is recomputed on every pass of the loop.
        char[] chars = new char[stringLength(text.data)];

        for (int i = 0; i < stringLength(text.data); i++)
        {
            chars[i] = (char) (text.data[i] & 0xff);
        }

        return new String(chars);
    }

    public static Vec3 zeroVector()
    {
        return obtainVector(0, 0, 0);
    }

    public static void pushDialog(byte mode, LinkedMenuItem dialog, int param)
    {
        GameCore engine = context.resources;

        // param -2 pushes dialog on the focus chain by linking it in front of the current
        // focusTarget; other values leave the chain as it is. Either way lockCount takes mode, the
        // root is replaced and dialog receives event -118 with the focus target as sender and
        // param as argument.
        if (param == -2)
        {
            dialog.next = engine.focusTarget;
            engine.focusTarget = dialog;
        }

        engine.lockCount = mode;

        context.resources.replaceRoot(engine);

        dialog.dispatch(engine.focusTarget, -118, param);
    }

    public static ChoiceNode createNode(int type, int first, int second, int[] values, int[] extra)
    {
        // Types 0 to 4 pick the node class; only the first three receive the arguments, and any
        // other type returns null.
        if (type == 0)
        {
            return new LimitedRule(0, first, second, values, null, extra);
        }

        if (1 == type)
        {
            return new EntityChooser(first, second, values, null, extra);
        }

        if (2 == type)
        {
            return new Ability(first, second, values, null, extra);
        }

        if (3 == type)
        {
            return new ToggleCell();
        }

        if (4 == type)
        {
            return new PairedView();
        }

        return null;
    }

    public static void popDialog(int param)
    {
        GameCore engine = context.resources;
        LinkedMenuItem top = engine.focusTarget;
        LinkedMenuItem previous = top.next;

        // With an entry below the top, that entry is sent again through pushDialog with mode 1 and
        // the top stays as focusTarget; only a lone top entry is removed from the focus, detached
        // and told onSelected.
        if (previous != null)
        {
            pushDialog((byte) 1, previous, param);
            return;
        }

        context.resources.replaceRoot(engine);

        engine.focusTarget = null;

        top.setOwner((Group) null);
        top.onSelected();
    }

    // Linear congruential random value in [low, high]
    public static short randomRange(short low, short high)
    {
        // The seed lives in context.screenId; each call advances it by seed × 214013 + 2531011
        // with int wraparound and takes bits 16 to 30, a value 0 to 32767, modulo the range size.
        // Range 1 to 6 gives 1 + bits % 6. Equal bounds return low without touching the seed.
        if (high == low)
        {
            return low;
        }

        AppContext appContext = LaneScreen.context;
        int seed = LaneScreen.context.screenId * 214013 + 2531011;

        appContext.screenId = seed;

        return (short) (low + (seed >> 16 & 0x7fff) % (high - low + 1));
    }

    public static void startMotion(Timeline motion, int time)
    {
        ((GameFlow) context.resources).panels[0].addChild(motion);

        // The motion joins panel 0 of the flow, is positioned at time and unpaused, and
        // onSizeChanged(0, 0) follows.
        motion.position = time;
        motion.paused = false;
        motion.onSizeChanged(0, 0);
    }

    public static int toFixed(int value)
    {
        // Maps the 0–255 scale to 16 fraction bits: 255 becomes 65536 (1.0) and 128 becomes 32896.
        return (value << 16) / 255;
    }

    public static short[] createTrack(short keyCount, byte size, byte shift, byte channels)
    {
        // Layout in shorts: [0] key count, [1] channels, [2] bytes per value, [3] shift, [4] 1,
        // [5] 0, then keyCount key times, then the data rounded up to whole shorts. 4 keys of 3
        // two-byte channels need 24 bytes, so the array holds 10 + 12 = 22 shorts.
        short[] track = new short[(keyCount * size * channels + 1 >> 1) + (6 + keyCount)];

        track[0] = keyCount;
        track[2] = (short) size;
        track[3] = (short) shift;
        track[1] = (short) channels;
        track[4] = 1;
        track[5] = 0;

        return track;
    }

    public static Bundle saveFileName(int type, byte slot)
    {
        // The base name for type 0, 1 or 2 is followed by new Bundle(slot); any other type gets no
        // base name, only the slot part.
        Bundle name = new Bundle(new Bundle());

        switch (type)
        {
            case 0:
            {
                name.append(toBundle("state.bin"));
                break;
            }

            case 1:
            {
                name.append(toBundle("option.bin"));
                break;
            }

            case 2:
            {
                name.append(toBundle("replay.bin"));
                break;
            }

            default:
                break;
        }

        name.append(new Bundle(slot));

        return name;
    }

    // Writes the data to the named record store, or reads its last record back
    public static byte[] storeRecord(Bundle name, byte[] data, int length, boolean write)
    {
        String storeName = toJavaString(name);

        // A write deletes the store first, ignoring any failure such as a missing store, then
        // reopens it with creation allowed, so a successful write leaves only the record just
        // added; length -1 stands for the whole array.
        if (write)
        {
            try
            {
                RecordStore.deleteRecordStore(storeName);
            }
            catch (RecordStoreException e)
            {
            }
        }

        try
        {
            RecordStore store = RecordStore.openRecordStore(storeName, write);

            // A store that opened is closed even when the add or the read fails.
            try
            {
                if (write)
                {
                    if (length == -1)
                    {
                        length = data.length;
                    }

                    store.addRecord(data, 0, length);
                }
                else
                {
                    // A read opens without creation and fetches the record one below
                    // getNextRecordID, the last one added. Any RecordStoreException is swallowed
                    // and the data argument comes back as passed, so a failed read returns the
                    // caller's own input, for example null.
                    data = store.getRecord(store.getNextRecordID() - 1);
                }
            }
            finally
            {
                store.closeRecordStore();
            }
        }
        catch (RecordStoreException e)
        {
        }

        return data;
    }

    public static int mapKey(int keyCode)
    {
        // Platform codes 1, 2, 5, 6 and 8 map to 1, 3, 4, 2 and 20; '*' (42) gives 17, '#' (35)
        // gives 18, '0' to '9' give 7 to 16, the codes -9997, -9996 and 99999 give 26, 25 and 21,
        // and anything else gives 0.
        switch (keyCode)
        {
            case -9997:
                return 26;

            case -9996:
                return 25;

            case 1:
                return 1;

            case 2:
                return 3;

            case 5:
                return 4;

            case 6:
                return 2;

            case 8:
                return 20;

            default:
                if (keyCode == 42)
                {
                    return 17;
                }

                if (keyCode == 35)
                {
                    return 18;
                }

                if (keyCode >= 48 && keyCode <= 57)
                {
                    return keyCode - 48 + 7;
                }

                if (keyCode == 99999)
                {
                    return 21;
                }

                return 0;
        }
    }

    // Writes the decimal digits right-aligned before index 15; returns the start index
    public static int formatInt(byte[] buffer, int value)
    {
        // buffer needs at least 16 bytes: index 15 gets the terminating 0, digits are written
        // backwards from 14 and a '-' goes before them. -42 fills 12 to 14 with '-', '4', '2' and
        // returns 12; 0 yields a single '0' at 14.
        int negative = 0;

        if (value < 0)
        {
            negative = 1;
            value = -value;
        }

        int pos = 15;

        buffer[15] = 0;

        do
        {
            pos--;
            buffer[pos] = (byte) (48 + value % 10);
            value /= 10;
        } while (value != 0);

        if (negative != 0)
        {
            pos--;
            buffer[pos] = 45;
        }

        return pos;
    }

    public static boolean isStandardGame()
    {
        ChoiceNode node = ((GameFlow) context.resources).gameSettings.stack;

        // A null stack counts as not standard, as do practice and tutorial stacks.
        if (node != null && (node.isClassic() || node.isTarget() || node.isTimed()))
        {
            return true;
        }

        return false;
    }

    public static void copyString(byte[] target, byte[] source, int targetOffset, int sourceOffset, int maxLength)
    {
        // Copies up to maxLength bytes and stops after copying the first 0; when source has no 0
        // within maxLength the target is left unterminated.
        for (int i = 0; i < maxLength; i++)
        {
            target[targetOffset + i] = source[sourceOffset + i];

            if (source[sourceOffset + i] == 0)
            {
                return;
            }
        }
    }

    public static int writeChars(String text, byte[] buffer, int offset)
    {
        int length = text.length();

        for (int i = 0; i < length; i++)
        {
            // Each char takes two bytes, high byte first, and the returned offset points past the
            // last one: "A" at offset 4 writes 0 and 65 and returns 6.
            char charAt = text.charAt(i);

            buffer[offset] = (byte) (charAt >>> 8);

            int next = offset + 1;

            offset = next + 1;
            buffer[next] = (byte) (charAt & 0xff);
        }

        return offset;
    }

    // Random value in [low, high] that skips the excluded value
    public static short randomExcluding(short low, short high, short excluded)
    {
        int inRange;

        // When excluded lies in [low, high] the draw uses one value fewer and lifts results at or
        // above excluded by one. Range 0 to 4 without 2 draws 0 to 3 and maps 2 to 3 and 3 to 4,
        // giving 0, 1, 3 or 4.
        if (excluded >= low && excluded <= high)
        {
            inRange = 1;
        }
        else
        {
            inRange = 0;
        }

        int skip = inRange;

        if (inRange != 0)
        {
            high--;
        }

        short value = randomRange(low, high);

        if (skip != 0 && value >= excluded)
        {
            value++;
        }

        return value;
    }

    public static Vec3 obtainVector(int x, int y, int z)
    {
        // A pooled vector is overwritten with the given coordinates; a new one is built only when
        // poolTop is below 0.
        if (poolTop >= 0)
        {
            Vec3 vector = vectorPool[poolTop--];

            vector.x = x;
            vector.y = y;
            vector.z = z;

            return vector;
        }

        return new Vec3(x, y, z);
    }

    public static StateFlag getClock()
    {
        // Created on first use and kept in context.renderer, so later calls return that same
        // object.
        if (context.renderer == null)
        {
            context.renderer = new StateFlag();
        }

        return context.renderer;
    }

    public static short[] rect(short first, short second, short third, short fourth)
    {
        short[] values = new short[4];

        values[0] = first;
        values[1] = second;
        values[2] = third;
        values[3] = fourth;

        return values;
    }

    public static final int fixedSqrt(int shift, int value)
    {
        // Shifting by shift before the root keeps shift fraction bits: 4.0 at shift 16 (262144)
        // becomes sqrt(2^34) = 131072, i.e. 2.0; the double result is truncated.
        return (int) Math.sqrt((long) value << shift);
    }

    public static void clearDirty()
    {
        ((GameFlow) context.resources).gameSettings.stack.active = false;
    }

    public static int max(int first, int second)
    {
        if (first > second)
        {
            return first;
        }

        return second;
    }

    public static int min(int first, int second)
    {
        if (first < second)
        {
            return first;
        }

        return second;
    }

    public static void centerInParent(SpriteView sprite)
    {
        Widget parent = sprite.owner;

        // Integer division rounds toward zero: a 31-wide sprite in a 100-wide parent lands at x
        // 34, and a sprite larger than its parent gets a negative offset.
        sprite.moveTo((short) ((parent.width - sprite.width) / 2), (short) ((parent.height - sprite.height) / 2));
    }

    public static int argb(int alpha, int red, int green, int blue)
    {
        // Components are OR-ed without masking, so each has to be within 0–255 or it spills into
        // its neighbour.
        return 0 | alpha << 24 | red << 16 | green << 8 | blue;
    }

    public static byte languageIndex(String isoCode)
    {
        // Codes are two letters plus '-', three characters per entry, so indexOf / 3 is the entry
        // number and the result is 3 plus it: "en" gives 3, "FR" gives 5 after lowercasing, "tc"
        // gives 17; a code not found gives 1.
        isoCode = isoCode.toLowerCase();

        int indexOf = new String("en-es-fr-da-de-it-pt-nl-zh-ja-no-sv-fi-sc-tc").indexOf(isoCode);

        if (indexOf == -1)
        {
            return 1;
        }

        return (byte) (3 + indexOf / 3);
    }

    public static short[][] createRects(int count)
    {
        short[][] rects = new short[count][];

        for (int i = 0; i < count; i++)
        {
            rects[i] = new short[4];
        }

        return rects;
    }

    public static short[] copyPair(short[] source)
    {
        short[] pair = new short[2];

        pair[0] = source[0];
        pair[1] = source[1];

        return pair;
    }

    public static int countPins(short pins)
    {
        int count = 0;

        // Counts set bits among the low ten only: 1023 gives 10 and 289 gives 3.
        for (int i = 0; i < 10; i++)
        {
            if ((pins & 1) != 0)
            {
                count++;
            }

            pins >>= 1;
        }

        return count;
    }

    public static Bundle charString(byte character)
    {
        byte[] bytes = new byte[2];

        bytes[0] = character;
        bytes[1] = 0;

        return new Bundle(bytes);
    }

    public static final short[] copyPairInto(short[] source, short[] target)
    {
        target[0] = source[0];
        target[1] = source[1];

        return target;
    }

    public static short alignOffset(byte alignment, short outer, short inner)
    {
        short offset = 0;

        // Alignment 0 gives 0, 1 gives half the spare room and any other value all of it: outer
        // 100 and inner 30 give 0, 35 or 70. The >> 1 rounds a negative spare room down.
        if (alignment != 0)
        {
            offset = (short) (outer - inner);

            if (alignment == 1)
            {
                offset >>= 1;
            }
        }

        return offset;
    }

    public static int[] newIntArray(int count)
    {
        int[] values = new int[count];

        for (int i = 0; i < count; i++)
        {
            values[i] = 0;
        }

        return values;
    }

    public static Bundle[] newBundles(int count)
    {
        Bundle[] bundles = new Bundle[count];

        for (int i = 0; i < count; i++)
        {
            bundles[i] = new Bundle();
        }

        return bundles;
    }

    public static int keyIndex(byte key)
    {
        int index;

        // Key 5 maps to 0, 4 to 1, 7 to 2 and any other key to 3.
        switch (key)
        {
            case 4:
                index = 1;
                break;

            case 5:
                index = 0;
                break;

            case 7:
                index = 2;
                break;

            default:
                index = 3;
                break;
        }

        return index;
    }

    public static WorkerPool getPalette()
    {
        WorkerPool palette = context.currentScreen;

        if (palette == null)
        {
            // The new pool's constructor stores it in the context, so later calls get this one.
            return new WorkerPool();
        }

        return palette;
    }

    public static short[] pair(short first, short second)
    {
        short[] values = new short[2];

        values[0] = first;
        values[1] = second;

        return values;
    }

    public static int cellIndex(int first, int second, int third)
    {
        // Base-3 digits with first most significant: (1, 2, 0) gives 15, and inputs each in 0–2
        // give 0 to 26.
        return first * 3 * 3 + second * 3 + third;
    }

    public static Bundle toBundle(String text)
    {
        // getBytes uses the platform default encoding, and the Bundle receives the whole array
        // from offset 0.
        byte[] bytes = text.getBytes();
        Bundle bundle = new Bundle();

        bundle.setBytes(bytes, 0, bytes.length);

        return bundle;
    }

    private void resetGame()
    {
        // Rebuilds the screen from the stage state alone: overlays are hidden, turn counters
        // cleared, a flow that needsReset gets one softDrop with the flag cleared, and the board
        // is shown the current value.
        GameFlow resources = (GameFlow) context.resources;
        StageController stage = resources.gameSettings;

        hideOverlays();
        clearTurnState();

        if (resources.needsReset)
        {
            stage.softDrop();
            resources.needsReset = false;
        }

        currentBoard().handleKey(((GameFlow) context.resources).gameSettings.getCurrentValue());

        int state = stage.state;

        // Step panels for states 1 to 4 open cumulatively, each with present 1: state 3 shows the
        // position, power and spin panels in that order, loaded with the stored alpha, red and
        // green, and leaves the hook panel closed.
        if (stage.state >= 1 && stage.state <= 4)
        {
            if (1 <= state)
            {
                progress.value = stage.getAlpha();
                showPositionStep(1);
            }

            if (2 <= state)
            {
                tally.setValue(stage.getRed());
                showPowerStep(1);
            }

            if (3 <= state)
            {
                carousel.setValue(stage.getGreen());
                showSpinStep(1);
            }

            if (4 <= state)
            {
                showHookStep(1);
            }
        }

        // From state 5 on every step panel is dismissed and the launcher engine loses its target
        // and index before it is completed and reset.
        if (5 <= state)
        {
            progress.dismiss();
            tally.dismiss();
            carousel.dismiss();

            GameplayScreen launcher = this.shared;
            StepGroup sequence = launcher.engine;

            sequence.target = null;
            sequence.index = -1;

            launcher.engine.complete();
            launcher.engine.reset();

            this.shared.dismiss();
        }

        // One state-specific branch runs. State 5 sets switchingLevel and skipUpdate so the
        // next-but-one update runs the simulation; states 9, 8 and 10 open dialog states 0, 1 and
        // 2; the tutorial branch only sees states not matched earlier; state 15 shows the score
        // card only outside a replay.
        if (5 == state)
        {
            switchingLevel = true;

            ((GameFlow) context.resources).setLoading(true);

            skipUpdate = true;
        }
        else if (7 == state)
        {
            enterPinSetup();
            refreshSoftKeys();
        }
        else if (6 == state)
        {
            beginTurn();
            showRollHints();
        }
        else if (11 == state)
        {
            prepareThrow();
        }
        else if (12 == state)
        {
            controller.showHint((byte) 10, -1);

            ((Level) board).setAim(128, false);

            showHud(true);
        }
        else if (9 == state)
        {
            openMenu(0);
        }
        else if (8 == state)
        {
            openMenu(1);
        }
        else if (10 == state)
        {
            openMenu(2);
        }
        else if (13 == state)
        {
            showFrameResult();
        }
        else if (16 == state)
        {
            showSideMenu(false);

            currentBoard().pendingMode = false;
            currentBoard().setState((byte) 9, true);

            controller.showHint((byte) 6, -1);
        }
        else if (stage.stack.isTutorial())
        {
            showSideMenu(false);

            currentBoard().pendingMode = false;
            currentBoard().setState((byte) 9, true);

            controller.showHint((byte) 8, -1);
        }
        else if (15 == state && !stage.replaying)
        {
            showScoreCard();
        }

        // currentBoard() is null while the HUD is visible, and then playback is not rewound.
        if (currentBoard() != null)
        {
            advanceReplay(0, false);
        }

        refreshSoftKeys();
    }

    public static int stringLength(byte[] text)
    {
        int length;

        // Scans to the first 0 byte; an array without one runs past its end and throws.
        for (length = 0; text[length] != 0; length++)
        {
        }

        return length;
    }

    public static boolean isBitSet(short bits, int index)
    {
        if ((bits >> index & 1) != 0)
        {
            return true;
        }

        return false;
    }

    public final void selectLevel()
    {
        // The board and both overlay views get the flow's one board model from getRenderer.
        board = ((GameFlow) context.resources).getRenderer();
        hud.view.model = ((GameFlow) context.resources).getRenderer();
        sideMenu.view.model = ((GameFlow) context.resources).getRenderer();

        ScoreboardController controller1 = controller;

        // Each of the controller's two views gets the package named by its itemIndex; isReady then
        // waits on both.
        for (int i = 0; i < 2; i++)
        {
            Unit ref = controller1.views[i];
            int packageId = ref.itemIndex;

            ref.owner = ((GameFlow) context.resources).sceneManager.getSprite(packageId, true);
        }

        super.selectLevel();
    }

    public final boolean isReady()
    {
        ScoreboardController controller1 = controller;
        boolean propsReady = true;

        // Ready only when both controller views report isBlocked and the superclass is ready.
        for (int i = 0; i < 2; i++)
        {
            if (!controller1.views[i].isBlocked())
            {
                propsReady = false;
            }
        }

        if (propsReady && super.isReady())
        {
            return true;
        }

        return false;
    }

    public final boolean isFinalFlow()
    {
        // True when package 4 of the scene manager is in state 6.
        if (((GameFlow) context.resources).sceneManager.getSprite(4, true).state == 6)
        {
            return true;
        }

        return false;
    }

    public final void update(int totalTime, int deltaTime)
    {
        // A set skipUpdate swallows exactly one call, deltaTime included.
        if (skipUpdate)
        {
            skipUpdate = false;
            return;
        }

        switch (((GameFlow) context.resources).gameSettings.state)
        {
            case 1:
            case 2:
            case 3:
            case 4:
            {
                // During steps 1 to 4 an armed cheat entry opens after 3000 ms of summed frame
                // time with no further press of key 12.
                CheatCodes theme = ((GameFlow) context.resources).cheatCodes;

                if (theme.armed && !theme.entering)
                {
                    theme.holdTime += deltaTime;

                    if (theme.holdTime >= 3000)
                    {
                        theme.entering = true;
                        theme.holdTime = 0;
                    }
                }

                currentStep().update();

                return;
            }

            case 5:
            {
                GameFlow resources = (GameFlow) context.resources;
                StageController stage = resources.gameSettings;

                // Until the solver finishes, this call runs it to completion in steps of 10000,
                // then clears turn counters and loading; only with a level switch pending does it
                // set up the replay view or send event 10 or 11.
                if (!stage.audio.finished)
                {
                    ContactSolver solver = stage.audio;

                    System.currentTimeMillis();

                    while (!solver.finished)
                    {
                        solver.simulate(10000);
                    }

                    System.currentTimeMillis();

                    clearTurnState();

                    resources.setLoading(false);

                    if (switchingLevel)
                    {
                        GameFlow flow = (GameFlow) context.resources;

                        switchingLevel = false;

                        if (!flow.gameSettings.cancelled)
                        {
                            // A replay without pending release aims the board at 128, shows the
                            // skip hint, opens the side menu and arms playback from 0; otherwise
                            // playback stays off and event 10 or 11 finishes the throw.
                            if (flow.gameSettings.replaying && !flow.gameSettings.pendingRelease)
                            {
                                ((Level) currentBoard()).setAim(128, false);
                                ((Level) currentBoard()).skipHint.setVisible(true);

                                GameModel board1 = currentBoard();

                                board1.pendingMode = true;
                                board1.constrained = false;

                                pendingRefresh = true;

                                showSideMenu(true);

                                advanceReplay(0, false);
                            }
                            else
                            {
                                pendingRefresh = false;

                                if (!flow.gameSettings.pendingRelease)
                                {
                                    handleEvent(this, 10, 0);
                                }
                                else
                                {
                                    handleEvent(this, 11, 0);
                                }
                            }

                            showRollHints();

                            if (flow.gameSettings.stack.isTutorial())
                            {
                                setLabel(0, new Bundle(toBundle("")), 0);
                            }
                            else
                            {
                                setLeftSoftKey(260);
                            }
                        }
                    }

                    skipUpdate = true;

                    return;
                }

                if (stage.audio.finished)
                {
                    ContactSolver solver = ((GameFlow) context.resources).gameSettings.audio;
                    // Once the solver is done the state ends when playback has reached
                    // stats.beatIndex, or when release is pending or the stage is cancelled.
                    boolean finished = (solver.finished && (progressValue >= solver.stats.beatIndex));

                    if (finished || stage.pendingRelease || stage.cancelled)
                    {
                        GameFlow flow = (GameFlow) context.resources;

                        clearTurnState();

                        flow.gameSettings.onRelease();

                        return;
                    }
                }

                // Playback time adds up in milliseconds and advanceReplay caps it at 40000; cues
                // fire only when not replaying.
                if (pendingRefresh && stage.audio.finished && !stage.cancelled)
                {
                    this.accumulated += deltaTime;

                    int accumulated = this.accumulated;

                    advanceReplay(accumulated, !stage.replaying);
                }

                return;
            }

            case 6:
            {
                // After 2000 ms the gauge moves toward the stage alpha by 12 × deltaTime / 150 per
                // frame, at least 1, and snaps to the target instead of overshooting. With 50 ms
                // frames the step is 4, so 128 reaches 140 in three frames; reaching it ends the
                // turn.
                timer += deltaTime;

                if (2000 <= timer)
                {
                    int hookPosition = ((GameFlow) context.resources).gameSettings.getAlpha();
                    int speed = 12 * deltaTime / 150;

                    if (speed == 0)
                    {
                        speed = 1;
                    }

                    boolean falling = (gauge > hookPosition);

                    int frameDelta = falling ? -speed : speed;

                    if ((falling && ((gauge + frameDelta) < hookPosition)) || (!falling && ((gauge + frameDelta) > hookPosition)))
                    {
                        gauge = hookPosition;
                    }
                    else
                    {
                        gauge += frameDelta;
                    }

                    ((Level) currentBoard()).setAim(gauge, false);

                    if (hookPosition == gauge)
                    {
                        endTurn();
                    }
                }

                return;
            }

            case 15:
                return;

            default:
                return;
        }
    }

    public final void hideOverlays()
    {
        // hidden records whether the HUD, the side menu or the dialog was showing; each visible
        // overlay goes through replaceRoot and the dialog is hidden.
        boolean hidden = false;

        if ((hud != null) && hud.visible)
        {
            context.resources.replaceRoot(hud);

            hidden = true;
        }

        if ((sideMenu != null) && sideMenu.visible)
        {
            context.resources.replaceRoot(sideMenu);

            hidden = true;
        }

        if ((menu != null) && menu.visible)
        {
            menu.setVisible(false);

            hidden = true;
        }

        // The board gets the focus only when no overlay is visible.
        if (!hidden)
        {
            context.resources.replaceRoot(board);
        }
    }

    public final void destroy()
    {
        // Drops the controller's timer and views, then every panel and overlay reference; the
        // overlays' views are cleared before the overlays themselves.
        ScoreboardController controller1 = controller;

        controller1.defaultTimer.clearLink();
        controller1.defaultTimer = null;

        for (int i = 0; i < 2; i++)
            controller1.views[i] = null;

        controller = null;
        progress = null;
        tally = null;
        carousel = null;
        shared = null;
        hud.view = null;
        hud = null;
        menu = null;
        sideMenu.view = null;
        sideMenu = null;

        super.destroy();
    }

    public final boolean keyStateChanged(int key, boolean pressed)
    {
        int handled = 0;

        // In state 1 keys 3 and 4 drive the left and right bars of the position panel: a press
        // marks the bar ready and a release completes it. The superclass is always asked as well.
        if (((GameFlow) context.resources).gameSettings.state == 1)
        {
            if (key != 3 && key != 4)
            {
                handled = 0;
            }
            else
            {
                PositionStep panel = progress;
                boolean decrease = (key == 3);
                boolean released = !pressed;
                StepGroup arrow;

                if (decrease)
                {
                    arrow = panel.leftBar;
                }
                else
                {
                    arrow = panel.rightBar;
                }

                if (released)
                {
                    arrow.complete();
                }
                else
                {
                    arrow.ready = true;
                }

                handled = 1;
            }
        }

        if (!super.keyStateChanged(key, pressed) && handled == 0)
        {
            return false;
        }

        return true;
    }

    public final boolean keyRepeated(int key)
    {
        int handled = 0;
        GameFlow resources = (GameFlow) context.resources;
        StageController stage = resources.gameSettings;
        int state = stage.state;

        // In state 1 keys 3 and 4 move the position value down or up by 6, or by 12 when the
        // previous repeat was the same key, clamped to 0–255, and re-aim the board. From 100, two
        // repeats of key 3 give 94 and then 82.
        if (1 == state)
        {
            if (3 == key || 4 == key)
            {
                PositionStep panel = progress;
                boolean decrease = (3 == key);
                boolean repeated = (inputCode == key);
                int step = repeated ? 12 : 6;
                int change = decrease ? -step : step;

                if (panel.value + change > 255)
                {
                    panel.value = 255;
                }
                else if (panel.value + change < 0)
                {
                    panel.value = 0;
                }
                else
                {
                    panel.value += change;
                }

                ((Level) currentBoard()).setAim(progress.value, false);

                handled = 1;
            }
        }
        else if (stage.stack.isTutorial())
        {
            // In tutorial mode, and in state 16 otherwise, keys 3 and 4 call move(key == 3) on the
            // data loader and rebuild the screen; tutorial passes false to saveOrRestore and state
            // 16 passes true.
            if (3 == key || 4 == key)
            {
                RingBuffer lessons = resources.dataLoader;

                lessons.move(3 == key);

                resources.saveStore.saveOrRestore(false);

                resetGame();

                handled = 1;
            }
        }
        else if (16 == state && (3 == key || 4 == key))
        {
            RingBuffer lessons = resources.dataLoader;

            lessons.move(3 == key);

            resources.saveStore.saveOrRestore(true);

            resetGame();

            handled = 1;
        }

        inputCode = key;

        if (handled == 0 && !super.keyRepeated(key))
        {
            return false;
        }

        return true;
    }

    public final void invalidate(Widget widget)
    {
    }

    public final void flushPending()
    {
        // Only with a root group: overlays are deactivated, the board reattached and the current
        // panel value committed, input stays locked in steps 1 to 4, and an open state is driven
        // to its end — 11 resolves idle, 12 times out, 5 runs the solver to completion with
        // pendingRelease set around onRelease, 13 requests the lock. The superclass flush always
        // follows.
        if (rootGroup != null)
        {
            hud.deactivate();
            sideMenu.deactivate();

            restoreBoard();

            commitStep();

            StageController stage = ((GameFlow) context.resources).gameSettings;

            stage.inputLocked = false;

            if (stage.state >= 1 && stage.state <= 4)
            {
                stage.inputLocked = true;
            }

            if (11 == stage.state)
            {
                stage.resolveIdle();
            }
            else if (12 == stage.state)
            {
                stage.onTimeout();
            }
            else if (5 == stage.state)
            {
                stage.pendingRelease = true;

                while (!stage.audio.finished)
                {
                    if (!stage.audio.finished)
                    {
                        stage.audio.simulate(1000);
                    }
                }

                stage.onRelease();
                stage.pendingRelease = false;
            }
            else if (13 == stage.state)
            {
                stage.requestLock();
            }
        }

        super.flushPending();
    }

    private void showScoreCard()
    {
        // Closes the dialog with menuState 4, opens the HUD and shows hint 12.
        InGameDialog menu1 = menu;

        menu1.setVisible(false);
        menu1.menuState = 4;

        showHud(true);

        controller.showHint((byte) 12, -1);
    }

    private void showPositionStep(int present)
    {
        StageController stage = ((GameFlow) context.resources).gameSettings;
        ChoiceNode state = stage.stack;

        // Practice mode shows only hint 14 and leaves the natural step alone; other modes show
        // hints 11 and 20 and either snap the natural step (present 0) or start it.
        if (state.isPractice())
        {
            controller.showHint((byte) 14, -1);
        }
        else
        {
            controller.showHint((byte) 11, -1);
            controller.showHint((byte) 20, -1);
        }

        setLeftSoftKey(261);

        ScrollingRowList rows = this.carousel;
        // Row 87 supplies x, so rows must hold at least 88 entries; only the two voice markers
        // sharing a row's y move with it.
        short left = rows.rows[87].x;

        // Line up every row and its markers with the reference row
        for (int i = 0; i < 87; i++)
        {
            rows.rows[i].moveTo(left, rows.rows[i].y);

            for (int j = 0; j < 2; j++)
            {
                if (rows.voices[j].y == rows.rows[i].y)
                {
                    rows.voices[j].moveTo(left, rows.voices[j].y);
                }
            }
        }

        progress.value = stage.getAlpha();

        currentBoard().setAim(progress.value, true);

        if (!((GameFlow) context.resources).gameSettings.stack.isPractice())
        {
            if (present == 0)
            {
                GameModel gameModel = currentBoard();

                gameModel.naturalStep.setLink(gameModel, 2);
                gameModel.naturalStep.complete();
            }
            else
            {
                currentBoard().naturalStep.begin(-1);
            }
        }

        advanceReplay(0, false);

        // present 0 starts the panel at once and any other value after its delay; the position
        // panel always plays forward.
        transition(null, progress, (byte) 1, (present == 0), false);

        // In timed and target modes hint 13 also appears once the current player's renderer
        // reports isFinished.
        if (state.isTimed() || state.isTarget())
        {
            ChoiceNode s = stage.stack;

            if (s.branches[s.current].renderer.isFinished())
            {
                controller.showHint((byte) 13, -1);
            }
        }
    }

    private void showPowerStep(int present)
    {
        // The position panel is dismissed and the power panel started, played in reverse when
        // present is nonzero; practice mode also resets button state 5 unless the controller is
        // pending.
        if (((GameFlow) context.resources).gameSettings.stack.isPractice())
        {
            ScoreboardController controller1 = controller;

            if (!controller1.pending)
            {
                controller1.setButtonStates((byte) 5, false);
            }
        }

        PositionStep panel = progress;
        IntroScreen tally = this.tally;

        transition(panel, tally, (byte) 2, (present == 0), (present != 0));
    }

    private void showSpinStep(int present)
    {
        ScrollingRowList rows = this.carousel;

        // Four points are projected to screen: x 0 and 69075 at z -393216 and at z 0. The far
        // width in 16 fraction bits becomes the row speed, the far-left point the origin, and the
        // near edge the target line.
        GameModel first = currentBoard();
        Vec3 farLeft = new Vec3(0, 0, -393216);
        short[] farLeftPoint = ((Level) first).projectToScreen(farLeft);

        GameModel second = currentBoard();
        Vec3 farRight = new Vec3(69075, 0, -393216);
        short[] farRightPoint = ((Level) second).projectToScreen(farRight);

        GameModel third = currentBoard();
        Vec3 nearLeft = new Vec3(0, 0, 0);
        short[] nearLeftPoint = ((Level) third).projectToScreen(nearLeft);

        GameModel fourth = currentBoard();
        Vec3 nearRight = new Vec3(69075, 0, 0);
        short[] nearRightPoint = ((Level) fourth).projectToScreen(nearRight);

        rows.speed = farRightPoint[0] - farLeftPoint[0] << 16;
        rows.origin.x = farLeftPoint[0] << 16;
        rows.origin.y = farLeftPoint[1] << 16;
        // target.x is interpolated across the near edge by the aim. progress.value · 2^32 / (255 <<
        // 16) is value / 255 at 16 bits, so 128 gives 32896, just over half.
        rows.target.x = (int) ((long) (nearRightPoint[0] - nearLeftPoint[0] << 16) * (int) (((long) (progress.value << 16) << 16) / 16711680) >> 16)
                + (nearLeftPoint[0] << 16);
        rows.target.y = nearLeftPoint[1] << 16;

        if (present == 0)
        {
            this.carousel.setValue(((GameFlow) context.resources).gameSettings.getAlpha());
        }
        else
        {
            this.carousel.setValue(((GameFlow) context.resources).gameSettings.getGreen());
        }

        this.carousel.update();

        TimedPlayer step = this.carousel;
        int power = ((GameFlow) context.resources).gameSettings.getRed();
        int speed = 65536;

        // Above 178 the scale runs from about 1.26× (82455 at 179) up to about 2.5× (about 163840
        // at 255); at 178 and below it stays 65536, 1.0.
        if (power > 178)
        {
            speed = (int) (((long) 163840000 << 16) / (131072000 - 851116 * (power - 178)));
        }

        step.slotMain.setScale(speed);

        // present 2 passes hint 0 and any other value hint 3; the spin panel always plays in
        // reverse.
        int direction = (present == 2) ? 0 : 3;

        IntroScreen tally = this.tally;
        ScrollingRowList next = this.carousel;

        transition(tally, next, (byte) direction, (present == 0), true);
    }

    private void showHookStep(int present)
    {
        GameplayScreen launcher = this.shared;
        ChoiceNode s = ((GameFlow) context.resources).gameSettings.stack;
        // The current player's level picks the launcher motion (overlay for 0, background
        // otherwise) and the track frames: right track 1 for level 0 else 3, left track 2 for
        // level 1 else 4.
        int side = s.branches[s.current].level;

        launcher.slotMain = (side == 0) ? launcher.overlay : launcher.background;

        BallPanel primary = launcher.rightTrack;

        primary.setFrame((side == 0) ? 1 : 3);

        BallPanel secondary = launcher.leftTrack;

        secondary.setFrame((1 == side) ? 2 : 4);

        ScrollingRowList rows = this.carousel;
        GameplayScreen next = this.shared;

        transition(rows, next, (byte) 4, (present == 0), false);
    }

    private void prepareThrow()
    {
        // Rewinds playback without cues, renders layer 1, puts the level in state 0 and sets left
        // soft key text 260.
        advanceReplay(0, false);

        GameModel gameModel = currentBoard();

        gameModel.renderLayer((byte) 1);
        gameModel.pendingMode = false;

        ((Level) gameModel).setState((byte) 0, false);

        setLeftSoftKey(260);
    }

    private void beginTurn()
    {
        // Resets the gauge to 128 and the timer update counts toward 2000 ms, snaps the natural
        // step, aims the board at the centre and starts the position panel's slotW motion from
        // time 0.
        gauge = 128;

        timer = 0;

        GameModel gameModel = currentBoard();

        gameModel.naturalStep.setLink(gameModel, 2);
        gameModel.naturalStep.complete();

        currentBoard().setAim(gauge, true);

        PositionStep step = progress;

        step.timer.setVisible(true);

        startMotion(step.slotW, 0);

        controller.showHint((byte) 20, -1);
        controller.showHint((byte) 18, -1);
        controller.showHint((byte) 11, -1);
    }

    private void endTurn()
    {
        // Hides the timer and labels, starts the natural step, shows hint 21 and lets the stage
        // finish the turn; keyReleased reads stage.state again afterwards.
        PositionStep step = progress;

        step.timer.setVisible(false);
        step.hideLabels();

        currentBoard().naturalStep.begin(-1);

        controller.showHint((byte) 21, -1);

        ((GameFlow) context.resources).gameSettings.finishTurn();
    }

    private void enterPinSetup()
    {
        // Board state 9, playback rewound with cues, panels dismissed, then hints 15 and 16;
        // blinkPhase restarts at 0 for the cycling done by handleEvent 13.
        currentBoard().setState((byte) 9, true);
        currentBoard().pendingMode = false;

        advanceReplay(0, true);
        resetPanels();

        controller.showHint((byte) 15, -1);

        blinkPhase = 0;
        controller.showHint((byte) 16, blinkPhase);
    }

    private void openMenu(int state)
    {
        // Resets button states 0 and 5 unless the controller is pending, re-aims at the stage
        // alpha and opens the given dialog state; resetGame maps stage states 9, 8 and 10 to
        // dialog states 0, 1 and 2.
        ScoreboardController controller1 = controller;

        if (!controller1.pending)
        {
            controller1.setButtonStates((byte) 0, false);
        }

        ScoreboardController controller2 = controller;

        if (!controller2.pending)
        {
            controller2.setButtonStates((byte) 5, false);
        }

        refreshSoftKeys();

        progress.value = ((GameFlow) context.resources).gameSettings.getAlpha();

        currentBoard().setAim(progress.value, true);

        menu.setMenuState(state);
    }

    private void resetPanels()
    {
        // Same panel teardown as resetGame's path for state 5 and later; hint 21 follows outside
        // practice.
        progress.dismiss();
        tally.dismiss();
        carousel.dismiss();

        GameplayScreen launcher = this.shared;
        StepGroup sequence = launcher.engine;

        sequence.target = null;
        sequence.index = -1;

        launcher.engine.complete();
        launcher.engine.reset();

        this.shared.dismiss();

        if (!((GameFlow) context.resources).gameSettings.stack.isPractice())
        {
            controller.showHint((byte) 21, -1);
        }
    }

    private void showFrameResult()
    {
        controller.showHint((byte) 9, -1);

        controller.showHint((byte) 10, -1);

        setLeftSoftKey(260);

        ChoiceNode state = ((GameFlow) context.resources).gameSettings.stack;

        // The || short-circuits: vibrate(500) is tried only when the current player's mood is 1,
        // and the HUD opens unless that call returns true.
        if ((1 != state.branches[state.current].renderer.mood) || !((GameFlow) context.resources).audio.vibrate(500))
        {
            showHud(true);
        }
    }

    private void setLeftSoftKey(int textId)
    {
        // Text ids index screenPack. Setting text also activates the key, which refreshSoftKeys
        // may switch off right after.
        Bundle text = (Bundle) screenPack.getObject(textId);

        leftSoftKeyLabel.setText(text);
        leftSoftKey.setActive(true);
    }

    private void refreshSoftKeys()
    {
        GameFlow resources = (GameFlow) context.resources;
        StageController stage = resources.gameSettings;

        // Left text defaults to 260 and right to 262; tutorial and state 16 use 264 and 263, steps
        // 1 to 4 use 261, and dialog states 8 to 10 hide the right key. The left key shows in
        // tutorial only when the current lesson's flag is set, in state 7 only while the value is
        // not 1023 (all ten bits), and a cancelled stage outside state 15 hides both keys.
        int titleId = 260;
        int textId = 262;
        boolean showOk = true;
        boolean showCancel = true;

        if ((8 == stage.state) || (9 == stage.state) || (10 == stage.state))
        {
            titleId = 260;
            showCancel = false;
        }

        if (stage.stack.isTutorial())
        {
            titleId = 264;
            textId = 263;

            RingBuffer lessons = resources.dataLoader;
            boolean lessonPending = !lessons.flags[lessons.head];

            showOk = !lessonPending;
        }
        else if (16 == stage.state)
        {
            titleId = 264;
            textId = 263;
        }
        else if ((1 <= stage.state) && (stage.state <= 4))
        {
            titleId = 261;
        }

        if (7 == stage.state)
        {
            showOk = (stage.getCurrentValue() != 1023);
        }

        if (stage.cancelled && (stage.state != 15))
        {
            showOk = false;
            showCancel = false;
        }

        setLeftSoftKey(titleId);

        leftSoftKey.setActive(showOk);
        leftSoftKey.setVisible(showOk);

        Bundle text = (Bundle) screenPack.getObject(textId);

        rightSoftKeyLabel.setText(text);
        rightSoftKey.setActive(true);
        rightSoftKey.setActive(showCancel);
        rightSoftKey.setVisible(showCancel);
    }

    private void transition(TimedPlayer from, TimedPlayer to, byte hint, boolean slide, boolean reverse)
    {
        // Shows the hint, dismisses the previous panel when there is one, and starts the next at
        // once when slide is set or after its delay otherwise, reversed on request.
        controller.showHint(hint, -1);

        if (from != null)
        {
            from.dismiss();
        }

        if (slide)
        {
            to.startWithoutDelay(reverse);
            return;
        }

        to.startWithDelay(reverse);
    }

    private void showHud(boolean visible)
    {
        // Opening outside states 12 and 15 first runs the solver to completion in steps of 1000,
        // then jumps playback to 8000 ms; state 15 also refreshes the soft keys. Closing
        // deactivates the HUD, reattaches and refocuses the board, resets it, calls
        // channel.stop(-1) and makes sure the clock exists.
        if (visible)
        {
            StageController stage = ((GameFlow) context.resources).gameSettings;

            if ((12 != stage.state) && (15 != stage.state))
            {
                while (!stage.audio.finished)
                {
                    if (!stage.audio.finished)
                    {
                        stage.audio.simulate(1000);
                    }
                }
            }

            advanceReplay(8000, false);

            if (15 == stage.state)
            {
                refreshSoftKeys();
            }

            hud.open();
        }
        else
        {
            hud.deactivate();
            restoreBoard();
            hideOverlays();
            currentBoard().reset();

            ((GameFlow) context.resources).audio.channel.stop(-1);

            getClock();
        }
    }

    private void showSideMenu(boolean visible)
    {
        // Opening clears turn counters first; closing deactivates the menu, reattaches the board
        // and hands focus back.
        if (visible)
        {
            clearTurnState();
            sideMenu.open();
        }
        else
        {
            sideMenu.deactivate();
            restoreBoard();
            hideOverlays();
        }
    }

    private void showRollHints()
    {
        StageController stage = ((GameFlow) context.resources).gameSettings;
        ChoiceNode state = stage.stack;

        // During a replay hint 7 shows outside tutorial while hintShown is clear, and button state
        // 5 resets unless pending; otherwise hints 9 and 10 show, 10 only outside practice.
        if (stage.replaying)
        {
            if (!state.isTutorial() && !hintShown)
            {
                controller.showHint((byte) 7, -1);
            }

            ScoreboardController controller1 = controller;

            if (!controller1.pending)
            {
                controller1.setButtonStates((byte) 5, false);
            }
        }
        else
        {
            controller.showHint((byte) 9, -1);

            if (!state.isPractice())
            {
                controller.showHint((byte) 10, -1);
            }
        }
    }

    // Moves the replay to the given time and fires the sound and vibration cues it passes
    private void advanceReplay(int time, boolean withEffects)
    {
        if (time > 40000)
        {
            time = 40000;
        }

        // The previous index is kept so each cue fires only when this call carries playback past
        // it, that is, when its index lies in (previousAmount, progressValue].
        previousAmount = progressValue;

        GameFlow resources = (GameFlow) context.resources;
        BeatTracker replay = resources.gameSettings.audio.stats;

        progressValue = replay.indexFor(time);

        currentBoard().updateSprites(progressValue);

        if (withEffects)
        {
            AudioController feedback = resources.audio;
            BeatTracker log = ((GameFlow) context.resources).gameSettings.audio.stats;

            // When playback moves past maxReached onto a frame with a nonzero level, the scan
            // walks forward to the last nonzero frame before three silent frames in a row (50
            // each, stopping at 150) or beatIndex. Levels 5, 0, 0, 3, 0, 0, 0 from frame 10 leave
            // maxReached at 13.
            if (progressValue > maxReached && log.getLevel(progressValue) > 0)
            {
                int gap = 0;

                for (int frame = progressValue; frame <= log.beatIndex && gap < 150; frame++)
                {
                    if (log.getLevel(frame) > 0)
                    {
                        gap = 0;
                        maxReached = frame;
                    }
                    else
                    {
                        gap += 50;
                    }
                }
            }

            int frame = progressValue;

            // Passing firstHit stops the audio and returns, so the midHit vibration is skipped on
            // that call; midHit vibrates only while pendingRefresh is set.
            if (replay.firstHit > previousAmount && replay.firstHit <= frame)
            {
                feedback.channel.stop(-1);

                getClock();

                return;
            }

            if (pendingRefresh)
            {
                int current = progressValue;

                if (replay.midHit > previousAmount && replay.midHit <= current)
                {
                    feedback.vibrate(500);
                }
            }
        }
    }

    private void commitStep()
    {
        StageController stage = ((GameFlow) context.resources).gameSettings;

        // States 1 to 4 write the matching panel's value through setCell, setRed, setGreen and
        // setBlue; any other state writes nothing.
        switch (stage.state)
        {
            case 1:
                stage.setCell(progress.value);
                return;

            case 2:
                stage.setRed(tally.getValue());
                return;

            case 3:
                stage.setGreen(carousel.getValue());
                return;

            case 4:
                stage.setBlue(shared.getValue());
                break;

            default:
                break;
        }
    }

    private TimedPlayer currentStep()
    {
        // States outside 1 to 4 fall back to the position panel.
        switch (((GameFlow) context.resources).gameSettings.state)
        {
            case 1:
                return progress;

            case 2:
                return tally;

            case 3:
                return carousel;

            case 4:
                return shared;

            default:
                return progress;
        }
    }

    private void clearTurnState()
    {
        // A running replay without pending release is rewound to index 0 and keeps its skip hint
        // and pendingRefresh; in any other case the skip hint is hidden and pendingRefresh
        // cleared.
        accumulated = 0;
        maxReached = 0;
        progressValue = 0;
        previousAmount = 0;

        if (((GameFlow) context.resources).gameSettings.replaying && !((GameFlow) context.resources).gameSettings.pendingRelease)
        {
            advanceReplay(0, false);
            return;
        }

        ((Level) currentBoard()).skipHint.setVisible(false);

        pendingRefresh = false;
    }

    private void restoreBoard()
    {
        // Fetches the board from the flow again and reattaches it to screen object 160 with the
        // rectangle loadLevel saved.
        board = ((GameFlow) context.resources).getRenderer();

        Group group = (Group) screenPack.getObject(160);

        board.setOwner(group);
        board.setBounds(boardX, boardY, boardWidth, boardHeight);
    }

    private GameModel currentBoard()
    {
        // Returns null while the HUD is visible, so callers that dereference it need the HUD
        // hidden.
        if (hud.visible)
        {
            return null;
        }

        return board;
    }
}
