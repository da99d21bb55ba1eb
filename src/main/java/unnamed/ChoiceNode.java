/*
 * Runs one round for up to two player slots: the constructor builds the slots from the stored
 * options or from the pairs passed in. update renders a slot and feeds its player's numbers into
 * the shared ScoreTracker, and advance passes the turn. current indexes the slot whose turn it is.
 * locked turns true once the players of the first count slots are all flagged, and then a round
 * whose level is not 1 records its result. The predicates and computeValue return false and 0 at
 * this level.
 */
package unnamed;

public class ChoiceNode
{
	/**
	 * Index into branches of the slot whose turn it is; advance keeps it below count.
	 */
	public int current;

	public int mode;

	public int level;

	/**
	 * Number of leading branches in play; branches holds two, so it must not exceed 2.
	 */
	public int count;

	public boolean locked;

	/**
	 * Set by advance when the turn actually moved to another slot.
	 */
	public boolean changed;

	public boolean active;

	public PlayerSlot[] branches = new PlayerSlot[2];

	// One predicate per mode, each overridden by the mode's node: 0 LimitedRule, 1 EntityChooser
	// (Bonus sheet), 2 Ability (TurnTracker sheet), 3 ToggleCell (practice), 4 PairedView (replay).
	public boolean isClassic()
	{
		return false;
	}

	public boolean isTimed()
	{
		return false;
	}

	public boolean isTarget()
	{
		return false;
	}

	public boolean isPractice()
	{
		return false;
	}

	public boolean isTutorial()
	{
		return false;
	}

	public ChoiceNode(int type, int level, int count, int[] path1, int[] path2, int[] path3)
	{
		active = true;
		mode = type;

		this.level = level;
		this.count = count;

		releaseBranches();

		Character opts = ((GameFlow)LaneScreen.context.resources).options;
		int defaultPath = opts.level;
		int defaultPath1 = 0;
		if (opts.level == 0) {
			defaultPath1 = 2;
		}
		
		// path1 supplies {length, type} for the first pair; without it, length comes from the
		// options level, and type is 2 only when that level is 0.
		int path2Len = path1 != null ? path1[0] : defaultPath;
		int path2Type = path1 != null ? path1[1] : defaultPath1;

		// cand1Len defaults to 1 when options are not visible, else 0; path3 overrides both it and
		// cand1Type.
		int cand1Len = 0;
		Character opts2 = ((GameFlow)LaneScreen.context.resources).options;
		if (!opts2.visible) {
			cand1Len = 1;
		}

		int cand1Type = 2;

		if (path3 != null) {
			cand1Len = path3[0];
			cand1Type = path3[1];
		}

		// At level 0 the second branch is a Cell built from path2Type; otherwise it is a
		// PlayerSlot with seat argument 1 that takes path2Type and cand1Type.
		if (this.level == 0) {
			PlayerSlot b0 = new PlayerSlot(0, 0, path2Len, cand1Len, mode);
			branches[0] = b0;
			
			Cell b1 = new Cell(1, path2Type, mode);
			branches[1] = b1;				
		}
		else {
			PlayerSlot b01 = new PlayerSlot(0, 0, path2Len, cand1Len, mode);
			branches[0] = b01;

			PlayerSlot b11 = new PlayerSlot(1, 0, path2Type, cand1Type, mode);
			branches[1] = b11;
		}
	}

	public void update(PlayerSlot slot, short alt, boolean dir, boolean path)
	{
		slot.render(alt, dir, path);

		PlayerBase player = slot.renderer;
		GameFlow f = (GameFlow)LaneScreen.context.resources;
		ScoreTracker sr = f.playerState;

		// Statistics are gathered only when level is not 1, and only for slots whose seat is not
		// 1.
		boolean mode = level == 1;

		if (!mode) {
			boolean human = 1 != slot.seat;

			if (human) {
				int m = this.mode;
				int c = player.counter;
				int cols = player.cursorRow;

				// Modes 0 and 2 raise focusIndex (and, for mode 2, bonusCount) to the highest
				// counter seen; a counter of 5 or more sets achievement 0 once and marks it new.
				if (m == 0 || m == 2) {
					if (m == 2) {
						if (sr.bonusCount < c) {
							sr.bonusCount = c;
						}
					}

					if (sr.focusIndex < c) {
						sr.focusIndex = c;
					}

					if (c >= 5) {
						if (!sr.achievedFlags[0]) {
							sr.achievedFlags[0] = true;
							sr.newAchievements[0] = true;
						}
					}
				}

				if (m == 2) {
					if (cols > sr.bestCombo) {
						sr.bestCombo = cols;
					}
				}

				// runScore grows on every update that sees mood 9, while achievement 1 is flagged
				// only the first time.
				if (player.mood == 9) {
					sr.runScore++;
					if (!sr.achievedFlags[1]) {
						sr.achievedFlags[1] = true;
						sr.newAchievements[1] = true;
					}
				}

				sr.statsRecord.onTick(player);
			}
		}

		// Once a player is flagged, the slot's flags keep their last value.
		if (!player.flagged) {
			short hit = computeValue(player, alt, path);
			slot.flags = hit;
		}

		locked = allTerminal();

		if (locked) {
			boolean multi = level == 1;

			if (!multi) {
				PlayerSlot first = branches[0];
				boolean right = false;

				// right is true only with two branches when the first has strictly more
				// totalPoints, e.g. 120 against 100; a tie gives false.
				if (2 == count) {
					PlayerBase lp = branches[1].renderer;

					if (first.renderer.totalPoints > lp.totalPoints) {
						right = true;
					}
				}

				sr.recordEntry(this.mode, first.renderer, right);
			}
		}
	}

	public short computeValue(PlayerBase player, short alt, boolean dir)
	{
		return 0;
	}

	public final boolean allTerminal()
	{
		// Only the first count branches are checked, so a count of 0 gives true.
		for (int i = 0; i < count; i++) {
			PlayerBase p = branches[i].renderer;
			if (!p.flagged) {
				return false;
			}
		}

		return true;
	}

	public final void advance()
	{
		boolean wrapped = false;

		// needsSwitch is true only if some branch is unflagged, so this loop ends; if the current
		// branch is the only unflagged one, it wraps back to it and changed stays false.
		if (needsSwitch()) {
			int prev = current;

			do {
				current = (short)((current + 1) % count);
			} while (branches[current].renderer.flagged);

			if (prev != current) {
				wrapped = true;
			}
		}

		changed = wrapped;

		PlayerSlot b0 = branches[current];
		// The current slot copies its pending flags into frame even when the turn did not move.
		b0.frame = b0.flags;
	}

	public final PlayerSlot getBranch()
	{
		// Returns branches[1] when current is 0, otherwise branches[0].
		PlayerSlot r = branches[(current == 0) ? 1 : 0];
		return r;
	}

	public final void releaseBranches()
	{
		for (int i = 0; i < 2; i++) {
			if (branches[i] != null) {
				branches[i].clear();
				branches[i] = null;
			}
		}
	}

	public boolean needsSwitch()
	{
		if (this.count > 1) {

			if (!allTerminal()) {
				PlayerSlot b0 = branches[current];
				PlayerBase p0 = b0.renderer;

				// The turn moves on when the current player is flagged, or has a positive
				// cursorRow while cursorCol is 0.
				if (p0.flagged || (p0.cursorRow > 0 && p0.cursorCol == 0)) {
					return true;
				}
			}

		}

		return false;
	}
}
