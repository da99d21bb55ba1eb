/*
 * Drives one turn as a state machine over a ChoiceNode stack of two player slots, reporting each
 * step to GameFlow through dispatchEvent. loadAssets builds a fresh stack and refreshDisplay picks
 * the opening state; onConfirm steps through states 1 to 4 and then beginDrop spawns the shot.
 * onRelease feeds the result into stack.update, and settle then either advances to the next slot
 * or ends with state 15. packedState holds four byte values. While replaying is set, cachedPacked
 * and savedValue stand in for the live packed value and the current frame. softDrop and writeTo
 * enter replay, and onRelease leaves it.
 */
package unnamed;

public class StageController {

    public ChoiceNode stack;
    /**
     * The constructor sets 17 and loadAssets sets 0. State 15 marks a finished stack, and 16 makes
     * getCurrentValue return fallbackValue.
     */
    public int state;
    /**
     * The state restored by resolveIdle, onTimeout and onRelease; refreshDisplay and softDrop
     * record it.
     */
    public int resumeState;
    public boolean ready;
    public int phase;
    public int mode;
    public int variant;
    // Four byte-sized values packed into one int, read back through getAlpha, getRed, getGreen and the low byte
    public int packedState;
    public int savedValue;
    /**
     * Snapshot of packedState taken in onRelease or read in writeTo; the getters use it while
     * replaying.
     */
    public int cachedPacked;
    public int fallbackValue;
    public boolean cancelled;
    public boolean landed;
    public boolean replaying;
    public boolean inputLocked;
    public boolean firstRun;
    public boolean pendingRelease;
    public boolean bonusTriggered;
    /**
     * Two entries each, filled by loadHeights and loadFlags and handed to LaneScreen.createNode.
     */
    public int[] values = null;
    public int[] levels = null;
    public Board audio;

    public StageController() {
        this.state = 17;
        this.resumeState = 17;
        this.phase = 0;
        this.mode = 0;
        this.variant = 1;
        this.savedValue = 1023;
        this.fallbackValue = 1023;
        this.ready = true;
        this.firstRun = true;
        this.values = new int[2];
        this.levels = new int[2];
        for (int i = 0; i < 2; i++) {
            this.values[i] = 0;
            this.levels[i] = 1;
        }
        // These leave the bytes 128, 255, 128, 128 from high to low.
        setCell(128);
        setRed(255);
        setGreen(128);
        setBlue(128);
        this.audio = new Board();
    }

    // While replaying, the cached packed value is read instead of the live one
    public final int getAlpha() {
        return (this.replaying ? this.cachedPacked : this.packedState) >>> 24 & 255;
    }

    public final void setCell(int alpha) {
        // alpha must be 0..255, because higher bits are not masked off; the same holds for setRed
        // and setGreen.
        this.packedState = (this.packedState & 0xffffff) | alpha << 24;
    }

    public final int getRed() {
        return (this.replaying ? this.cachedPacked : this.packedState) >>> 16 & 255;
    }

    public final void setRed(int red) {
        this.packedState = (this.packedState & 0xff00ffff) | red << 16;
    }

    public final int getGreen() {
        return (this.replaying ? this.cachedPacked : this.packedState) >>> 8 & 255;
    }

    public final void setGreen(int green) {
        this.packedState = (this.packedState & 0xffff00ff) | green << 8;
    }

    public final void setBlue(int blue) {
        this.packedState = (this.packedState & 0xffffff00) | blue;
    }

    // Maps the low byte (0..255) onto the fixed-point range -65536..65536
    public final int getBalance() {
        // Low byte 128 gives (128 << 16) * 2 / 255 = 65793, minus 65536 is 257. Byte 0 gives
        // -65536 and byte 255 gives 65536.
        return (((this.replaying ? this.cachedPacked : this.packedState) & 255) << 16) * 2 / 255 - 65536;
    }

    public final void loadConfig() {
        this.phase = ((GameFlow) LaneScreen.context.resources).options.hp;
        // Phase 0 takes mode from maxMp and any other phase takes it from xp. loadHeights and
        // loadFlags depend on both.
        this.mode = this.phase == 0 ? ((GameFlow) LaneScreen.context.resources).options.maxMp : ((GameFlow) LaneScreen.context.resources).options.xp;
        loadHeights();
        loadFlags();
        // Needs values filled first. Variant is 1 only when phase is not 1 and values[1] is 4;
        // every other case is 2.
        if (1 != this.phase && 4 == this.values[1]) {
            this.variant = 1;
        } else {
            this.variant = 2;
        }
    }

    public final void loadHeights() {
        Character cfg = ((GameFlow) LaneScreen.context.resources).options;
        if (1 == this.phase) {
            for (int i = 0; i < 2; i++) {
                this.values[i] = cfg.atkBase[i];
            }
        } else {
            this.values[0] = cfg.level;
            if (1 == this.mode) {
                this.values[1] = cfg.speed;
            } else if (2 == this.mode) {
                this.values[1] = cfg.agility;
            }
            // Mode 3 leaves values[1] as it was.
            if (this.mode == 0) {
                this.values[1] = cfg.maxHp;
            }
            // A value of 5 is replaced by LaneScreen.randomExcluding called with 0, 3 and
            // values[0].
            if (5 == this.values[1]) {
                this.values[1] = LaneScreen.randomExcluding((short) 0, (short) 3, (short) this.values[0]);
            }
        }
    }

    public final void loadFlags() {
        Character cfg = ((GameFlow) LaneScreen.context.resources).options;
        if (1 == this.phase) {
            for (int i = 0; i < 2; i++) {
                this.levels[i] = cfg.atkScale[i];
            }
        } else {
            // In this branch levels[1] keeps its earlier value.
            this.levels[0] = cfg.dead ? 0 : 1;
        }
    }

    /**
     * Priority runs state 16 first, then replay, then the current branch's frame.
     */
    public final short getCurrentValue() {
        if (16 == this.state) {
            return (short) this.fallbackValue;
        }
        if (this.replaying) {
            return (short) this.savedValue;
        }
        return this.stack.branches[this.stack.current].frame;
    }

    /**
     * True when the stack is not in practice mode and the current slot is still ready.
     */
    private boolean canHold() {
        PlayerSlot root = this.stack.branches[this.stack.current];
        return !this.stack.isPractice() && root.ready;
    }

    public final PlayerSlot slotIndex(int index) {
        return this.stack.branches[index];
    }

    /**
     * Releases any old stack before building a new one. The audio reset reads alpha before
     * packedState is reset.
     */
    public final void loadAssets() {
        if (this.stack != null) {
            this.stack.releaseBranches();
            this.stack = null;
        }
        this.ready = true;
        this.firstRun = true;
        this.cancelled = false;
        this.bonusTriggered = false;
        ((GameFlow) LaneScreen.context.resources).playerState.newAchievements[0] = false;
        ((GameFlow) LaneScreen.context.resources).playerState.newAchievements[1] = false;
        ((GameFlow) LaneScreen.context.resources).playerState.statsRecord.tick = ((GameFlow) LaneScreen.context.resources).playerState.statsRecord.score;
        this.audio.reset(LaneScreen.toFixed(getAlpha()), (short) 0);
        this.savedValue = 1023;

        this.cachedPacked = 0;
        this.replaying = false;
        this.stack = LaneScreen.createNode(this.mode, this.phase, this.variant, this.values, this.levels);
        this.state = 0;
        // -2130739072 is 0x80FF8080, the same four bytes the constructor sets.
        this.packedState = -2130739072;

        this.stack.advance();
        // replaying was just set false, so this setCell(128) always runs here.
        if (!this.replaying) {
            setCell(128);
        }
        refreshDisplay();
    }

    /**
     * The checks run in sequence, so one call can trigger two handlers. For example, onBump may
     * set state 10, and setCancelled(false) then runs in the same call.
     */
    public final void advanceTurn() {
        if (12 == this.state) {
            onTimeout();
        }
        if (8 == this.state) {
            onBump();
        }
        if (10 == this.state) {
            setCancelled(false);
        }
        if (5 == this.state || 13 == this.state || 14 == this.state) {
            settle();
        }
    }

    /**
     * State 6 casts the current slot to Cell, so that slot must be a Cell. It recomputes
     * packedState from worldData, then either drops at once if cancelled or dispatches event 20.
     * Any other state resets audio and dispatches event 4 for state 1 or event 2 otherwise.
     */
    private void advanceStep() {
        if (6 == this.state) {
            Cell cell = (Cell) this.stack.branches[this.stack.current];
            this.packedState = ((GameFlow) LaneScreen.context.resources).worldData.computeColor(getCurrentValue(), cell.level2, cell.level);
            if (this.cancelled) {
                finishTurn();
                return;
            }
            ((GameFlow) LaneScreen.context.resources).dispatchEvent(20, 0);
            return;
        }
        this.audio.reset(LaneScreen.toFixed(getAlpha()), getCurrentValue());
        if (1 == this.state) {
            ((GameFlow) LaneScreen.context.resources).dispatchEvent(4, 0);
        } else {
            ((GameFlow) LaneScreen.context.resources).dispatchEvent(2, 0);
        }
    }

    private void refreshDisplay() {
        this.audio.reset(LaneScreen.toFixed(getAlpha()), getCurrentValue());
        ((GameFlow) LaneScreen.context.resources).dispatchEvent(1, this.stack.branches[this.stack.current].frame);
        // During replay, and after state 15, only the audio reset and event 1 happen.
        if (!this.replaying && 15 != this.state) {
            if (1 == this.stack.branches[this.stack.current].seat) {
                this.state = 6;
            } else if (this.state < 1 || this.state > 4) {
                this.state = 1;
            }
            this.resumeState = this.state;
            if (canHold() && !this.cancelled) {
                // The bonus branch to state 8 fires at most once per loadAssets, because
                // bonusTriggered stays set.
                if (this.stack.level == 0 && 1 < this.stack.count
                        && this.stack.branches[0].renderer.flagged
                        && (!this.bonusTriggered && (this.stack.isTimed() || this.stack.isTarget()))) {
                    this.bonusTriggered = true;
                    this.state = 8;
                    ((GameFlow) LaneScreen.context.resources).dispatchEvent(21, 1);
                } else {
                    this.state = 11;
                    ((GameFlow) LaneScreen.context.resources).dispatchEvent(15, 0);
                }
            } else if (this.stack.level == 1 && this.stack.active) {
                this.state = 9;
                ((GameFlow) LaneScreen.context.resources).dispatchEvent(21, 0);
            } else {
                resolveIdle();
            }
        }
    }

    /**
     * Clearing ready makes canHold false on later passes. The first slot outside seat 1 shows
     * state 12 once, guarded by firstRun.
     */
    public final void resolveIdle() {
        this.state = this.resumeState;
        if (canHold()) {
            this.stack.branches[this.stack.current].ready = false;
            if (this.firstRun && 1 != this.stack.branches[this.stack.current].seat) {
                this.firstRun = false;
                this.state = 12;
                advanceStep();
                return;
            }
            if (this.stack.level == 1 && this.stack.active) {
                this.state = 9;
            }
        }
        advanceStep();
    }

    public final void onTimeout() {
        this.state = this.resumeState;
        if (this.stack.level == 1) {
            this.state = 9;
        }
        advanceStep();
    }

    /**
     * When the slot can still hold and the call is not cancelling, it returns to state 11 without
     * advancing the stack.
     */
    public final void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        if (canHold() && !cancelled) {
            this.state = 11;
            ((GameFlow) LaneScreen.context.resources).dispatchEvent(15, 0);
            return;
        }
        if (cancelled) {
            ((GameFlow) LaneScreen.context.resources).dispatchEvent(21, 3);
        }
        this.stack.advance();
        if (!this.replaying) {
            setCell(128);
        }
        refreshDisplay();
    }

    /**
     * Setting 14 first matters: softDrop saves it as resumeState, and onRelease later sees 14 and
     * calls settle.
     */
    public final void requestLock() {
        this.state = 14;
        if (this.landed) {
            softDrop();
        } else {
            settle();
        }
    }

    /**
     * A locked stack ends in state 15 and marks the save store dirty for standard games. A flagged
     * renderer enters the bonus state 8 unless the stack is classic and not at level 1. Otherwise
     * the stack advances to the next slot.
     */
    private void settle() {
        if (this.stack.locked) {
            this.state = 15;
            SaveManager store = ((GameFlow) LaneScreen.context.resources).saveStore;
            if (LaneScreen.isStandardGame()) {
                store.dirty = true;
            }
            ((GameFlow) LaneScreen.context.resources).dispatchEvent(3, 0);
        } else if (this.stack.branches[this.stack.current].renderer.flagged && (!this.stack.isClassic() || this.stack.level == 1)) {
            this.bonusTriggered = true;
            this.state = 8;
            ((GameFlow) LaneScreen.context.resources).dispatchEvent(21, 1);
        } else {
            this.stack.advance();
            if (!this.replaying) {
                setCell(128);
            }
            refreshDisplay();
        }
    }

    /**
     * Read order: state byte, packedState int, then mode, phase and variant bytes in createNode's
     * parameter order. Two slots follow, each a type byte and its state, where type 1 builds a
     * Cell. Then current, locked and active.
     */
    public final void readFrom(RecordBuffer rec) {
        this.state = rec.readByte();
        this.packedState = rec.readInt();
        if (this.stack != null) {
            this.stack.releaseBranches();
            this.stack = null;
        }
        ChoiceNode node = LaneScreen.createNode(rec.readByte(), rec.readByte(), rec.readByte(), null, null);
        node.releaseBranches();
        for (int j = 0; j < 2; j++) {
            PlayerSlot slot;
            int frames = node.mode;
            byte typeId = rec.readByte();
            if (1 == typeId) {
                slot = new Cell();
            } else {
                slot = new PlayerSlot(typeId);
            }
            slot.readState(rec, frames);
            node.branches[j] = slot;
        }
        node.current = rec.readByte();
        node.locked = 0 != rec.readByte();
        node.active = 0 != rec.readByte();
        this.stack = node;
        this.landed = false;
        this.replaying = false;
        refreshDisplay();
    }

    /**
     * Reads cachedPacked and savedValue from rec and installs a PairedView stack in state 15 with
     * replaying set, so refreshDisplay only resets audio and dispatches event 1.
     */
    public final void writeTo(RecordBuffer rec) {
        this.cachedPacked = rec.readInt();
        this.savedValue = rec.readShort();
        if (this.stack != null) {
            this.stack.releaseBranches();
            this.stack = null;
        }
        this.stack = new PairedView();
        this.state = 15;
        this.landed = false;
        this.replaying = true;
        refreshDisplay();
    }

    /**
     * Replays the last shot: with replaying set, the getters read cachedPacked and getCurrentValue
     * reads savedValue.
     */
    public final void softDrop() {
        this.landed = false;
        this.replaying = true;
        this.resumeState = this.state;
        beginDrop();
    }

    /**
     * During replay, pendingRelease ends the replay and restores the saved state; otherwise
     * beginDrop runs again and clears pendingRelease.
     */
    public final void onRelease() {
        if (this.replaying) {
            if (this.pendingRelease) {
                this.replaying = false;
                this.state = this.resumeState;
                if (14 == this.state) {
                    settle();
                } else {
                    this.audio.reset(LaneScreen.toFixed(getAlpha()), getCurrentValue());
                    ((GameFlow) LaneScreen.context.resources).dispatchEvent(1, getCurrentValue());
                    ((GameFlow) LaneScreen.context.resources).dispatchEvent(2, 0);
                }
            } else {
                beginDrop();
            }
            return;
        }
        PlayerSlot root = this.stack.branches[this.stack.current];
        short winnerMask = this.audio.collisionMask();
        // A red byte of 240 or more is treated as forfeit.
        boolean forfeit = getRed() >= 240;
        boolean drop = this.audio.airborne;
        CheatCodes codes = ((GameFlow) LaneScreen.context.resources).cheatCodes;
        // Cheat flag 0 forces mask 1023 with no forfeit or drop, and clears itself so it affects a
        // single release.
        if (codes.flags[0]) {
            winnerMask = 1023;
            forfeit = false;
            drop = false;
            codes.flags[0] = false;
        }
        this.stack.update(root, winnerMask, drop, forfeit);
        if (!this.replaying && 1 != root.seat) {
            this.cachedPacked = this.packedState;
            // Forfeit stores 1023; otherwise the stored value is the current slot's frame after
            // stack.update.
            this.savedValue = forfeit ? 1023 : this.stack.branches[this.stack.current].frame;
            PlayerBase renderer = root.renderer;
            RingBuffer mixer = ((GameFlow) LaneScreen.context.resources).dataLoader;
            // Moods 3 and 4 map to mixer state 0, moods 5 to 9 map to 1, and any other mood,
            // including 0, maps to 2.
            switch (renderer.mood) {
                case 3:
                case 4:
                    mixer.state = 0;
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    mixer.state = 1;
                    break;
                default:
                    mixer.state = 2;
                    break;
            }
            mixer.defaultState = mixer.state;
        }
        // landed needs countPins to give 10, no forfeit, no drop, a slot not in seat 1 and mode
        // other than 3. requestLock reads it to choose softDrop.
        this.landed = !forfeit && !drop && 1 != root.seat && 3 != this.mode && 10 == LaneScreen.countPins(winnerMask);
        PlayerBase pb = this.stack.branches[this.stack.current].renderer;
        // State 13 with event 17 needs a nonzero mood and a stack that is unlocked or landed,
        // unless the current slot is seat 1 and cancelled; every other case settles at once.
        if ((1 != this.stack.branches[this.stack.current].seat || !this.cancelled) && 0 != pb.mood && (!this.stack.locked || this.landed)) {
            this.state = 13;
            ((GameFlow) LaneScreen.context.resources).dispatchEvent(17, 0);
        } else {
            settle();
        }
    }

    /**
     * Mirrors the bonus check in refreshDisplay, but moves to state 10 and dispatches (21, 2).
     */
    public final void onBump() {
        if (this.stack.level == 0 && 1 < this.stack.count && this.stack.branches[0].renderer.flagged) {
            this.state = 10;
            ((GameFlow) LaneScreen.context.resources).dispatchEvent(21, 2);
        } else {
            this.stack.advance();
            if (!this.replaying) {
                setCell(128);
            }
            refreshDisplay();
        }
    }

    public final void finishTurn() {
        beginDrop();
    }

    /**
     * Resets audio to the current value, then spawns the shot from fixed-point alpha, red and
     * green plus the balance. It enters state 5 with event 12, unless state is already 5 on a slot
     * outside seat 1, where only a replay dispatches event 27.
     */
    private void beginDrop() {
        this.pendingRelease = false;
        this.audio.reset(LaneScreen.toFixed(getAlpha()), getCurrentValue());
        this.audio.spawnShot(LaneScreen.toFixed(getAlpha()), LaneScreen.toFixed(getRed()), LaneScreen.toFixed(getGreen()), getBalance());
        if (5 != this.state || 1 == this.stack.branches[this.stack.current].seat) {
            this.state = 5;
            ((GameFlow) LaneScreen.context.resources).dispatchEvent(12, 0);
        } else if (5 == this.state && this.replaying) {
            ((GameFlow) LaneScreen.context.resources).dispatchEvent(27, 0);
        }
    }

    /**
     * The switch reads the state after the step. For example, state 1 becomes 2 and dispatches (5,
     * 0). States past 4 reach the default case, which dispatches event 9 only when red is below
     * 240.
     */
    public final void onConfirm() {
        if (2 == this.state && getRed() >= 240) {
            setGreen(getAlpha());
            // Blue 128 makes getBalance return 257, as in the worked example.
            setBlue(128);
            ((GameFlow) LaneScreen.context.resources).dispatchEvent(6, 2);
            ((GameFlow) LaneScreen.context.resources).dispatchEvent(9, 0);
            onRelease();
        } else if (4 == this.state) {
            beginDrop();
        } else {
            this.state++;
        }

        switch (this.state) {
            case 1:
                ((GameFlow) LaneScreen.context.resources).dispatchEvent(4, 0);
                break;
            case 2:
                ((GameFlow) LaneScreen.context.resources).dispatchEvent(5, 0);
                break;
            case 3:
                ((GameFlow) LaneScreen.context.resources).dispatchEvent(6, 0);
                break;
            case 4:
                ((GameFlow) LaneScreen.context.resources).dispatchEvent(7, 0);
                break;
            default:
                if (getRed() < 240) {
                    ((GameFlow) LaneScreen.context.resources).dispatchEvent(9, 0);
                }
                break;
        }
    }
}
