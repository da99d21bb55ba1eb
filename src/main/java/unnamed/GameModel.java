/*
 * Base for a game object that adds itself to a shared panel, routes key events to handleKey, turns
 * step-finished events into game-wide events, and switches between modes 8 and 9 as the z of its
 * ballPanel start position crosses a fixed threshold. currentMode reads pendingAltMode while
 * pendingMode is set, else mode, and checkMode writes to whichever one is being read. The steps
 * slots must be filled before reset, renderLayer or event 14 touch them.
 */
package unnamed;

public abstract class GameModel extends Group {
	public Pointer ballPanel;
	public Transformable[] sprites = new Transformable[10];
	public boolean pendingMode;
	public boolean constrained;
	public byte mode;
	public byte pendingAltMode;
	public StepGroup[] steps = new StepGroup[2];
	public StepGroup naturalStep;
	public Vec3 positionVec;
	public Vec3 endVec;

	public void start() {
		((GameFlow) LaneScreen.context.resources).panels[2].addChild(this);
	}

	public final boolean handleEvent(Widget widget, int event, int arg) {
		// super runs first, but its result is kept only for events not listed below.
		boolean handled = super.handleEvent(widget, event, arg);
		switch (event) {
			case -120: {
				handled = false;
				break;
			}

			case 1: {
				handled = this.handleKey((short) arg);
				break;
			}

			// Event 14 clears the step that finished and forwards a game event; it reports handled
			// for any arg, even one outside 0 to 2.
			case 14:
				if (arg == 0) {
					this.steps[arg].target = null;
					this.steps[arg].index = -1;
					((GameFlow) LaneScreen.context.resources).dispatchEvent(11, 0);
				} else if (arg == 1) {
					this.steps[arg].target = null;
					this.steps[arg].index = -1;
					((GameFlow) LaneScreen.context.resources).dispatchEvent(16, 0);
				} else if (arg == 2) {
					this.naturalStep.target = null;
					this.naturalStep.index = -1;
					((GameFlow) LaneScreen.context.resources).dispatchEvent(25, 0);
				}

				handled = true;
				break;

			case -121: {
				handled = false;
				break;
			}

			case -122: {
				handled = false;
				break;
			}
		}

		return handled;
	}

	public void onSizeChanged(int i, int i1) {
		this.checkMode();
	}

	public final void reset() {
		for (int i = 0; i < 2; ++i) {
			this.steps[i].target = null;
			this.steps[i].index = -1;
			this.steps[i].begin(-1);
		}

	}

	public void onModeChanged() {
	}

	public abstract boolean handleKey(short key);
	
	public final void updateSprites(int i) {
		BeatTracker board = ((GameFlow) LaneScreen.context.resources).gameSettings.audio.stats;

		// Only beats after lastBeat and up to beatIndex are applied; positionVec and endVec are
		// reused as scratch, and every sprites slot must be filled.
		if (i > board.lastBeat && i <= board.beatIndex) {
			Vec3 a = this.positionVec;
			Vec3 b = this.endVec;
			board.fetchPoint((byte) 0, i, a, b);
			ballPanel.handleInput(a);
			ballPanel.endPos.copyFrom(b);

			for (int k = 0; k < 10; ++k) {
				board.fetchPoint((byte) (k + 1), i, a, b);
				Transformable panel = this.sprites[k];
				panel.transformPoint(a);
				panel.inverseTransformPoint(b);
			}
		}

	}

	public final byte currentMode() {
		return this.pendingMode ? this.pendingAltMode : this.mode;
	}

	public final void checkMode() {
		byte current = this.currentMode();
		// Constrained objects never switch, and modes other than 8 and 9 are left alone.
		if (8 == current && !this.constrained && ballPanel.startPos.z < -1114112) {
			if (this.pendingMode) {
				this.pendingAltMode = 9;
			} else {
				this.mode = 9;
			}

			this.onModeChanged();
		} else if (9 == current && !this.constrained && ballPanel.startPos.z >= -1114112) {
			if (this.pendingMode) {
				this.pendingAltMode = 8;
			} else {
				this.mode = 8;
			}

			this.onModeChanged();
		}

	}

	public void setAim(int value, boolean force) {
		// Without force, nothing happens once already in mode 7. The cast requires this object to
		// be a Level.
		if (force || this.mode != 7) {
			this.pendingMode = false;
			((Level) this).setState((byte) 7, false);
			this.checkMode();
		}
	}

	public void setState(byte mode, boolean constrained) {
		this.constrained = constrained;
		this.mode = mode;
	}

	public final void renderLayer(byte layer) {
		this.steps[layer].setLink(this, layer);
		this.steps[layer].clearMarks();
		this.steps[layer].complete();
	}

	public GameModel() {
		this.mode = 7;
		this.pendingAltMode = 8;
		this.positionVec = new Vec3();
		this.endVec = new Vec3();
	}
}
