/*
 * Drives a family of panels whose behaviour is picked by the mode byte given to the constructor
 * and tested again in most methods. Mode 10 is the root that boots, loads record stores, picks the
 * language, routes keys and opens dialogs; mode 11 is the map screen painted with a row-dependent
 * horizontal skew; mode 3 is a multi-tap text field; modes 2 and 4 are result overlays that own an
 * inner mode-7 view. Instances reach each other through GameSession.instance.root, which
 * initPrimary points at the view under construction, and through the root's getSecondScreen, which
 * lazily creates the mode-11 view. Several fields mean different things per mode, so read each use
 * against the mode it runs under. Widgets, texts and tables come from the root's section 42 by
 * fixed indices, which ties this code to that data.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameView extends Panel {
    /**
     * In text mode, limits typing to keys 7 to 16 and makes currentChar return a digit; in map
     * mode, makes getPhase and resume use stateCode instead of phase; result overlays also test it
     * when a round finishes.
     */
    public boolean isAltMode;
    public short[][] layoutCoords;
    /**
     * In the root, the key code currently held, set and cleared by pressKey and cleared by
     * remapKey; in text mode, the caret blink countdown in milliseconds, reset to 800 whenever the
     * caret is shown or moved.
     */
    public int heldKey;
    public Panel contentPanel;
    public TextLabel detailLabel;
    public Layer panel;
    public GameSession playerStats;
    public Sequencer helpMenu;
    /**
     * Cached language choice from the application property: 0 until resolved, 1 to follow the
     * device locale, 2 when the property is "menu", otherwise a code from
     * GameSession.languageCode.
     */
    public byte langCode;
    /**
     * Map view that lock masks are applied to; modes 1, 6 and 7 take it from the root in
     * linkSecondScreen, and getSecondScreen creates it on first use.
     */
    public GameView secondScreen;
    public TextLabel titleLabel;
    public short[][] layoutB;
    public Bitmap foregroundImage;
    /**
     * Reused per mode: in text mode the textBuffer index of the character being cycled; in map
     * mode a 16.16 factor for computeOffsetY set by setScroll (32768, one half, gives zero skew);
     * in mode 2 milliseconds accumulated while the stage tracks; in mode 0 a value forwarded on
     * key 5, reset to 4; in the root the start time.
     */
    public int stepIndex;
    /**
     * In text mode the upper-case flag read by currentChar and flipped by key 17; in the root the
     * flag changed through setKeysEnabled.
     */
    public boolean keysEnabled;
    /**
     * Ten map-mode objects, one per slot, fed trajectory samples 1 to 10 by updateTrajectory and
     * given labels 183 down to 174 by bindWidgets.
     */
    public GameSession[] subScreens;
    public GameSession optionsScreen;
    public TextLabel[] labels;
    public Panel inputPanel;
    public GameSession introScreen;
    public TextLabel inputLabel;
    /**
     * Language code read once from the device locale when langCode is 1; 0 means not read yet.
     */
    public byte localeCode;
    public FixedPoint touchState;
    /**
     * Constructor argument that selects the branch most methods take.
     */
    public byte mode;
    /**
     * Upper bound on the name length checked by typeKey; 255 from initTables unless loadInput
     * reads another value.
     */
    public short maxLength;
    /**
     * Phase used in place of phase while isAltMode is set (see getPhase); the root starts it at 0
     * and setKeysEnabled treats a nonzero value as busy.
     */
    public byte stateCode;
    /**
     * In text mode, when set, key 17 no longer changes case; in the root it chooses boot stage 1
     * (load saves) over stage 2 (reset saves), and the mode-10 constructor sets it true.
     */
    public boolean finished;
    /**
     * Two map-mode sequencers built in bindWidgets over layers 215 and 216; handleMapEvent answers
     * event 14 with values 0 and 1 for them.
     */
    public Sequencer[] menuButtons;
    public GameSession overlay;
    public Panel fullMapPanel;
    /**
     * In text mode the key whose character group is being cycled; in the root a screen id that
     * openScreen uses once in place of its argument; in result overlays, 1 selects badge entry 10
     * over entry 9.
     */
    public int pendingCase;
    public TextLabel scoreLabel;
    public TextLabel[] tileLabels;
    /**
     * In text mode the cursor position inside playerName; in the root the boot stage stepped by
     * tick, 0 through 3.
     */
    public int level;
    public Sequencer nextMenu;
    public boolean introShown;
    /**
     * Three layers owned by the root: addToLayer adds to index 1, layoutPanels adds map views to
     * index 2, and removeFromLayers takes a layer out of all three.
     */
    public Layer[] pages2;
    public TextLabel hintLabel;
    public TextLabel messageLabel;
    public GameSession gameScreen;
    /**
     * In the root, the element that receives dispatched key events, changed by moveFocus; in text
     * mode, the caret element placed by moveCursor.
     */
    public Element focusItem;
    public boolean repeatKeys;
    /**
     * Result or map state; getPhase returns stateCode instead while isAltMode is set.
     */
    public byte phase;
    public TextLabel[] sideLabels;
    /**
     * Four palettes from section entries 236 to 239, chosen by the game's level index in
     * changeLevelDisplay, so that index must stay in 0 to 3.
     */
    public byte[][] textTables;
    public GameSession achievements;
    /**
     * Inner view created for modes 2 and 4 (mode 7) and 5 and 12 (mode 6); dismiss puts the second
     * screen inside it, and close, link and release calls pass on to it.
     */
    public GameView backNode;
    public short[][] offsetsA;
    public TextLabel[] itemLabels;
    /**
     * In the root, a 28-entry key remap table read by pressKey, so key codes given to pressKey
     * must stay below 28; in map mode, the content panel's original x and y, saved by bindWidgets
     * and restored by release.
     */
    public short[] cursorPos;
    public short[][] offsetsB;
    public TextLabel[] iconLabels;
    /**
     * Root's container of loaded sections; section 42 supplies widgets, texts, sequencer layers
     * and tables by fixed index.
     */
    public SerialContainer screenStack;
    /**
     * Characters reachable by the multi-tap keys; indexTable says where each key's group starts
     * and ends in it.
     */
    public ByteString textBuffer;
    /**
     * In text mode, milliseconds left before a multi-tapped character is committed; positive means
     * a character is still pending, -1 marks one just committed; pressKey sets it to
     * Integer.MAX_VALUE in the root.
     */
    public int cycleTimer;
    /**
     * In text mode, entries k and k+1 bound the textBuffer range for key k; in map mode, 55 values
     * copied from section entry 218 and read in groups of five by computeBounds.
     */
    public int[] indexTable;
    public Sequencer secondMenu;
    public Bitmap backgroundImage;
    public Sequencer thirdMenu;
    public TextLabel[] valueLabels;
    public GameSession statusScreen;
    public GameSession saveScreen;
    /**
     * Text being edited in text mode; level indexes into it.
     */
    public ByteString playerName;
    /**
     * Scratch point filled by path.sample and reused for every sample in updateTrajectory,
     * together with touchState.
     */
    public FixedPoint dragState;
    /**
     * In text mode whether the field has focus; in the root the gate checked by forwardEvent,
     * cleared for the duration of refreshSave.
     */
    public boolean active;
    public Sequencer audioPlayer;
    public Element[] nodes;
    public Panel confirmPanel;
    /**
     * Dialog currently shown from the root; several openScreen cases post command 7 until it
     * becomes null.
     */
    public Dialog currentDialog;
    public Panel buttonPanel;

    /**
     * Adds this view to the root's middle layer and reapplies the level palettes on the root's
     * second screen.
     */
    private void showOverLayer() {
        ((GameView) GameSession.instance.root).addToLayer((Layer) this);
        ((GameView) GameSession.instance.root).getSecondScreen().changeLevelDisplay();
    }

    /**
     * For each of the ten slots, hides the value label, side label and sub-screen label when
     * GameSession.hasFlag reports that slot set in the mask, and shows them otherwise. Returns
     * true in every case, so handleMapEvent reports event 1 as handled.
     */
    public final boolean applyLockMask(short mask) {
        for (int index = 0; index < 10; index++) {
            boolean visible = true;
            if (GameSession.hasFlag(mask, index)) {
                visible = false;
            }
            valueLabels[index].setVisible(visible);
            sideLabels[index].setVisible(visible);
            ((GameSession) subScreens[index]).label.setVisible(visible);
        }
        return true;
    }

    /**
     * Text-field key handler. Event -128 carries a focus change (key 1 means focus gained); events
     * -122 to -120 carry key release, press and follow-up, matching what pressKey dispatches. Only
     * -122 edits the text, so a key acts when it is let go; presses of text keys are consumed
     * without effect.
     */
    private boolean handleTextKey(Element source, int event, int key) {
        // On a focus change, the pending multi-tap state is dropped, the cursor goes to the end of
        // the name and the caret is shown or hidden; the root's focus moves here when focus is
        // gained.
        if (event == -128) {
            boolean focused;
            if (key == 1) {
                focused = true;
            } else {
                focused = false;
            }
            if (focused != active) {
                active = focused;
                cycleTimer = 0;
                level = GameSession.strlen(playerName.bytes);
                moveCursor(0);
                if (focusItem != null) {
                    heldKey = 800;
                    focusItem.setVisible(focused);
                }
                if (active) {
                    GameSession.instance.root.moveFocus((Element) this);
                    activate();
                } else {
                    deactivate();
                }
            }
            return true;
        }
        // Text keys are 6 to 18 and 26 or 27; any other key goes to the Panel handler unchanged.
        if (event >= -122 && event <= -120) {
            int isTextKey;
            if (key >= 6 && key < 19) {
                isTextKey = 1;
            } else if (key != 27 && key != 26) {
                isTextKey = 0;
            } else {
                isTextKey = 1;
            }
            if (isTextKey == 0) {
                return super.onKey(source, event, key);
            }
            // Delete on an empty name only commits a pending character and returns false instead
            // of true, so this key is reported as not handled.
            if (key == 6 && GameSession.strlen(playerName.bytes) == 0) {
                if (cycleTimer > 0) {
                    cycleTimer = -1;
                    moveCursor(1);
                }
                return false;
            }
            // In each edit branch a pending multi-tap character is committed first (cycleTimer set
            // to -1 and the cursor stepped past it) so that the edit applies after it.
            if (event == -122) {
                switch (key) {
                    case 6:
                        // delete the character before the cursor
                        if (cycleTimer > 0) {
                            cycleTimer = -1;
                            moveCursor(1);
                        }
                        // Removes the character at level - 1, relays out the label and steps the
                        // cursor back; the -112 dispatch carries 0 for deletion, 1 for typing and
                        // 2 for cycling.
                        if (level > 0) {
                            playerName.remove(level - 1);
                            layoutInput();
                            moveCursor(-1);
                            dispatch(this, -112, 0);
                        }
                        break;
                    case 17:
                        {
                            // toggle upper case
                            if (cycleTimer > 0) {
                                cycleTimer = -1;
                                moveCursor(1);
                            }
                            boolean toggled;
                            if (!keysEnabled) {
                                toggled = true;
                            } else {
                                toggled = false;
                            }
                            if (!finished) {
                                keysEnabled = toggled;
                            }
                            break;
                        }
                    default:
                        // Alt mode ignores everything outside 7 to 16 but still consumes the event
                        // by returning true.
                        if (isAltMode && (key < 7 || key > 16)) {
                            return true;
                        }
                        if (cycleTimer > 0) {
                            // A different key while a character is pending is a new character:
                            // typeKey commits the pending one and inserts the next.
                            if (key != pendingCase) {
                                typeKey(key);
                                break;
                            }
                            // same key pressed again: cycle to the next character of its group
                            stepIndex++;
                            cycleTimer = 800;
                            // Wraps within the key's group. Example with initTables: key 9 covers
                            // indices 3 to 6 ("abc2"); pressing it four times steps 3, 4, 5, 6 and
                            // a fifth press wraps back to 3.
                            if (stepIndex == indexTable[pendingCase + 1]) {
                                stepIndex = indexTable[pendingCase];
                            }
                            // The pending character sits at level because typeKey left the cursor
                            // on it, so it is replaced in place and the cursor stays put.
                            playerName.remove(level);
                            playerName.insert(level, currentChar());
                            layoutInput();
                            moveCursor(0);
                            dispatch(this, -112, 2);
                            break;
                        }
                        typeKey(key);
                        break;
                }
            }
            return true;
        }
        return super.onKey(source, event, key);
    }

    /**
     * Map-mode tick step. While not active, the overlay's x position decides between phases 8 and
     * 9 with -1114112 as threshold (-17.0 in 16.16); the field written follows isAltMode so
     * getPhase sees the change, and setupModel then swaps the visible panels.
     */
    private void resume() {
        byte current = getPhase();
        if (8 == current && !active && overlay.position.x < -1114112) {
            if (isAltMode) {
                stateCode = 9;
            } else {
                phase = 9;
            }
            setupModel();
            return;
        }
        if (9 == current && !active && overlay.position.x >= -1114112) {
            if (isAltMode) {
                stateCode = 8;
            } else {
                phase = 8;
            }
            setupModel();
        }
    }

    /**
     * Phase as seen by the rest of the class: stateCode in alt mode, phase otherwise.
     */
    public final byte getPhase() {
        if (isAltMode) {
            return stateCode;
        }
        return phase;
    }

    /**
     * Horizontal skew for a screen row in phases 7, 2 and 8, 0 in other phases. With s = stepIndex
     * as 16.16, near = 41s - 20 and far = 190s - 95 (integer parts); the result runs linearly from
     * -near at row 97 to -far at row 247, rows above 97 counting as 97.
     */
    private int computeOffsetY(int row) {
        int offset = 0;
        if (7 == getPhase() || 2 == getPhase() || 8 == getPhase()) {
            // Example with stepIndex 65536 (1.0): far = 190 - 95 = 95 and near = 41 - 20 = 21, so
            // span is 74; with 32768 both are 0 and every row gets 0.
            int far = (stepIndex * 190 >> 16) - 95;
            int near = (stepIndex * 41 >> 16) - 20;
            int span = far - near;
            int depth = row - 97;
            if (depth < 0) {
                depth = 0;
            }
            // 9830400 is 150 << 16, so this is depth / 150 in 16.16, scaled by -span. Example for
            // span 74, near 21: row 247 gives -74 - 21 = -95 and row 97 gives -21.
            offset = ((int) (((long) (depth << 16) << 16) / 9830400) * -span >> 16) - near;
        }
        return offset;
    }

    /**
     * Plain Panel event handling for modes 5 and 12.
     */
    private boolean handleBaseEvent(Element source, int event, int value) {
        if (super.onEvent(source, event, value)) {
            return true;
        }
        return false;
    }

    /**
     * Map-mode events. Key events -122 to -120 are reported unhandled even when the Panel handler
     * consumed them; event 1 carries a lock mask for applyLockMask; event 14 comes from the
     * sequencers, distinguished by value.
     */
    private boolean handleMapEvent(Element source, int event, int value) {
        boolean handled = super.onEvent(source, event, value);
        switch (event) {
            case -122:
                handled = false;
                break;
            case -121:
                handled = false;
                break;
            case -120:
                handled = false;
                break;
            case 1:
                handled = applyLockMask((short) value);
                break;
            case 14:
                // Each branch detaches the sequencer (listener cleared, state -1) before
                // forwarding 11, 16 or 25 to the root's focused element, as is done wherever a
                // sequencer is dropped in this class.
                if (value == 0) {
                    Sequencer button = menuButtons[value];
                    button.listener = null;
                    button.state = -1;
                    ((GameView) GameSession.instance.root).forwardEvent(11, 0);
                } else if (value == 1) {
                    Sequencer button = menuButtons[value];
                    button.listener = null;
                    button.state = -1;
                    ((GameView) GameSession.instance.root).forwardEvent(16, 0);
                } else if (value == 2) {
                    Sequencer menu = helpMenu;
                    menu.listener = null;
                    menu.state = -1;
                    ((GameView) GameSession.instance.root).forwardEvent(25, 0);
                }
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * Root event handling. Event -111 forces the save record to be written when storage is
     * available, dismisses the root's current dialog with -116 the first time only (introShown),
     * and asks the midlet to refresh.
     */
    private boolean handleIntroEvent(Element source, int event, int value) {
        boolean handled = super.onEvent(source, event, value);
        if (event == -111) {
            GameSession save = this.saveScreen;
            if (GameSession.isStorageAvailable()) {
                save.dirty = true;
            }
            refreshSave();
            GameView root = GameSession.instance.root;
            if (!root.introShown) {
                Element dialog = root.currentDialog;
                if (dialog != null) {
                    dialog.dispatch(dialog, -116, -1);
                }
                root.introShown = true;
            }
            GameSession.midlet.refresh();
        }
        return handled;
    }

    /**
     * Result-overlay sequencer events. Value 0 ends helpMenu, bound with 0 in resetLevel; value 1
     * ends the run bound with 1 in openResultScreen and tears down every sequencer. Events not
     * taken here go to the Panel handler.
     */
    private boolean handleResultEvent(Element source, int event, int value) {
        boolean handled = false;
        if (14 == event) {
            if (value == 0) {
                handled = true;
                Sequencer menu = helpMenu;
                menu.listener = null;
                menu.state = -1;
                helpMenu.release();
                helpMenu = null;
                // In alt mode the value-1 teardown is run through onEvent and alt mode cleared;
                // otherwise mode 2 continues to the result animation and other modes close
                // directly.
                if (isAltMode) {
                    onEvent(helpMenu, 14, 1);
                    isAltMode = false;
                } else if (mode != 2) {
                    closeScreen();
                } else {
                    openResultScreen();
                }
            } else if (1 == value) {
                // Each of the four sequencers is detached and released only if still present, so a
                // second value-1 event finds nothing to release before forwarding 18 to the root's
                // focused element.
                handled = true;
                isAltMode = false;
                if (helpMenu != null) {
                    Sequencer menu = helpMenu;
                    menu.listener = null;
                    menu.state = -1;
                    helpMenu.release();
                    helpMenu = null;
                }
                if (nextMenu != null) {
                    Sequencer menu = nextMenu;
                    menu.listener = null;
                    menu.state = -1;
                    nextMenu.release();
                    nextMenu = null;
                }
                if (this.secondMenu != null) {
                    Sequencer menu = this.secondMenu;
                    menu.listener = null;
                    menu.state = -1;
                    this.secondMenu.release();
                    this.secondMenu = null;
                }
                if (this.thirdMenu != null) {
                    Sequencer menu = this.thirdMenu;
                    menu.listener = null;
                    menu.state = -1;
                    this.thirdMenu.release();
                    this.thirdMenu = null;
                }
                ((GameView) GameSession.instance.root).forwardEvent(18, 0);
            }
        }
        if (!handled) {
            handled = super.onEvent(source, event, value);
        }
        return handled;
    }

    /**
     * Detaches and stops both map buttons; menuButtons must hold two sequencers, which bindWidgets
     * creates.
     */
    public final void stopMenuButtons() {
        for (int index = 0; index < 2; index++) {
            Sequencer button = menuButtons[index];
            button.listener = null;
            button.state = -1;
            menuButtons[index].stop();
        }
    }

    private void initTables() {
        maxLength = 255;
        // characters reachable from the number keys, each group starting with its digit
        textBuffer.set(GameSession.toByteString("0@1abc2def3ghi4jkl5mno6pqrs7tuv8wxyz9 "));
        // Index 19 closes key 18's range, so GameSession.tableSize, the length given to indexTable
        // in text mode, must exceed 19.
        indexTable[7] = 0;
        indexTable[8] = 1;
        indexTable[9] = 3;
        indexTable[10] = 7;
        indexTable[11] = 11;
        indexTable[12] = 15;
        indexTable[13] = 19;
        indexTable[14] = 23;
        indexTable[15] = 28;
        indexTable[16] = 32;
        indexTable[17] = 37;
        indexTable[18] = 37;
        indexTable[19] = 38;
    }

    /**
     * First boot-stage work: asks the root stack for sections 1 and 13 to 17, creates the game,
     * status, intro, audio and achievement objects, seeds the selector from the clock truncated to
     * int, and sets the config's valid flag if clear.
     */
    private void initGameData() {
        screenStack.getSection(1, false);
        screenStack.getSection(13, false);
        screenStack.getSection(15, false);
        screenStack.getSection(14, false);
        screenStack.getSection(16, false);
        screenStack.getSection(17, false);
        gameScreen = new GameSession(13);
        statusScreen = new GameSession(17);
        introScreen = new GameSession(23);
        introScreen.init();
        audioPlayer = new Sequencer(2);
        achievements = new GameSession(29);
        int seed = (int) System.currentTimeMillis();
        GameSession.instance.selector = seed;
        GameSession config = GameSession.getConfig();
        if (!config.valid) {
            config.valid = true;
        }
    }

    /**
     * Shows playerName in the input label. Single-line: wrapping is turned off and the label is
     * kept at least as wide as the view minus the caret, widening to its measured text and
     * scrolled into view when longer. Example: view 100, caret 4 gives limit 96; measured 120
     * makes the label 120 wide, while measured 50 on a 110-wide label shrinks it to 96.
     * Multi-line: the view is resized to label plus caret.
     */
    public final void layoutInput() {
        ByteString text = new ByteString(playerName);
        this.inputLabel.setText(text);
        if (!this.inputLabel.multiline) {
            this.inputLabel.setWrap(false);
            short limit = (short) (width - focusItem.width);
            if (this.inputLabel.measured[0] >= limit || this.inputLabel.width > limit) {
                Element label = this.inputLabel;
                short measured = this.inputLabel.measured[0];
                short newWidth = limit;
                if (measured > limit) {
                    newWidth = measured;
                }
                label.setSize(newWidth, this.inputLabel.height);
                ensureVisible(this.inputLabel, true);
                return;
            }
        } else {
            setSize((short) (this.inputLabel.width + focusItem.width), this.inputLabel.height);
        }
    }

    /**
     * Root navigation by screen id. Focus returns to the root first; a queued pendingCase replaces
     * the requested id once and is cleared. Most ids build a dialog shown at the end; some only
     * chain to other ids; ids not listed do nothing.
     */
    public final void openScreen(int screenId) {
        Dialog dialog = null;
        GameSession.instance.root.moveFocus((Element) this);
        if (pendingCase != 0) {
            screenId = pendingCase;
            pendingCase = 0;
        }
        switch (screenId) {
            case 1:
                GameSession.postCommand(screenId);
                break;
            case 26:
                dialog = new Dialog(7);
                break;
            case 27:
                dialog = new Dialog(false, 10);
                break;
            case 28:
                dialog = new Dialog(19);
                break;
            case 29:
                dialog = new Dialog(true, 10);
                break;
            case 30:
                dialog = new Dialog(14, 15, 25, 0, 24, 1, false, 0, 0, 0, 8);
                break;
            case 31:
                dialog = new Dialog(10, 11, 27, 5, 24, 1, true, 1, 25, 0, 8);
                break;
            case 33:
                dialog = new Dialog(13);
                break;
            case 34:
                {
                    // Clears the stack selection and posts command 7 until no dialog remains, then
                    // stops track 0, unloads section 3 and mutes audio unless the match is over
                    // before opening dialog 42.
                    screenStack.selected = -1;
                    while (currentDialog != null) {
                        GameSession.postCommand(7);
                    }
                    Sequencer player = this.audioPlayer;
                    for (int track = 0; track < 1; track++) {
                        player.stopTrack((byte) track);
                    }
                    ((GameView) GameSession.instance.root).screenStack.unload(3);
                    if (!gameScreen.match.isOver()) {
                        this.audioPlayer.muted = true;
                    }
                    dialog = new Dialog(42, 27);
                    break;
                }
            case 35:
                // Id 35 is id 34 with alt mode set on the root.
                isAltMode = true;
                openScreen(34);
                break;
            case 36:
                dialog = new Dialog(1);
                break;
            case 37:
                openScreen(40);
                // Dialogs 40 and 46 are each taken off the layers and run modally one after the
                // other before dialog 38 is shown normally; runModal returning is what lets the
                // sequence advance.
                removeFromLayers((Layer) currentDialog);
                currentDialog.runModal();
                openScreen(46);
                removeFromLayers((Layer) currentDialog);
                currentDialog.runModal();
                openScreen(38);
                break;
            case 38:
                dialog = new Dialog(24);
                break;
            case 39:
                dialog = new LanguageDialog();
                break;
            case 40:
                screenStack.selected = -1;
                while (currentDialog != null) {
                    GameSession.postCommand(7);
                }
                dialog = new Dialog(11);
                break;
            case 42:
                dialog = new Dialog(21, 23, 27, 5, 24, 1, true, 1, 69, 0, 8);
                break;
            case 43:
                dialog = new Dialog(21, 22, 25, 0, 24, 1, false, 0, 0, 0, 8);
                break;
            case 44:
                finished = false;
                screenStack.selected = -1;
                while (currentDialog != null) {
                    GameSession.postCommand(7);
                }
                dialog = new Dialog(15);
                break;
            case 46:
                dialog = new Dialog(18);
                break;
            case 47:
                dialog = new Dialog(16);
                break;
            case 48:
                GameSession.clearKeys();
                dialog = new Dialog(5);
                break;
            case 49:
                dialog = new Dialog(25);
                break;
            case 50:
                playerStats.selector = 1;
                dialog = new Dialog(4);
                break;
            case 51:
                dialog = new Dialog((byte) 1, 0);
                break;
            case 52:
                dialog = new Dialog((byte) 3, 0);
                break;
            case 53:
                dialog = new Dialog((byte) 0, 0);
                break;
            case 54:
                dialog = new Dialog((byte) 2, 0);
                break;
            case 56:
                dialog = new Dialog(16, 17, 27, 5, 24, 1, true, 1, 6, 0, 8);
                break;
            case 58:
                openScreen(34);
                break;
            case 62:
            case 63:
                {
                    boolean first;
                    if (screenId == 62) {
                        first = true;
                    } else {
                        first = false;
                    }
                    // The first flag is true only for id 62; dialog 28 is used unless the match is
                    // a team or training match, which get dialog 9.
                    boolean firstCopy = first;
                    if (!gameScreen.match.isTeam() && !gameScreen.match.isTraining()) {
                        dialog = new Dialog(first, 28);
                        break;
                    }
                    dialog = new Dialog(firstCopy, 9);
                    break;
                }
            case 64:
                {
                    int unlocked;
                    // The last flag passed is 1 when any unlock flag is set in the player stats, 0
                    // otherwise.
                    if (playerStats.unlockFlags != 0) {
                        unlocked = 1;
                    } else {
                        unlocked = 0;
                    }
                    dialog = new Dialog(25, 20, 27, 5, 26, 25, true, 101, 100, unlocked, 8);
                    break;
                }
            case 65:
                dialog = new Dialog(6);
                break;
            case 66:
                dialog = new Dialog(20);
                break;
            case 67:
                {
                    Match match = gameScreen.match;
                    int special;
                    // Passes 1 for league, team and training matches and 0 otherwise.
                    if (!match.isLeague() && !match.isTeam() && !match.isTraining()) {
                        special = 0;
                    } else {
                        special = 1;
                    }
                    dialog = new Dialog(special, 14);
                    break;
                }
            case 75:
                // Career start: an already started career goes to id 67, otherwise id 58, which
                // opens id 34.
                if (playerStats.careerStarted) {
                    openScreen(67);
                    break;
                }
                openScreen(58);
                break;
            case 78:
                // Ids 78, 79 and 80 open the same dialog 17 after clearing the selector and
                // setting game mode 0, 2 or 1.
                playerStats.selector = 0;
                playerStats.gameMode = 0;
                dialog = new Dialog(17);
                break;
            case 79:
                playerStats.selector = 0;
                playerStats.gameMode = 2;
                dialog = new Dialog(17);
                break;
            case 80:
                playerStats.selector = 0;
                playerStats.gameMode = 1;
                dialog = new Dialog(17);
                break;
            case 82:
                GameSession.clearKeys();
                // New game from index 0 to 3: keys cleared, range set, game restarted, then the
                // career branch of id 75.
                gameScreen.maxIndex = 3;
                gameScreen.minIndex = 0;
                gameScreen.restart();
                openScreen(75);
                break;
            case 83:
                GameSession.clearKeys();
                openScreen(1);
                break;
            case 84:
                if (GameSession.hasProgress()) {
                    dialog = new Dialog(12, 13, 27, 5, 24, 1, true, 1, 72, 0, 8);
                    break;
                }
                openScreen(40);
                break;
            case 85:
                // Routing for continue: an empty name sets mode 0 and asks for a name (id 29); a
                // started career goes to id 54; otherwise id 86 continues with id 75 when there is
                // progress, or restarts through id 87.
                if (playerStats.nameText.sameAs(GameSession.toByteString(""))) {
                    playerStats.setMode(0);
                    openScreen(29);
                    break;
                }
                if (playerStats.careerStarted) {
                    openScreen(54);
                    break;
                }
                openScreen(86);
                break;
            case 86:
                if (GameSession.hasProgress()) {
                    openScreen(75);
                    break;
                }
                openScreen(87);
                break;
            case 87:
                gameScreen.restart();
                openScreen(75);
                break;
            default:
                break;
        }
        // Every dialog is parented to the root before GameSession.showDialog takes it.
        if (dialog != null) {
            dialog.setParent(this);
            GameSession.showDialog((byte) 2, dialog, -2);
        }
    }

    /**
     * Rewinds a map button: stop first, then restart.
     */
    public final void selectButton(byte index) {
        Sequencer button = menuButtons[index];
        button.stop();
        button.restart();
    }

    /**
     * Applies the palette for the game's level index to both map images; the index must address
     * textTables, which has four entries.
     */
    public final void changeLevelDisplay() {
        int levelIndex = ((GameView) GameSession.instance.root).gameScreen.getLevelIndex();
        backgroundImage.setPalette(textTables[levelIndex]);
        foregroundImage.setPalette(textTables[levelIndex]);
    }

    /**
     * Delivers an event to the root's focused element, and does nothing while this view is
     * inactive, for example during refreshSave.
     */
    public final void forwardEvent(int event, int value) {
        if (active) {
            Element target = ((GameView) GameSession.instance.root).focusItem;
            target.dispatch(target, event, value);
        }
    }

    /**
     * Character for the current multi-tap step. Alt mode turns keys 7 to 16 into '0' to '9' (48 +
     * key - 7). Otherwise textBuffer[stepIndex] is taken and a lower-case letter is raised when
     * the case flag is set; example 'b' (98) gives 98 - 97 = 1 and 65 + 1 = 66, 'B'.
     */
    private byte currentChar() {
        if (isAltMode) {
            return (byte) (48 + (pendingCase - 7));
        }
        byte ch = textBuffer.bytes[stepIndex];
        byte result = ch;
        if (keysEnabled) {
            int letter = ch - 97;
            if (letter >= 0 && letter <= 26) {
                result = (byte) (65 + letter);
            }
        }
        return result;
    }

    /**
     * Pushes one trajectory step to the map when it lies in (minIndex, maxIndex] of the stage
     * path: sample 0 goes to the overlay and samples 1 to 10 to the ten sub-screens, all through
     * the same two scratch points.
     */
    public final void updateTrajectory(int step) {
        GameSession path = ((GameView) GameSession.instance.root).gameScreen.stage.path;
        if (step > path.minIndex && step <= path.maxIndex) {
            FixedPoint start = this.dragState;
            FixedPoint end = this.touchState;
            path.sample((byte) 0, step, start, end);
            overlay.setStart(start);
            overlay.setEnd(end);
            for (int index = 0; index < 10; index++) {
                path.sample((byte) (index + 1), step, start, end);
                GameSession screen = subScreens[index];
                screen.setStart(start);
                screen.setEnd(end);
            }
        }
    }

    /**
     * Remaps a root key code and forgets any held key; key must be below the 28 entries of
     * cursorPos.
     */
    private void remapKey(int key, int mapped) {
        heldKey = 0;
        cursorPos[key] = (short) mapped;
    }

    public final void openMainMenu() {
        openScreen(64);
    }

    /**
     * Fills a label from template textId of section 42. Ids 276 and 279 format with the local
     * player's value; 278 with the other side's value (the opponent when the local player is
     * active, else the active player); 281 and 284 put a name before the template; 286 wraps the
     * second player's name between the template and text 287; others copy the template.
     */
    public final void setLabelText(int target, int textId) {
        GameView root = (GameView) GameSession.instance.root;
        SerialContainer section = root.screenStack.getSection(42, true);
        GameSession activePlayer = root.gameScreen.getActivePlayer();
        GameSession localPlayer = GameSession.getLocalPlayer();
        Match match = root.gameScreen.match;
        ByteString text = new ByteString(GameSession.toByteString(""));
        ByteString template = (ByteString) section.get(textId);
        switch (textId) {
            case 276:
            case 279:
                GameSession.format(text, template, new ByteString(localPlayer.match.value));
                break;
            case 278:
                {
                    GameSession other;
                    if (localPlayer == activePlayer) {
                        other = match.getOpponent();
                    } else {
                        other = activePlayer;
                    }
                    GameSession.format(text, template, new ByteString(other.match.value));
                    break;
                }
            case 281:
                {
                    text.append(match.players[1].getName());
                    text.append(template);
                    break;
                }
            case 284:
                {
                    text.append(localPlayer.getName());
                    text.append(template);
                    break;
                }
            case 286:
                {
                    text.append(template);
                    text.append(match.players[1].getName());
                    text.append((ByteString) section.get(287));
                    break;
                }
            default:
                {
                    text.append(template);
                    break;
                }
        }
        // Targets 0, 1, 2, 4, 5 and 6 select the title, message, input, hint, score and detail
        // labels.
        TextLabel label = null;
        switch (target) {
            case 0:
                label = titleLabel;
                break;
            case 1:
                label = messageLabel;
                break;
            case 2:
                label = inputLabel;
                break;
            case 4:
                label = hintLabel;
                break;
            case 5:
                label = scoreLabel;
                break;
            case 6:
                label = detailLabel;
                break;
            default:
                break;
        }
        label.setText(new ByteString(text));
    }

    /**
     * Moves the cursor by delta and places the caret. The caret is shown when the field is active
     * and its blink restarts at 800 ms. The cursor becomes a line and column, the column's pixel
     * offset is measured in that line's text, alignment is added, x is clamped to the label width,
     * and y is the line times the font line height.
     */
    public final void moveCursor(int delta) {
        level += delta;
        boolean visible = this.active;
        if (focusItem != null) {
            heldKey = 800;
            focusItem.setVisible(visible);
        }
        TextLabel label = this.inputLabel;
        int cursor = level;
        short[] lineColumn;
        if (!label.multiline) {
            lineColumn = GameSession.pair((short) cursor, (short) 0);
        } else {
            short line;
            // The line chosen is the last whose start is not past the cursor: the loop stops on
            // the first start at or past it, and a start past it belongs to the next line.
            for (line = 0; line < label.lineCount && cursor > label.lineStarts[line]; line++) {}
            if (line == label.lineCount || cursor < label.lineStarts[line]) {
                line--;
            }
            lineColumn = GameSession.pair((short) (cursor - label.lineStarts[line]), line);
        }
        short[] position = GameSession.toLineColumn(lineColumn);
        TextLabel current = this.inputLabel;
        short row = position[1];
        ByteString lineText;
        if (!current.multiline) {
            lineText = current.text;
        } else {
            lineText = new ByteString(current.text, current.lineStarts[row], current.lineStarts[row + 1] - current.lineStarts[row]);
        }
        ByteString copy = new ByteString(lineText);
        short lineWidth = (short) this.inputLabel.font.measure(copy, 0, GameSession.strlen(copy.bytes), false);
        int caretX = this.inputLabel.font.measure(copy, 0, position[0], false);
        short align = GameSession.alignOffset(this.inputLabel.alignment, this.inputLabel.width, lineWidth);
        Element caret = focusItem;
        int x = caretX + align;
        int limit;
        if (x < (limit = this.inputLabel.width)) {
            limit = x;
        }
        caret.setPosition((short) limit, (short) (position[1] * this.inputLabel.font.lineHeight()));
        ensureVisible(focusItem, true);
    }

    /**
     * Uses section 0 only when it holds exactly six entries: entry 0 is the menu panel and entry 1
     * a label. Showing attaches the panel to this view once and sets the label to highlight;
     * hiding detaches and hides. Returns true only when showing succeeded, which boot stage 0
     * polls each tick.
     */
    private boolean showMenuOverlay(boolean show, boolean highlight) {
        SerialContainer section = screenStack.getSection(0, true);
        int ready;
        if (section.size == 6) {
            ready = 1;
        } else {
            ready = 0;
        }
        int wasReady = ready;
        if (ready != 0) {
            Element menu = (Panel) section.get(0);
            Element label = (TextLabel) section.get(1);
            if (show) {
                if (menu.parent != this) {
                    menu.setParent(this);
                    label.setVisible(highlight);
                }
            } else {
                menu.setParent((Panel) null);
                label.setVisible(false);
            }
        }
        if (show && wasReady != 0) {
            return true;
        }
        return false;
    }

    /**
     * Acts only on a change. Enabling releases any held key through pressKey. In the root, while
     * the current dialog has type 27 and stateCode is 0, a finished match disables the save screen
     * and confirms the dialog; an unfinished one selects item 44.
     */
    public final void setKeysEnabled(boolean enabled) {
        if (this.keysEnabled != enabled) {
            this.keysEnabled = enabled;
            if (enabled) {
                if (heldKey != 0) {
                    pressKey(heldKey, true);
                }
                if (mode != 10) {
                    return;
                }
                Dialog dialog = (Dialog) this.currentDialog;
                if (dialog != null) {
                    if (dialog.type != 27) {
                        return;
                    }
                    GameView root = (GameView) GameSession.instance.root;
                    int busy;
                    if (root.stateCode != 0) {
                        busy = 1;
                    } else {
                        busy = 0;
                    }
                    if (busy == 0) {
                        if (root.gameScreen.match.isOver()) {
                            root.saveScreen.setEnabled(false);
                            dialog.confirm();
                            return;
                        }
                        dialog.select(44);
                    }
                }
            }
        }
    }

    /**
     * Starts map button index with this view as listener and index as its bound value, matching
     * the values 0 and 1 that handleMapEvent tells apart.
     */
    public final void startMenuButton(byte index) {
        menuButtons[index].bind(this, index);
        menuButtons[index].resetFrames();
        menuButtons[index].start();
    }

    /**
     * When active, focus goes to the first item of the confirm panel; otherwise to this view.
     */
    public final void focusDefault() {
        if (active) {
            confirmPanel.selectItem(0);
            GameSession.instance.root.moveFocus((Element) confirmPanel);
            return;
        }
        GameSession.instance.root.moveFocus((Element) this);
    }

    /**
     * Accepts codes 3, 4, 5, 7 and 8 and sets the stack language by counting up from -2: 7 gives
     * -1, 3 gives 0, 4 gives 1, 5 gives 2 and 8 gives 3. The code is kept in phase. Any other code
     * returns false, and boot then opens the language dialog (id 39).
     */
    public final boolean selectLanguage(byte code) {
        switch (code) {
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
                {
                    SerialContainer stack = this.screenStack;
                    stack.language = -2;
                    stack.language++;
                    if (code != 7) {
                        stack.language++;
                        if (code != 3) {
                            stack.language++;
                            if (code != 4) {
                                stack.language++;
                                if (code != 5) {
                                    stack.language++;
                                }
                            }
                        }
                    }
                    phase = code;
                    return true;
                }
            default:
                return false;
        }
    }

    /**
     * Builds the parts each mode uses; the Panel is created with 3. Modes 6 and 7 only serve as
     * inner views and need nothing more.
     */
    public GameView(int screenMode) {
        super(3);
        mode = (byte) screenMode;
        switch (screenMode) {
            case 0:
                stepIndex = 4;
                setVisible(false);
                return;
            case 2:
                phase = 18;
                backNode = new GameView(7);
                return;
            case 3:
                // Text mode: the table must be at least GameSession.tableSize long, and initTables
                // writes up to index 19.
                indexTable = new int[GameSession.tableSize];
                playerName = new ByteString();
                textBuffer = new ByteString();
                initTables();
                return;
            case 4:
                phase = 18;
                backNode = new GameView(7);
                return;
            case 5:
                backNode = new GameView(6);
                return;
            case 6:
            case 7:
                return;
            case 8:
                // Mode 8 and 10 both run initPrimary, which makes the new view the root.
                initPrimary();
                return;
            case 9:
                initSecondary();
                return;
            case 10:
                initPrimary();
                pages2 = new Layer[3];
                // Root boot state: stage 0, finished set so stage 0 continues to loading saves,
                // active so forwardEvent delivers, three active layers, and the start time kept in
                // stepIndex.
                level = 0;
                finished = true;
                phase = 0;
                pendingCase = 0;
                active = true;
                for (int index = 0; index < 3; index++) {
                    pages2[index] = new Layer(1);
                    pages2[index].activate();
                }
                optionsScreen = new GameSession(31);
                saveScreen = new GameSession(25);
                screenStack = new SerialContainer(5);
                playerStats = new GameSession(37);
                stepIndex = GameSession.midlet.elapsed();
                activate();
                return;
            case 11:
                initSecondary();
                iconLabels = new TextLabel[1];
                offsetsA = GameSession.allocBounds(1);
                nodes = new Element[1];
                labels = new TextLabel[1];
                layoutCoords = GameSession.allocBounds(1);
                itemLabels = new TextLabel[10];
                offsetsB = GameSession.allocBounds(10);
                tileLabels = new TextLabel[10];
                layoutB = GameSession.allocBounds(10);
                sideLabels = new TextLabel[10];
                valueLabels = new TextLabel[10];
                textTables = new byte[4][];
                indexTable = new int[55];
                // 32768 is one half in 16.16, at which computeOffsetY returns 0 for every row.
                stepIndex = 32768;
                cursorPos = new short[2];
                for (int index = 0; index < 10; index++) {
                    subScreens[index] = new GameSession(22);
                }
                overlay = new GameSession(44);
                return;
            case 12:
                backNode = new GameView(6);
                return;
            default:
                return;
        }
    }

    /**
     * Per-mode teardown. Map mode releases widgets only if bindWidgets ran (inputPanel set), then
     * disposes the sub-screens and overlay. Mode 0 drops its widget references and detaches its
     * content. Modes 2 and 4 release any remaining sequencers and leave the root layers before
     * releasePanels; other modes only call releasePanels.
     */
    public final void release() {
        byte type = this.mode;
        if (type != 11) {
            if (type != 0) {
                if (type != 4 && type != 2) {
                    releasePanels();
                    return;
                }
                if (nextMenu != null) {
                    nextMenu.release();
                    nextMenu = null;
                }
                if (secondMenu != null) {
                    secondMenu.release();
                    secondMenu = null;
                }
                if (thirdMenu != null) {
                    thirdMenu.release();
                    thirdMenu = null;
                }
                if (helpMenu != null) {
                    helpMenu.release();
                    helpMenu = null;
                }
                ((GameView) GameSession.instance.root).removeFromLayers((Layer) this);
                releasePanels();
                return;
            }
            titleLabel = null;
            messageLabel = null;
            inputLabel = null;
            inputPanel = null;
            buttonPanel = null;
            hintLabel = null;
            scoreLabel = null;
            detailLabel = null;
            confirmPanel = null;
            stepIndex = 4;
            contentPanel.setParent((Panel) null);
            contentPanel = null;
            return;
        }
        if (inputPanel != null) {
            helpMenu.release();
            helpMenu = null;
            for (int index = 0; index < 2; index++) {
                menuButtons[index].release();
                menuButtons[index] = null;
            }
            buttonPanel.setParent((Panel) null);
            buttonPanel = null;
            fullMapPanel = null;
            Element content = contentPanel;
            short[] saved = cursorPos;
            // Restores the content panel to the position bindWidgets saved, undoing any skew
            // applied by setScroll.
            content.setPosition(saved[0], saved[1]);
            contentPanel = null;
            for (int index = 0; index < iconLabels.length; index++) {
                iconLabels[index] = null;
            }
            for (int index = 0; index < nodes.length; index++) {
                nodes[index] = null;
            }
            for (int index = 0; index < labels.length; index++) {
                labels[index] = null;
            }
            for (int index = 0; index < itemLabels.length; index++) {
                itemLabels[index] = null;
            }
            for (int index = 0; index < tileLabels.length; index++) {
                tileLabels[index] = null;
            }
            for (int index = 0; index < sideLabels.length; index++) {
                sideLabels[index] = null;
            }
            for (int index = 0; index < valueLabels.length; index++) {
                valueLabels[index] = null;
            }
            for (int index = 0; index < indexTable.length; index++) {
                indexTable[index] = 0;
            }
            backgroundImage = null;
            foregroundImage = null;
            for (int index = 0; index < textTables.length; index++) {
                textTables[index] = null;
            }
            inputPanel.setParent((Panel) null);
            inputPanel = null;
        }
        for (int index = 0; index < 10; index++) {
            ((GameSession) subScreens[index]).dispose();
            subScreens[index] = null;
        }
        ((GameSession) overlay).dispose();
        overlay = null;
    }

    /**
     * Mode 2 and 4 start their result sequence through resetLevel; mode 2 also, unless the phase
     * is 4, 5 or 9 to 16, sets the second screen to phase 9 and places its trajectory at path
     * index 8000. Other modes show the second screen inside backNode and let it apply its lock
     * mask.
     */
    public final void onShow() {
        byte type = this.mode;
        if (type != 2) {
            if (type != 13) {
                if (type != 4) {
                    dismiss();
                    backNode.closeScreen2();
                    return;
                }
                resetLevel();
                return;
            }
            dismiss();
            return;
        }
        resetLevel();
        if (4 != phase && 10 != phase && 11 != phase && 9 != phase && 12 != phase && 13 != phase && 14 != phase && 15 != phase && 16 != phase && 5 != phase) {
            GameView second = ((GameView) GameSession.instance.root).getSecondScreen();
            second.setPhase((byte) 9, true);
            second.isAltMode = false;
            second.updateTrajectory(((GameView) GameSession.instance.root).gameScreen.stage.path.indexAt(8000));
        }
    }

    /**
     * Reactivates an inner view; mode 7 masks the second screen with the stage course and mode 6
     * with the game course. secondScreen must already be linked through linkSecondScreen.
     */
    private void closeScreen2() {
        byte type = this.mode;
        if (type != 6) {
            if (type != 7) {
                active = true;
                return;
            }
            active = true;
            secondScreen.applyLockMask(((GameView) GameSession.instance.root).gameScreen.stage.getCourse());
            return;
        }
        active = true;
        secondScreen.applyLockMask(((GameView) GameSession.instance.root).gameScreen.getCourse());
    }

    /**
     * Whether the phase plays out as an animated round: phases 4 and 5 in mode 2, phases 0 to 4 in
     * other modes.
     */
    private boolean PlayPhase() {
        if (mode != 2) {
            if (phase >= 0 && phase <= 4) {
                return true;
            }
            return false;
        }
        if (4 != phase && 5 != phase) {
            return false;
        }
        return true;
    }

    /**
     * Root only. active is cleared while saving, so forwardEvent delivers nothing meanwhile. The
     * record is marked dirty when storage is available, saved when dirty, and marked clean again
     * only if storage is still available.
     */
    public final void refreshSave() {
        if (mode != 10) {
            return;
        }
        active = false;
        GameSession save = this.saveScreen;
        if (GameSession.isStorageAvailable()) {
            save.dirty = true;
        }
        if (this.saveScreen.dirty) {
            this.saveScreen.save();
            GameSession saved = this.saveScreen;
            if (GameSession.isStorageAvailable()) {
                saved.dirty = false;
            }
        }
        active = true;
    }

    /**
     * Returns the map to phase 7, then in map mode turns amount into the skew factor and moves the
     * content panel by the skew of its bottom row. 16711680 is 255 << 16, so amount 255 gives
     * 65536 (1.0) and amount 128 gives 32896.
     */
    public final void setScroll(int amount, boolean force) {
        if (mode != 11) {
            resetToMap(force);
            return;
        }
        resetToMap(force);
        int scaled = (int) (((long) (amount << 16) << 16) / 16711680);
        invalidate();
        stepIndex = scaled;
        short[] position = new short[2];
        // The content panel keeps its saved y; its x is the saved x plus computeOffsetY at saved y
        // plus content height.
        GameSession.copyPair(GameSession.pair((short) (cursorPos[0] + computeOffsetY(cursorPos[1] + contentPanel.height + 0)), cursorPos[1]), position);
        contentPanel.setPosition(position[0], position[1]);
    }

    /**
     * Per-frame work by mode. Mode 2 advances the game during phase 4 and feeds elapsed time into
     * the trajectory while the stage tracks; mode 3 blinks the caret and commits multi-tap
     * characters; modes 9 and 11 run resume; mode 10 runs the boot stages; other modes fall back
     * to the Panel tick.
     */
    public final void tick(int time, int elapsed) {
        switch (mode) {
            case 2:
                if (4 == phase && active) {
                    GameView root = (GameView) GameSession.instance.root;
                    GameSession game = root.gameScreen;
                    game.advance(elapsed);
                    if (game.stage.tracking) {
                        stepIndex += elapsed;
                        root.getSecondScreen().updateTrajectory(game.stage.path.indexAt(stepIndex));
                    }
                }
                return;
            case 3:
                if (active) {
                    // caret blinking
                    heldKey -= elapsed;
                    if (heldKey <= 0) {
                        boolean show;
                        if (!focusItem.visible) {
                            show = true;
                        } else {
                            show = false;
                        }
                        if (focusItem != null) {
                            heldKey = 800;
                            focusItem.setVisible(show);
                        }
                    }
                    // When the multi-tap timeout runs out, the pending character is committed by
                    // stepping the cursor past it.
                    if (cycleTimer > 0) {
                        cycleTimer -= elapsed;
                        if (cycleTimer <= 0) {
                            moveCursor(1);
                        }
                    }
                }
                return;
            case 8:
                return;
            case 9:
                resume();
                return;
            case 10:
                // Boot stages: 0 waits until the menu overlay can be shown, then goes to 1
                // (finished set) or 2; 1 loads saves and language; 2 resets saves; both end at 3,
                // where nothing more happens.
                switch (level) {
                    case 0:
                        if (showMenuOverlay(true, true)) {
                            if (finished) {
                                level = 1;
                                return;
                            }
                            level = 2;
                            return;
                        }
                        break;
                    case 1:
                        {
                            initGameData();
                            GameSession save = this.saveScreen;
                            int allPresent = 1;
                            for (int slot = 0; slot < save.missingSlots.length; slot++) {
                                for (int part = 0; part < save.missingSlots[slot].length; part++) {
                                    save.missingSlots[slot][part] = false;
                                }
                            }
                            // find the record stores that do not exist yet
                            for (int slot = 0; slot < 1; slot++) {
                                for (int part = 0; part < 3; part++) {
                                    ByteString name = GameSession.recordName(part, (byte) slot);
                                    int exists;
                                    try {
                                        RecordStore.openRecordStore(GameSession.asString(name), false).closeRecordStore();
                                        exists = 1;
                                    } catch (RecordStoreException e) {
                                        exists = 0;
                                    }
                                    if (exists == 0) {
                                        allPresent = 0;
                                        save.missingSlots[slot][part] = true;
                                    }
                                }
                            }
                            // If every store exists, each is opened and checked: an unreadable one
                            // is marked missing, and part 0 must start with the short and int
                            // header compared here. A header mismatch resets everything; otherwise
                            // missing parts are repaired. When any store was absent, repair runs
                            // directly.
                            if (allPresent != 0) {
                                GameSession checked = this.saveScreen;
                                int intact = 1;
                                for (int slot = 0; slot < 1; slot++) {
                                    for (int part = 0; part < 3; part++) {
                                        if (!checked.missingSlots[slot][part]) {
                                            GameSession reader = new GameSession(GameSession.recordName(part, (byte) slot), (byte) 0, 19);
                                            if (reader.valid) {
                                                if (part == 0) {
                                                    short magic = reader.readShort();
                                                    int version = reader.readInt();
                                                    if (78 != magic || 1048565 != version) {
                                                        intact = 0;
                                                    }
                                                }
                                            } else {
                                                checked.missingSlots[slot][part] = true;
                                            }
                                            reader.close();
                                        }
                                    }
                                }
                                int anyMissing = 0;
                                for (int slot = 0; slot < 1; slot++) {
                                    for (int part = 0; part < 3; part++) {
                                        if (checked.missingSlots[slot][part]) {
                                            anyMissing = 1;
                                        }
                                    }
                                }
                                if (intact == 0) {
                                    checked.resetAll();
                                } else if (anyMissing != 0) {
                                    checked.repair();
                                }
                            } else {
                                this.saveScreen.repair();
                            }
                            GameSession slots = this.saveScreen;
                            GameView root = (GameView) GameSession.instance.root;
                            // Part 1 holds the settings; the fields are read in a fixed order that
                            // is the record layout, so reading must follow it exactly.
                            GameSession reader = new GameSession(GameSession.recordName(1, slots.data[1]), (byte) 0, 19);
                            reader.skip(0);
                            GameSession stats = root.playerStats;
                            GameSession game = ((GameView) GameSession.instance.root).gameScreen;
                            stats.unlockFlags = reader.readShort();
                            boolean started;
                            if (reader.readByte() == 1) {
                                started = true;
                            } else {
                                started = false;
                            }
                            stats.careerStarted = started;
                            boolean dirtyFlag;
                            if (reader.readByte() == 1) {
                                dirtyFlag = true;
                            } else {
                                dirtyFlag = false;
                            }
                            stats.dirty = dirtyFlag;
                            stats.selector = reader.readByte();
                            stats.gameMode = reader.readByte();
                            stats.controlScheme = reader.readByte();
                            stats.offset = reader.readByte();
                            stats.vibration = reader.readByte();
                            stats.soundLevel = reader.readByte();
                            for (int index = 0; index < 2; index++) {
                                stats.bestScores[index] = reader.readByte();
                                stats.bestLaps[index] = reader.readByte();
                                stats.bestTimes[index] = reader.readByte();
                            }
                            stats.cup = reader.readByte();
                            stats.round = reader.readByte();
                            for (int index = 0; index < 2; index++) {
                                stats.cupScores[index] = reader.readByte();
                                stats.values[index] = reader.readByte();
                                stats.flags[index] = reader.readByte();
                            }
                            stats.maxIndex = (short) reader.readByte();
                            // The game copies cup, round and per-slot values from the stats before
                            // stats.minIndex is read.
                            game.maxIndex = stats.cup;
                            game.minIndex = stats.round;
                            for (int index = 0; index < 2; index++) {
                                game.values[index] = stats.cupScores[index];
                                game.bestScores[index] = stats.values[index];
                                game.flags[index] = stats.flags[index];
                            }
                            game.extra = stats.maxIndex;
                            stats.minIndex = reader.readByte();
                            stats.options.load(reader);
                            stats.extra = reader.readByte();
                            boolean validFlag;
                            if (reader.readByte() == 1) {
                                validFlag = true;
                            } else {
                                validFlag = false;
                            }
                            stats.valid = validFlag;
                            // Round 0 overrides the first slot with the three fields read after
                            // the options.
                            if (stats.round == 0) {
                                game.values[0] = stats.minIndex;
                                game.bestScores[0] = stats.extra;
                                int flag;
                                if (stats.valid) {
                                    flag = 0;
                                } else {
                                    flag = 1;
                                }
                                game.flags[0] = flag;
                            }
                            ByteString nameText = stats.nameText;
                            // The name is stored as a length, a byte count and the bytes; they are
                            // copied into a zero-terminated buffer and cut to the stored length.
                            int nameLength = reader.readInt();
                            short size = reader.readShort();
                            byte[] raw = new byte[size + 1];
                            if (size != 0) {
                                byte[] data = reader.data;
                                int offset = reader.offset;
                                int count = size;
                                System.arraycopy(data, offset, raw, 0, count);
                                reader.offset += count;
                            }
                            raw[size] = 0;
                            nameText.set(new ByteString(new ByteString(raw)).substring(0, nameLength));
                            reader.close();
                            GameSession progressSlots = this.saveScreen;
                            GameSession progress = new GameSession(GameSession.recordName(0, progressSlots.data[0]), (byte) 0, 19);
                            // Skips the six bytes of the part 0 header (a short and an int) before
                            // the game and status objects read their data in that order.
                            progress.skip(6);
                            GameView progressRoot = (GameView) GameSession.instance.root;
                            progressRoot.gameScreen.load(progress);
                            progressRoot.statusScreen.load(progress);
                            progress.close();
                            GameSession unlockSlots = this.saveScreen;
                            GameSession unlockReader = new GameSession(GameSession.recordName(2, unlockSlots.data[2]), (byte) 0, 19);
                            // Part 2: after 80 bytes come ten unlock bytes, where 1 means
                            // unlocked.
                            unlockReader.skip(80);
                            GameSession unlocks = ((GameView) GameSession.instance.root).achievements;
                            for (int index = 0; index < 10; index++) {
                                boolean[] unlocked = unlocks.unlocked;
                                int slot = index;
                                boolean isUnlocked;
                                if (unlockReader.readByte() == 1) {
                                    isUnlocked = true;
                                } else {
                                    isUnlocked = false;
                                }
                                unlocked[slot] = isUnlocked;
                            }
                            unlocks.apply();
                            unlockReader.close();
                            // The language is resolved once: a missing property or "auto" becomes
                            // "detect" (code 1), "menu" gives 2, anything else
                            // GameSession.languageCode.
                            if (langCode == 0) {
                                String appProperty = ((MIDlet) GameSession.midlet).getAppProperty("Flight-Language");
                                if (appProperty == null || appProperty.equals("auto")) {
                                    appProperty = "detect";
                                }
                                String setting = new String(appProperty);
                                byte code;
                                if (setting.equals("detect")) {
                                    code = 1;
                                } else if (setting.equals("menu")) {
                                    code = 2;
                                } else {
                                    code = GameSession.languageCode(setting);
                                }
                                langCode = code;
                            }
                            byte language;
                            // Code 1 follows the device locale's first two letters; no locale
                            // gives 1, which selectLanguage rejects, leading to the language
                            // dialog.
                            if ((language = langCode) == 1) {
                                // take the language from the device locale
                                if (localeCode == 0) {
                                    String property = System.getProperty("microedition.locale");
                                    String prefix;
                                    if (property == null) {
                                        prefix = "fail";
                                    } else {
                                        prefix = property.substring(0, 2);
                                    }
                                    String locale = new String(prefix);
                                    byte code;
                                    if (locale.equals("fail")) {
                                        code = 1;
                                    } else {
                                        code = GameSession.languageCode(locale);
                                    }
                                    localeCode = code;
                                }
                                language = localeCode;
                            }
                            if (selectLanguage(language)) {
                                openMainMenu();
                            } else {
                                openScreen(39);
                            }
                            deactivate();
                            level = 3;
                            break;
                        }
                    case 2:
                        {
                            // Stage 2 wipes all save records, stops track 0 and goes straight to
                            // the main menu.
                            this.saveScreen.resetAll();
                            Sequencer player = this.audioPlayer;
                            for (int track = 0; track < 1; track++) {
                                player.stopTrack((byte) track);
                            }
                            deactivate();
                            level = 3;
                            openScreen(64);
                            return;
                        }
                    default:
                        break;
                }
                return;
            case 11:
                resume();
                return;
            default:
                super.tick(time, elapsed);
                return;
        }
    }

    /**
     * Map mode treats phase 12 as 8 and refreshes panel visibility; other modes only store the
     * phase and the flag.
     */
    public final void setPhase(byte value, boolean active) {
        if (mode != 11) {
            this.active = active;
            phase = value;
            return;
        }
        byte adjusted = value;
        if (12 == value) {
            adjusted = 8;
        }
        this.active = active;
        phase = adjusted;
        setupModel();
    }

    /**
     * Binds widgets from section 42 by fixed index per mode: most modes take button, content and
     * input panels; modes 5 and 12 take entries 23 and 24; mode 0 takes its dialog widgets; map
     * mode takes everything painted and animated.
     */
    public final void bindWidgets() {
        byte type = this.mode;
        if (type != 11) {
            if (type != 12 && type != 5) {
                if (type != 0) {
                    SerialContainer section = ((GameView) GameSession.instance.root).screenStack.getSection(42, true);
                    buttonPanel = (Panel) section.get(4);
                    contentPanel = (Panel) section.get(14);
                    inputPanel = (Panel) section.get(15);
                    return;
                }
                SerialContainer section = ((GameView) GameSession.instance.root).screenStack.getSection(42, true);
                contentPanel = (Panel) section.get(241);
                titleLabel = (TextLabel) section.get(242);
                messageLabel = (TextLabel) section.get(243);
                Panel container = (Panel) section.get(244);
                inputPanel = (Panel) container.getChild(0);
                inputLabel = (TextLabel) inputPanel.getChild(0);
                buttonPanel = (Panel) container.getChild(1);
                hintLabel = (TextLabel) buttonPanel.getChild(1);
                scoreLabel = (TextLabel) buttonPanel.getChild(2);
                detailLabel = (TextLabel) buttonPanel.getChild(3);
                confirmPanel = (Panel) section.get(245);
                contentPanel.setParent(this);
                return;
            }
            SerialContainer section = ((GameView) GameSession.instance.root).screenStack.getSection(42, true);
            buttonPanel = (Panel) section.get(23);
            contentPanel = (Panel) section.get(24);
            return;
        }
        SerialContainer section = ((GameView) GameSession.instance.root).screenStack.getSection(42, true);
        inputPanel = (Panel) section.get(168);
        inputPanel.setParent(this);
        buttonPanel = (Panel) section.get(170);
        buttonPanel.setVisible(false);
        contentPanel = (Panel) section.get(167);
        short[] saved = cursorPos;
        Element content = contentPanel;
        // Saves the content panel's position so setScroll can offset from it and release can
        // restore it.
        GameSession.copyPair(GameSession.pair(content.x, content.y), saved);
        for (int index = 0; index < 1; index++) {
            iconLabels[index] = (TextLabel) section.get(173 + index);
            nodes[index] = (Element) section.get(219 + index);
            short[] bounds = offsetsA[index];
            GameSession.copyBounds(iconLabels[index].getBounds(), bounds);
        }
        for (int index = 0; index < 1; index++) {
            labels[index] = (TextLabel) section.get(184 + index);
            short[] bounds = layoutCoords[index];
            GameSession.copyBounds(labels[index].getBounds(), bounds);
        }
        for (int index = 0; index < 10; index++) {
            itemLabels[index] = (TextLabel) section.get(185 + index);
            short[] bounds = offsetsB[index];
            GameSession.copyBounds(itemLabels[index].getBounds(), bounds);
        }
        for (int index = 0; index < 10; index++) {
            tileLabels[index] = (TextLabel) section.get(195 + index);
            short[] bounds = layoutB[index];
            GameSession.copyBounds(tileLabels[index].getBounds(), bounds);
        }
        for (int index = 0; index < 10; index++) {
            // Side labels are the item labels in reverse: sideLabels[0] is entry 194, which is
            // itemLabels[9].
            sideLabels[9 - index] = (TextLabel) section.get(185 + index);
            valueLabels[index] = (TextLabel) section.get(205 + index);
        }
        for (int index = 0; index < 4; index++) {
            textTables[index] = (byte[]) section.get(236 + index);
        }
        backgroundImage = (Bitmap) section.get(165);
        foregroundImage = (Bitmap) section.get(240);
        fullMapPanel = (Panel) section.get(172);
        helpMenu = new Sequencer((Layer) section.get(217), 1500, 11);
        Layer firstLayer = (Layer) section.get(215);
        menuButtons[0] = new Sequencer(firstLayer, 1000, 11);
        Layer secondLayer = (Layer) section.get(216);
        menuButtons[1] = new Sequencer(secondLayer, 0, 11);
        GameSession table = (GameSession) section.get(218);
        // Copies the 55 table values computeBounds uses into indexTable.
        for (int index = 0; index < 55; index++) {
            indexTable[index] = table.values[index];
        }
        for (int index = 0; index < 10; index++) {
            ((GameSession) subScreens[index]).label = (TextLabel) ((GameView) GameSession.instance.root).screenStack.getSection(42, true).get(183 - index);
        }
        ((GameSession) overlay).init();
    }

    /**
     * Map mode: phase 9 shows the full map and hides the content, any other phase the opposite;
     * the sub-screens and overlay then refresh.
     */
    private void setupModel() {
        if (mode != 11) {
            return;
        }
        Element mapPanel = fullMapPanel;
        boolean showMap;
        if (9 == getPhase()) {
            showMap = true;
        } else {
            showMap = false;
        }
        mapPanel.setVisible(showMap);
        Element content = contentPanel;
        boolean showContent;
        if (9 != getPhase()) {
            showContent = true;
        } else {
            showContent = false;
        }
        content.setVisible(showContent);
        for (int index = 0; index < 10; index++) {
            ((GameSession) subScreens[index]).refresh();
        }
        ((GameSession) overlay).refresh();
    }

    /**
     * Sets the phase with active cleared; both modes take the same path.
     */
    public final void changePhase(byte value) {
        if (mode != 11) {
            setPhase(value, false);
            return;
        }
        setPhase(value, false);
    }

    /**
     * Event routing by mode. Mode 0 turns panel 22 or 23 activation into events 22 with 5 or 6,
     * and key 5 into event 22 with stepIndex unless that is 3. Mode 2 shows the second screen's
     * buttons on event 11, hides them on event 14 value 0, and passes the rest to
     * handleResultEvent.
     */
    public final boolean onEvent(Element source, int event, int value) {
        switch (mode) {
            case 0:
                switch (event) {
                    case -125:
                        if (value == 0) {
                            byte id = ((Panel) source).id;
                            if (22 == id) {
                                ((GameView) GameSession.instance.root).forwardEvent(22, 5);
                                break;
                            }
                            if (23 == id) {
                                ((GameView) GameSession.instance.root).forwardEvent(22, 6);
                            }
                        }
                        break;
                    case -121:
                        if (value == 5 && 3 != stepIndex) {
                            ((GameView) GameSession.instance.root).forwardEvent(22, stepIndex);
                            return true;
                        }
                        return false;
                    default:
                        break;
                }
                return false;
            case 2:
                {
                    int handled = 0;
                    GameView second = ((GameView) GameSession.instance.root).getSecondScreen();
                    if (11 == event) {
                        active = true;
                        second.buttonPanel.setVisible(true);
                        handled = 1;
                    } else if (14 == event && value == 0) {
                        active = false;
                        second.buttonPanel.setVisible(false);
                    }
                    if (handled == 0 && !handleResultEvent(source, event, value)) {
                        return false;
                    }
                    return true;
                }
            case 4:
                return handleResultEvent(source, event, value);
            case 5:
            case 12:
                return handleBaseEvent(source, event, value);
            case 9:
            case 11:
                return handleMapEvent(source, event, value);
            case 10:
                return handleIntroEvent(source, event, value);
            default:
                return super.onEvent(source, event, value);
        }
    }

    /**
     * Only text mode handles keys itself; other modes use the Panel handler.
     */
    public final boolean onKey(Element source, int event, int key) {
        if (mode != 3) {
            return super.onKey(source, event, key);
        }
        return handleTextKey(source, event, key);
    }

    /**
     * Modes 1, 6 and 7 take the root's second screen; other modes pass the call to backNode, which
     * for modes 2, 4, 5 and 12 is a mode 6 or 7 view.
     */
    public final void linkSecondScreen() {
        byte type = this.mode;
        if (type != 1 && type != 6 && type != 7) {
            backNode.linkSecondScreen();
            return;
        }
        secondScreen = ((GameView) GameSession.instance.root).getSecondScreen();
    }

    /**
     * Hides this view; mode 2 first sets the second screen to phase 8, mode 0 resets stepIndex to
     * 4, and other modes deactivate backNode.
     */
    public final void close() {
        byte type = this.mode;
        if (type != 2) {
            if (type != 0) {
                backNode.active = false;
                setVisible(false);
                return;
            }
            setVisible(false);
            stepIndex = 4;
            return;
        }
        ((GameView) GameSession.instance.root).getSecondScreen().changePhase((byte) 8);
        backNode.active = false;
        setVisible(false);
    }

    /**
     * Scrolls without forcing the return to phase 7; both modes take the same path.
     */
    public final void scrollTo(int amount) {
        if (mode != 11) {
            setScroll(amount, false);
            return;
        }
        setScroll(amount, false);
    }

    /**
     * Map views join the root's third layer, mode 11 also adopting its button panel; other modes
     * take the button panel's bounds and fill the content panel with backNode.
     */
    public final void layoutPanels() {
        byte type = this.mode;
        if (type != 11) {
            if (type != 9) {
                buttonPanel.setParent(this);
                setBounds(buttonPanel.x, buttonPanel.y, buttonPanel.width, buttonPanel.height);
                backNode.setParent(contentPanel);
                backNode.layoutDirty = true;
                backNode.setBounds((short) 0, (short) 0, contentPanel.width, contentPanel.height);
                return;
            }
            ((GameView) GameSession.instance.root).pages2[2].add(this);
            return;
        }
        ((GameView) GameSession.instance.root).pages2[2].add(this);
        buttonPanel.setParent(this);
    }

    public final void setArea(short x, short y, short width, short height) {
        setBounds(x, y, width, height);
    }

    /**
     * Creates the mode-11 view on first call; other views reach the shared one through the root.
     */
    public final GameView getSecondScreen() {
        if (secondScreen == null) {
            secondScreen = new GameView(11);
        }
        return secondScreen;
    }

    public final void load(SerialContainer data) {
        if (mode != 3) {
            super.load(data);
            return;
        }
        loadInput(data);
    }

    /**
     * Text-mode load: after the Panel data, the caret (-56) and label (20) are looked up, the
     * label's text becomes playerName, and maxLength, the case flag, finished and alt mode are
     * read in that order.
     */
    private void loadInput(SerialContainer data) {
        super.load(data);
        focusItem = (Element) data.find((short) -56, true, false);
        inputLabel = (TextLabel) data.find((short) 20, true, false);
        playerName.set(inputLabel.text);
        inputLabel.setParent(this);
        maxLength = data.readShort();
        keysEnabled = data.readBoolean();
        finished = data.readBoolean();
        isAltMode = data.readBoolean();
        Element caret = focusItem;
        // The caret is detached and then re-parented to this view, shown only when active, and
        // moved to the cursor.
        if (focusItem != null) {
            focusItem.setParent((Panel) null);
            focusItem = null;
        }
        focusItem = caret;
        if (focusItem != null) {
            focusItem.setParent(this);
            focusItem.setVisible(active);
            moveCursor(0);
        }
        layoutDirty = true;
    }

    public final void removeFromLayers(Layer layer) {
        for (int index = 0; index < 3; index++) {
            pages2[index].remove(layer);
        }
    }

    public final void addToLayer(Layer layer) {
        pages2[1].add(layer);
    }

    /**
     * Draws one frame of a strip, shifting x by the skew of the given row.
     */
    private void drawFrame(Bitmap strip, int frame, Bitmap target, int row, int y, int x) {
        strip.drawFrame(frame, target, (short) (computeOffsetY(row + 0) + x), (short) (y + 0));
    }

    /**
     * Draws an image with the clip reset, shifting x by the skew of the given row.
     */
    private void drawImage(Bitmap image, Bitmap target, int row, int x, int y) {
        target.resetClip();
        target.drawImage(image, (short) (computeOffsetY(row + 0) + x), y + 0);
    }

    public final void paint(Bitmap target) {
        if (mode != 11) {
            super.paint(target);
            return;
        }
        paintMap(target);
    }

    /**
     * Outside phase 9, paints the skewed map before the children. The icon strip is drawn one row
     * at a time over 150 rows, each row shifted by its own skew and drawn only inside the node's
     * vertical extent. Labels use the skew at their top plus the fourth bound entry; tiles use the
     * skew at their top.
     */
    private void paintMap(Bitmap target) {
        if (9 != getPhase()) {
            for (int index = 0; index < 1; index++) {
                for (int row = 0; row < 150; row++) {
                    int y = offsetsA[index][1] + row;
                    short top = nodes[index].y;
                    if (top <= y && y <= top + nodes[index].height) {
                        drawFrame(iconLabels[index].strip, row, target, y, y, offsetsA[index][0]);
                    }
                }
            }
            for (int index = 0; index < 1; index++) {
                TextLabel label = labels[index];
                if (label.visible) {
                    Bitmap image = label.image;
                    short top = layoutCoords[index][1];
                    drawImage(image, target, top + layoutCoords[index][3], layoutCoords[index][0], top);
                }
            }
            for (int index = 0; index < 10; index++) {
                TextLabel label = itemLabels[index];
                if (label.visible) {
                    Bitmap image = label.image;
                    short top = offsetsB[index][1];
                    drawImage(image, target, top + offsetsB[index][3], offsetsB[index][0], top);
                    Bitmap tileImage = tileLabels[index].image;
                    short tileTop = layoutB[index][1];
                    drawImage(tileImage, target, tileTop, layoutB[index][0], tileTop);
                }
            }
        }
        super.paint(target);
    }

    public final boolean toggleMenuOverlay(boolean show) {
        return showMenuOverlay(show, false);
    }

    /**
     * Ends a round: alt mode set and this view taken off the root layers. If helpMenu exists it is
     * rewound and its completion handles the rest; otherwise event 18 goes to the root's focused
     * element at once.
     */
    public final void finishRound() {
        isAltMode = true;
        ((GameView) GameSession.instance.root).removeFromLayers((Layer) this);
        if (helpMenu != null) {
            Sequencer menu = helpMenu;
            menu.stop();
            menu.restart();
            return;
        }
        ((GameView) GameSession.instance.root).forwardEvent(18, 0);
    }

    private void initSecondary() {
        menuButtons = new Sequencer[2];
        subScreens = new GameSession[10];
        phase = 7;
        stateCode = 8;
        dragState = new FixedPoint();
        touchState = new FixedPoint();
    }

    /**
     * Makes this view the root and the focus, sizes it to the screen and maps keys 20 and 25 to 5
     * and keys 26 and 27 to 6.
     */
    private void initPrimary() {
        cursorPos = new short[28];
        langCode = 0;
        localeCode = 0;
        heldKey = 0;
        repeatKeys = true;
        stateCode = 0;
        panel = new Layer(1);
        GameSession.instance.root = this;
        focusItem = this;
        short[] bounds = GameSession.screen.bounds;
        setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
        remapKey(20, 5);
        remapKey(25, 5);
        remapKey(27, 6);
        remapKey(26, 6);
    }

    /**
     * Types key at the cursor if the name is shorter than maxLength. A group with more than one
     * character, outside alt mode, leaves the cursor on the new character and starts the 800 ms
     * window during which the same key cycles it; a single-character group (key 7 gives "0")
     * advances the cursor at once. An empty group (key 17) inserts nothing.
     */
    private void typeKey(int key) {
        if (GameSession.strlen(playerName.bytes) < maxLength) {
            if (cycleTimer > 0) {
                cycleTimer = -1;
                moveCursor(1);
            }
            pendingCase = key;
            stepIndex = indexTable[pendingCase];
            if (stepIndex == indexTable[pendingCase + 1]) {
                return;
            }
            byte ch = currentChar();
            playerName.insert(level, ch);
            layoutInput();
            int cycling;
            if (isAltMode) {
                cycling = 0;
            } else if (indexTable[pendingCase] != indexTable[pendingCase + 1] - 1) {
                cycling = 1;
            } else {
                cycling = 0;
            }
            if (cycling != 0) {
                cycleTimer = 800;
                moveCursor(0);
            } else {
                moveCursor(1);
            }
            dispatch(this, -112, 1);
        }
    }

    /**
     * Detaches the button panel and backNode and deactivates backNode; both must be set.
     */
    private void releasePanels() {
        buttonPanel.setParent((Panel) null);
        buttonPanel = null;
        contentPanel = null;
        if (backNode.active) {
            backNode.active = false;
        }
        backNode.setParent((Panel) null);
    }

    /**
     * Plays the closing sound and closes, then runs the result animation picked by phase, bound
     * with value 1 so handleResultEvent tears everything down when it ends. Phase 4 also hides all
     * ten slots with mask 1023 and sets the second screen to phase 9. Phases 0 to 4 use items 19
     * to 22 or 18, phases 5 to 16 item 16.
     */
    private void openResultScreen() {
        closeScreen();
        GameView root = (GameView) GameSession.instance.root;
        SerialContainer section = root.screenStack.getSection(42, true);
        int itemId = -1;
        int duration = 0;
        switch (phase) {
            case 0:
                itemId = 19;
                duration = 4250;
                break;
            case 1:
                itemId = 20;
                duration = 4250;
                break;
            case 2:
                itemId = 21;
                duration = 4250;
                break;
            case 3:
                itemId = 22;
                duration = 4250;
                break;
            case 4:
                {
                    GameView second = root.getSecondScreen();
                    second.applyLockMask((short) 1023);
                    second.setPhase((byte) 9, true);
                    second.isAltMode = false;
                    itemId = 18;
                    duration = 4250;
                    break;
                }
            case 5:
                itemId = 16;
                duration = 2000;
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                itemId = 16;
                duration = 4250;
                break;
            default:
                break;
        }
        helpMenu = new Sequencer((Layer) section.get(itemId), duration, 11);
        helpMenu.bind(this, 1);
        helpMenu.start();
    }

    /**
     * Unless the match is silent, plays a track chosen by phase, 16 by default; then leaves the
     * root layers and reactivates backNode.
     */
    private void closeScreen() {
        if (!((GameView) GameSession.instance.root).gameScreen.match.isSilent()) {
            int track = 16;
            switch (phase) {
                case 0:
                case 5:
                case 9:
                case 10:
                case 12:
                case 14:
                case 15:
                    track = 7;
                    break;
                case 1:
                case 16:
                    track = 8;
                    break;
                case 2:
                    track = 8;
                    break;
                case 3:
                    track = 9;
                    break;
                case 4:
                case 6:
                case 7:
                case 8:
                case 11:
                case 13:
                    track = 6;
                    break;
                default:
                    break;
            }
            ((GameView) GameSession.instance.root).audioPlayer.playTrack((byte) track);
        }
        ((GameView) GameSession.instance.root).removeFromLayers((Layer) this);
        backNode.closeScreen2();
    }

    /**
     * Places the root's second screen inside backNode sized to the content panel, focuses the root
     * on this view and shows it.
     */
    private void dismiss() {
        GameView second = ((GameView) GameSession.instance.root).getSecondScreen();
        second.setParent(backNode);
        Element back = backNode;
        short width = contentPanel.width;
        short height = contentPanel.height;
        back.setBounds((short) 0, (short) 0, width, height);
        second.setArea((short) 0, (short) 0, width, height);
        GameSession.instance.root.moveFocus((Element) this);
        setVisible(true);
    }

    /**
     * Chooses the result phase and badge, starts the matching sequencer and continues the round.
     * Game mode 12 gives phase 5; mode 15 starts at 9 and may be refined; other modes map the
     * active player's result to a phase and pendingCase.
     */
    private void resetLevel() {
        dismiss();
        GameView root = (GameView) GameSession.instance.root;
        GameSession game = root.gameScreen;
        if (12 == game.gameMode) {
            phase = 5;
        } else if (15 == game.gameMode) {
            pendingCase = 0;
            Match match = game.match;
            int firstScore = match.players[0].match.value;
            int secondScore = match.players[1].match.value;
            phase = 9;
            // Example for game mode 15: one leg, scores 3 to 5 gives phase 15, and the decider,
            // improved and qualified checks then skip because the phase is no longer 9.
            if (match.legs == 1 && 9 == phase) {
                if (firstScore < secondScore) {
                    phase = 15;
                } else if (firstScore == secondScore) {
                    phase = 16;
                } else {
                    phase = 14;
                }
            }
            if (match.isDecider() && 9 == phase) {
                if (firstScore < secondScore) {
                    phase = 13;
                    pendingCase = 1;
                } else if (firstScore == secondScore) {
                    phase = 16;
                } else {
                    phase = 12;
                }
            }
            if (root.statusScreen.lastResult.improved && 9 == phase) {
                phase = 10;
            } else if (root.statusScreen.lastResult.qualified && 9 == phase) {
                phase = 11;
            }
        } else {
            switch (game.getActivePlayer().match.result) {
                case 1:
                    phase = 4;
                    pendingCase = 1;
                    break;
                case 2:
                    phase = 6;
                    pendingCase = 1;
                    break;
                case 3:
                    phase = 0;
                    pendingCase = 0;
                    break;
                case 4:
                    phase = 3;
                    pendingCase = 2;
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                    phase = 1;
                    pendingCase = 0;
                    break;
                case 9:
                    phase = 2;
                    pendingCase = 0;
                    break;
                case 10:
                    phase = 8;
                    pendingCase = 1;
                    break;
                case 11:
                    phase = 7;
                    pendingCase = 1;
                    break;
                default:
                    break;
            }
        }
        SerialContainer section = ((GameView) GameSession.instance.root).screenStack.getSection(42, true);
        nextMenu = new Sequencer((Layer) section.get(5), 5000, 11);
        secondMenu = new Sequencer((Layer) section.get(6), 5000, 11);
        thirdMenu = new Sequencer((Layer) section.get(7), 5000, 11);
        TextLabel badge;
        // pendingCase 1 hides badge entry 9 and uses entry 10; any other value hides 10 and uses
        // 9.
        if (pendingCase == 1) {
            ((TextLabel) section.get(9)).setVisible(false);
            badge = (TextLabel) section.get(10);
        } else {
            ((TextLabel) section.get(10)).setVisible(false);
            badge = (TextLabel) section.get(9);
        }
        // The badge goes to layer 13 for phase 5, layer 12 for playing phases, otherwise layer 11;
        // the sequencer started below follows the same choice.
        if (5 == phase) {
            Layer layer = (Layer) section.get(13);
            layer.attach(badge, layer.depth);
        } else if (PlayPhase()) {
            Layer layer = (Layer) section.get(12);
            layer.attach(badge, layer.depth);
        } else {
            Layer layer = (Layer) section.get(11);
            layer.attach(badge, layer.depth);
        }
        // Message text is 251 plus the phase, with exceptions: training phase 0 picks 268 or 269,
        // training phase 1 uses 270 and team phase 1 uses 268 plus the placing.
        int textId = 251 + phase;
        Match match = ((GameView) GameSession.instance.root).gameScreen.match;
        if (phase == 0 && match.isTraining()) {
            textId = GameSession.randomBetween((short) 268, (short) 269);
        } else if (1 == phase) {
            if (match.isTraining()) {
                textId = 270;
            } else if (match.isTeam()) {
                textId = 268 + ((Match) match.players[match.value].match).placing;
            }
        }
        ((TextLabel) section.get(8)).setText((ByteString) section.get(textId));
        if (5 == phase) {
            thirdMenu.start();
        } else if (PlayPhase()) {
            secondMenu.start();
        } else {
            nextMenu.start();
        }
        // Playing phases go over the layer; in mode 2 phase 4 places and launches the stage and
        // starts the first map button, and helpMenu is bound with 0 so its end leads to
        // openResultScreen. Non-playing phases go to the result animation in mode 2 and close
        // directly otherwise.
        if (PlayPhase()) {
            if (mode != 2) {
                showOverLayer();
                return;
            }
            showOverLayer();
            GameView gameView = (GameView) GameSession.instance.root;
            GameSession current = gameView.gameScreen;
            Stage stage = current.stage;
            SerialContainer section2 = gameView.screenStack.getSection(42, true);
            int itemId = -1;
            int duration = -1;
            if (4 == phase) {
                stepIndex = 0;
                active = false;
                stage.place(current.getStart(), current.getCourse());
                stage.launch(current.getStart(), current.getSpeed(), current.getAngle(), GameSession.scaleValue(current.getWeight()));
                gameView.getSecondScreen().startMenuButton((byte) 0);
                itemId = 16;
                duration = 1800;
            } else if (5 == phase) {
                itemId = 17;
                duration = 3000;
            }
            helpMenu = new Sequencer((Layer) section2.get(itemId), duration, 11);
            helpMenu.bind(this, 0);
            helpMenu.start();
            return;
        }
        if (mode != 2) {
            closeScreen();
            return;
        }
        openResultScreen();
    }

    /**
     * Root focus change. The new focus is the target's focus target; both chains are walked to
     * their top and GameSession.notifyFocusChange gets old focus, new focus and depth difference,
     * for example new depth 3 and old depth 5 give -2. The old focus must not be null, which
     * initPrimary ensures by starting with the root.
     */
    public final void moveFocus(Element target) {
        Element next = target.getFocusTarget();
        Element previous = focusItem;
        focusItem = next;
        Element node = next;
        int newDepth = 0;
        do {
            newDepth++;
            node = node.parent;
        } while (node != null);
        int depth = newDepth;
        Element previousNode = previous;
        int oldDepth = 0;
        do {
            oldDepth++;
            previousNode = previousNode.parent;
        } while (previousNode != null);
        GameSession.notifyFocusChange(previous, next, depth - oldDepth);
    }

    /**
     * Returns to phase 7 with alt mode off unless already there and not forced.
     */
    private void resetToMap(boolean force) {
        if (force || phase != 7) {
            isAltMode = false;
            changePhase((byte) 7);
            resume();
        }
    }

    /**
     * Removes the first occurrence of ch from the multi-tap characters and moves every group bound
     * above it down by one. Example: removing '@' at index 1 leaves key 8's range as 1 to 2, just
     * "1", and key 9 starts at 2 on 'a'. A character not present changes nothing.
     */
    public final void removeChar(byte ch) {
        ByteString chars = this.textBuffer;
        int length = GameSession.strlen(chars.bytes);
        int index = 0;
        while (true) {
            if (index >= length) {
                index = -1;
                break;
            }
            if (chars.bytes[index] == ch) {
                break;
            }
            index++;
        }
        int removed = index;
        if (index >= 0) {
            this.textBuffer.remove(index);
            for (int key = 0; key < GameSession.tableSize; key++) {
                if (indexTable[key] > removed) {
                    indexTable[key]--;
                }
            }
        }
    }

    /**
     * Turns a 16.16 point into a screen column and row. Outside phase 9, |x| picks a segment of
     * width 2.0 with five table entries each: the first a row, the next four column stops. The y
     * band picks two neighbouring stops, and both are interpolated across the segment by t and
     * between each other by the band fraction. Phase 9 uses a linear mapping instead.
     */
    public final short[] computeBounds(FixedPoint touch) {
        short[] xy = new short[2];
        short row;
        short column;
        if (getPhase() != 9) {
            short[] pk = new short[2];
            short[] pk2 = new short[2];
            short[] pk3 = new short[2];
            short[] pk4 = new short[2];
            int absX = touch.x;
            if (absX < 0) {
                absX = -absX;
            }
            // Example: x = 5.0 (327680) gives 2.5, truncated to segment 2, base 10; below, t is
            // (5.0 - 4.0) / 2 = 0.5 (32768). Reading base + 9 within 55 entries keeps segments at
            // 9 or lower.
            int segment = (int) (((long) absX << 16) / 131072) >> 16 << 16 >> 16;
            int base = segment * 5;
            int fraction;
            // Bands: y below 0 uses stops 1 and 2 with fraction (14811 + y) / 14811; y above 69075
            // uses stops 3 and 4 with (y - 69075) / 14811; otherwise stops 2 and 3 with y / 69075.
            if (touch.y < 0) {
                GameSession.copyPair(GameSession.pair((short) indexTable[base + 1], (short) indexTable[base]), pk);
                GameSession.copyPair(GameSession.pair((short) indexTable[base + 2], (short) indexTable[base]), pk2);
                GameSession.copyPair(GameSession.pair((short) indexTable[base + 5 + 1], (short) indexTable[base + 5]), pk3);
                GameSession.copyPair(GameSession.pair((short) indexTable[base + 5 + 2], (short) indexTable[base + 5]), pk4);
                fraction = (int) (((long) (14811 + touch.y) << 16) / 14811);
            } else if (touch.y > 69075) {
                GameSession.copyPair(GameSession.pair((short) indexTable[base + 3], (short) indexTable[base]), pk);
                GameSession.copyPair(GameSession.pair((short) indexTable[base + 4], (short) indexTable[base]), pk2);
                GameSession.copyPair(GameSession.pair((short) indexTable[base + 5 + 3], (short) indexTable[base + 5]), pk3);
                GameSession.copyPair(GameSession.pair((short) indexTable[base + 5 + 4], (short) indexTable[base + 5]), pk4);
                fraction = (int) (((long) (touch.y - 69075) << 16) / 14811);
            } else {
                GameSession.copyPair(GameSession.pair((short) indexTable[base + 2], (short) indexTable[base]), pk);
                GameSession.copyPair(GameSession.pair((short) indexTable[base + 3], (short) indexTable[base]), pk2);
                GameSession.copyPair(GameSession.pair((short) indexTable[base + 5 + 2], (short) indexTable[base + 5]), pk3);
                GameSession.copyPair(GameSession.pair((short) indexTable[base + 5 + 3], (short) indexTable[base + 5]), pk4);
                fraction = (int) (((long) touch.y << 16) / 69075);
            }
            int doubled = 2 * segment;
            int absX2 = touch.x;
            if (absX2 < 0) {
                absX2 = -absX2;
            }
            int t = (int) (((long) (absX2 - (doubled << 16)) << 16) / 131072);
            int far = pk2[0] - (t * (pk2[0] - pk4[0]) >> 16);
            // The row is the segment's row interpolated by t plus 97; the column adds the skew of
            // that row and subtracts 96.
            row = (short) (t * (pk3[1] - pk[1]) + (pk[1] + 97 << 16) >> 16);
            int near = pk[0] - (t * (pk[0] - pk3[0]) >> 16);
            column = (short) (fraction * (far - near) + (near + computeOffsetY(row) - 96 << 16) >> 16);
        } else {
            int depth = -touch.x - 1171749;
            column = (short) (40 + ((int) (((long) (touch.y * 195) << 16) / 83886) >> 16));
            row = (short) (247 - ((int) (((long) (depth * 195) << 16) / 83678) >> 16));
        }
        GameSession.copyPair(GameSession.pair(column, row), xy);
        return xy;
    }

    /**
     * Ids 3, 7 and 9 show the input, button or confirm panel and hide the other two; ids 8 and 10,
     * or visible false, hide all three.
     */
    public final void setPanelVisible(int panelId, boolean visible) {
        switch (panelId) {
            case 3:
            case 7:
            case 8:
            case 9:
            case 10:
                {
                    Element input = this.inputPanel;
                    boolean showInput;
                    if (visible && 3 == panelId) {
                        showInput = true;
                    } else {
                        showInput = false;
                    }
                    input.setVisible(showInput);
                    Element buttons = this.buttonPanel;
                    boolean showButtons;
                    if (visible && 7 == panelId) {
                        showButtons = true;
                    } else {
                        showButtons = false;
                    }
                    buttons.setVisible(showButtons);
                    Element confirm = this.confirmPanel;
                    boolean showConfirm;
                    if (visible && 9 == panelId) {
                        showConfirm = true;
                    } else {
                        showConfirm = false;
                    }
                    confirm.setVisible(showConfirm);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Root key routing. The key is translated through cursorPos when its entry is nonzero, so key
     * 20 arrives as 5. A press of an unheld key dispatches -121, then -120 if focus did not move;
     * its release dispatches -122. Released keys that are not held are ignored unless another key
     * is held and repeatKeys is set.
     */
    public final void pressKey(int key, boolean released) {
        int mapped = key;
        if (cursorPos[key] != 0) {
            mapped = cursorPos[key];
        }
        int held = heldKey;
        Element target = focusItem;
        if (released) {
            if (held == key) {
                heldKey = 0;
                target.dispatch(target, -122, mapped);
                return;
            }
            if (held != 0 && repeatKeys) {
                pressKey(held, true);
                return;
            }
        } else if (held != 0) {
            pressKey(held, true);
            if (!repeatKeys) {
                pressKey(key, false);
                return;
            }
        } else {
            heldKey = key;
            cycleTimer = Integer.MAX_VALUE;
            target.dispatch(target, -121, mapped);
            if (focusItem == target) {
                target.dispatch(target, -120, mapped);
            }
        }
    }
}
