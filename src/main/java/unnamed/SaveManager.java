/*
 * Persists game state in three records. Each is named by LaneScreen.saveFileName from a kind and
 * that kind's slot in recordIds, and a RecordBuffer opens it with flag 1 and a size for writing or
 * flag 0 for reading. saveGame, saveSettings and saveBlock serialize the GameFlow held in
 * LaneScreen.context.resources, and saveOrRestore reads back one seven-byte entry of the block
 * record. checkRecords flags missing records and checks the game header, then resets either
 * everything or only the in-memory state. resetState restores defaults, rewrites the flagged
 * records in the order settings, block, game, and clears every flag.
 */
package unnamed;

/**
 * Handles three records by saveFileName kind: 0 game, 1 settings, 2 block data. recordIds picks
 * the slot for each record, and dirtyFlags[slot][kind] marks records to rewrite; there is one
 * slot.
 */
public class SaveManager {

	public byte[] recordIds = new byte[3];
	public boolean[][] dirtyFlags = new boolean[1][3];
	/**
	 * Set by ScoreTracker.recordEntry when a new best is recorded in a standard game; cleared only
	 * at the end of a non-tutorial saveGame.
	 */
	public boolean dirty;
	public boolean saving;


	public SaveManager() {
		for (int i = 0; i < this.dirtyFlags.length; ++i) {
			for (int j = 0; j < this.dirtyFlags[i].length; ++j) {
				this.dirtyFlags[i][j] = false;
			}
		}
	}

	/**
	 * True only while gameSettings.stack is active and the game is standard; resetState clears
	 * stack.active, so this is false right after a reset.
	 */
	public static boolean canSave() {
		if (((GameFlow)LaneScreen.context.resources).gameSettings.stack.active && LaneScreen.isStandardGame()) {
			return true;
		} else {
			return false;
		}
	}

	public final void saveGame() {
		final GameFlow self = (GameFlow) LaneScreen.context.resources;
		final StageController mPieceSet = self.gameSettings;
		// In a tutorial nothing is written and dirty keeps its value.
		if (!mPieceSet.stack.isTutorial()) {
			mPieceSet.advanceTurn();
			// checkRecords compares the six-byte header written next when it loads the record.
			// Changing the header makes every existing game record count as invalid, which
			// triggers markAllDirty.
			final RecordBuffer openStream = new RecordBuffer(LaneScreen.saveFileName(0, this.recordIds[0]), (byte) 1, 693);
			openStream.writeShort((short) 78);
			openStream.writeInt(983029);
			// Single-byte fields go through scratch[0], so only the low eight bits of each int are
			// stored; booleans are stored as 1 or 0.
			openStream.scratch[0] = (byte) mPieceSet.state;
			openStream.write(openStream.scratch, 1);
			openStream.writeInt(mPieceSet.packedState);
			final ChoiceNode stack = mPieceSet.stack;
			openStream.scratch[0] = (byte) stack.mode;
			openStream.write(openStream.scratch, 1);
			openStream.scratch[0] = (byte) stack.level;
			openStream.write(openStream.scratch, 1);
			openStream.scratch[0] = (byte) stack.count;
			openStream.write(openStream.scratch, 1);
			// Two player slots are written in order. Each gets three bytes, the renderer's own
			// data, two shorts and a score byte.
			for (int i = 0; i < 2; ++i) {
				final PlayerSlot playerSlot = stack.branches[i];
				openStream.scratch[0] = (byte) playerSlot.seat;
				openStream.write(openStream.scratch, 1);
				openStream.scratch[0] = (byte) playerSlot.playerId;
				openStream.write(openStream.scratch, 1);
				openStream.scratch[0] = (byte) playerSlot.level;
				openStream.write(openStream.scratch, 1);
				playerSlot.renderer.writeTo(openStream);
				openStream.writeShort(playerSlot.frame);
				openStream.writeShort(playerSlot.flags);
				openStream.scratch[0] = (byte) playerSlot.score;
				openStream.write(openStream.scratch, 1);
			}
			openStream.scratch[0] = (byte) stack.current;
			openStream.write(openStream.scratch, 1);
			int lockedFlag;
			if (stack.locked) {
				lockedFlag = 1;
			} else {
				lockedFlag = 0;
			}
			openStream.scratch[0] = (byte) lockedFlag;
			openStream.write(openStream.scratch, 1);
			int activeFlag;
			if (stack.active) {
				activeFlag = 1;
			} else {
				activeFlag = 0;
			}
			openStream.scratch[0] = (byte) activeFlag;
			openStream.write(openStream.scratch, 1);
			final ScoreTracker tracker = self.playerState;
			// For each category 0 to 2: best total, number of scores and running sum, followed by
			// the 15 recent scores, five per category.
			for (int j = 0; j < 3; ++j) {
				openStream.writeInt(tracker.countByCategory[j]);
				openStream.writeInt(tracker.scoreCountByCategory[j]);
				openStream.writeInt(tracker.totalByCategory[j]);
			}
			for (int k = 0; k < 15; ++k) {
				openStream.writeInt(tracker.recentScores[k]);
			}
			openStream.scratch[0] = (byte) tracker.currentCategory;
			openStream.write(openStream.scratch, 1);
			// Nine bucket flags, three per category, then the five achievement flags.
			for (int l = 0; l < 9; ++l) {
				int bucketFlag;
				if (tracker.bucketFlags[l]) {
					bucketFlag = 1;
				} else {
					bucketFlag = 0;
				}
				openStream.scratch[0] = (byte) bucketFlag;
				openStream.write(openStream.scratch, 1);
			}
			for (int idx = 0; idx < 5; ++idx) {
				int achievedFlag;
				if (tracker.achievedFlags[idx]) {
					achievedFlag = 1;
				} else {
					achievedFlag = 0;
				}
				openStream.scratch[0] = (byte) achievedFlag;
				openStream.write(openStream.scratch, 1);
			}
			openStream.writeInt(tracker.perfectRuns);
			openStream.writeInt(tracker.perfectCount);
			openStream.writeShort((short) tracker.focusIndex);
			openStream.writeInt(tracker.clearCount);
			openStream.writeInt(tracker.specialCount);
			openStream.writeShort((short) tracker.bonusCount);
			openStream.writeShort((short) tracker.bestCombo);
			openStream.writeShort((short) tracker.maxLevel);
			openStream.writeShort((short) tracker.runScore);
			int firstNewFlag;
			// Only the first two of the five new-achievement flags are stored.
			if (tracker.newAchievements[0]) {
				firstNewFlag = 1;
			} else {
				firstNewFlag = 0;
			}
			openStream.scratch[0] = (byte) firstNewFlag;
			openStream.write(openStream.scratch, 1);
			int secondNewFlag;
			if (tracker.newAchievements[1]) {
				secondNewFlag = 1;
			} else {
				secondNewFlag = 0;
			}
			openStream.scratch[0] = (byte) secondNewFlag;
			openStream.write(openStream.scratch, 1);
			// The three best-score records and statsRecord follow; their order is part of the
			// record layout.
			tracker.scoreRecord.writeTo(openStream);
			tracker.timeRecord.writeTo(openStream);
			tracker.comboRecord.writeTo(openStream);
			final AlertController me = tracker.statsRecord;

			openStream.writeShort((short) me.score);
			openStream.writeShort((short) me.tick);
			int firstRunFlag;
			if (me.firstRun) {
				firstRunFlag = 1;
			} else {
				firstRunFlag = 0;
			}
			openStream.scratch[0] = (byte) firstRunFlag;
			openStream.write(openStream.scratch, 1);
			int loadedFlag;
			if (me.loaded) {
				loadedFlag = 1;
			} else {
				loadedFlag = 0;
			}
			openStream.scratch[0] = (byte) loadedFlag;
			openStream.write(openStream.scratch, 1);
			int flaggedFlag;
			if (me.flagged) {
				flaggedFlag = 1;
			} else {
				flaggedFlag = 0;
			}
			openStream.scratch[0] = (byte) flaggedFlag;
			openStream.write(openStream.scratch, 1);
			// A new DateStamp is written with fields 1 and 2 as one byte each and field 0 as a
			// short.
			final DateStamp dateStamp = new DateStamp();

			openStream.scratch[0] = (byte) dateStamp.fields[1];
			openStream.write(openStream.scratch, 1);
			openStream.scratch[0] = (byte) dateStamp.fields[2];
			openStream.write(openStream.scratch, 1);
			openStream.writeShort((short) dateStamp.fields[0]);
			openStream.close();
			this.dirty = false;
		}
	}

	public final void saveBlock() {
		// The block record holds ten seven-byte entries (70 bytes) followed by flags. The array is
		// 80 long, but only the first 70 bytes are read back.
		final byte[] array = new byte[80];
		for (int i = 0; i < array.length; ++i) {
			array[i] = 0;
		}
		final RecordBuffer openInputStream = new RecordBuffer(LaneScreen.saveFileName(2, this.recordIds[2]), (byte) 0);
		openInputStream.skip(0);
		for (int j = 0; j < 70; ++j) {
			array[j] = openInputStream.readByte();
		}
		openInputStream.close();
		final RecordBuffer recordBuffer = new RecordBuffer(LaneScreen.saveFileName(2, this.recordIds[2]), (byte) 1, 80);
		final RingBuffer dataLoader = ((GameFlow) LaneScreen.context.resources).dataLoader;
		// The cursor's entry starts at byte 7 * cursor. Example: cursor 3 copies old bytes 0 to
		// 20, writes the current entry at 21, skips old bytes 21 to 27 and copies 28 to 69. The
		// layout stays aligned only if save writes exactly seven bytes.
		final int offset = 0 + 7 * dataLoader.cursor;
		for (int k = 0; k < offset; ++k) {
			recordBuffer.scratch[0] = array[k];
			recordBuffer.write(recordBuffer.scratch, 1);
		}
		dataLoader.save(recordBuffer);
		for (int l = offset + 7; l < 70; ++l) {
			recordBuffer.scratch[0] = array[l];
			recordBuffer.write(recordBuffer.scratch, 1);
		}
		// The trailing flags are written from dataLoader, not copied from the old record.
		dataLoader.saveFlags(recordBuffer);
		recordBuffer.close();
	}

	public final void saveOrRestore(final boolean restore) {
		final RecordBuffer self = new RecordBuffer(LaneScreen.saveFileName(2, this.recordIds[2]), (byte) 0);
		// Moves to entry head and reads its first byte into dataLoader.state. The rest of the
		// entry is an int and a short, seven bytes in all.
		self.skip(0 + 7 * ((GameFlow) LaneScreen.context.resources).dataLoader.head);
		((GameFlow) LaneScreen.context.resources).dataLoader.state = self.readByte();
		if (restore) {
			final StageController gameSettings = ((GameFlow) LaneScreen.context.resources).gameSettings;
			// The int is read and discarded only to reach the short.
			self.readInt();
			gameSettings.fallbackValue = self.readShort();
			gameSettings.state = 16;
			gameSettings.audio.reset(LaneScreen.toFixed(gameSettings.getAlpha()), gameSettings.getCurrentValue());
		} else {
			((GameFlow) LaneScreen.context.resources).gameSettings.writeTo(self);
		}
		self.close();
	}

	public final void saveSettings() {
		// With a name of at most six bytes the record is 37 bytes: 25 bytes of fields, a four-byte
		// length, a two-byte padded length and six name bytes.
		final RecordBuffer recordBuffer = new RecordBuffer(LaneScreen.saveFileName(1, this.recordIds[1]), (byte) 1, 37);
		final Character options = ((GameFlow) LaneScreen.context.resources).options;
		final StageController gameSettings = ((GameFlow) LaneScreen.context.resources).gameSettings;
		recordBuffer.writeShort(options.status);
		int readyFlag;
		if (options.ready) {
			readyFlag = 1;
		} else {
			readyFlag = 0;
		}
		recordBuffer.scratch[0] = (byte) readyFlag;
		recordBuffer.write(recordBuffer.scratch, 1);
		int visibleFlag;
		if (options.visible) {
			visibleFlag = 1;
		} else {
			visibleFlag = 0;
		}
		recordBuffer.scratch[0] = (byte) visibleFlag;
		recordBuffer.write(recordBuffer.scratch, 1);
		recordBuffer.scratch[0] = (byte) options.hp;
		recordBuffer.write(recordBuffer.scratch, 1);
		recordBuffer.scratch[0] = (byte) options.maxMp;
		recordBuffer.write(recordBuffer.scratch, 1);
		recordBuffer.scratch[0] = (byte) options.xp;
		recordBuffer.write(recordBuffer.scratch, 1);
		recordBuffer.scratch[0] = (byte) options.maxHp;
		recordBuffer.write(recordBuffer.scratch, 1);
		recordBuffer.scratch[0] = (byte) options.speed;
		recordBuffer.write(recordBuffer.scratch, 1);
		recordBuffer.scratch[0] = (byte) options.agility;
		recordBuffer.write(recordBuffer.scratch, 1);
		for (int i = 0; i < 2; ++i) {
			recordBuffer.scratch[0] = (byte) options.atkBase[i];
			recordBuffer.write(recordBuffer.scratch, 1);
			recordBuffer.scratch[0] = (byte) options.atkScale[i];
			recordBuffer.write(recordBuffer.scratch, 1);
		}
		// In a standard game the live mode, phase, values, levels and variant are first copied
		// into options, so both the record and options match the current game. Otherwise the
		// stored options values are written.
		if (LaneScreen.isStandardGame()) {
			options.mp = gameSettings.mode;
			options.exp = gameSettings.phase;
			for (int j = 0; j < 2; ++j) {
				options.defBase[j] = gameSettings.values[j];
				options.defScale[j] = gameSettings.levels[j];
			}
			options.slot = gameSettings.variant;
		}
		recordBuffer.scratch[0] = (byte) options.mp;
		recordBuffer.write(recordBuffer.scratch, 1);
		recordBuffer.scratch[0] = (byte) options.exp;
		recordBuffer.write(recordBuffer.scratch, 1);
		for (int k = 0; k < 2; ++k) {
			recordBuffer.scratch[0] = (byte) options.defBase[k];
			recordBuffer.write(recordBuffer.scratch, 1);
			recordBuffer.scratch[0] = (byte) options.defScale[k];
			recordBuffer.write(recordBuffer.scratch, 1);
		}
		recordBuffer.scratch[0] = (byte) options.slot;
		recordBuffer.write(recordBuffer.scratch, 1);
		recordBuffer.scratch[0] = (byte) options.level;
		recordBuffer.write(recordBuffer.scratch, 1);
		final Equipment weapon = options.weapon;
		for (int l = 0; l < 2; ++l) {
			recordBuffer.scratch[0] = weapon.values[l];
			recordBuffer.write(recordBuffer.scratch, 1);
		}
		int deadFlag;
		if (options.dead) {
			deadFlag = 1;
		} else {
			deadFlag = 0;
		}
		recordBuffer.scratch[0] = (byte) deadFlag;
		recordBuffer.write(recordBuffer.scratch, 1);
		final Bundle name = options.name;
		final int cstrLength = LaneScreen.stringLength(name.data);
		// Negative when the name is longer than six; then no spaces are added.
		final int padding = 6 - cstrLength;

		final Bundle bundle = new Bundle(name);

		// pad the name with spaces up to six characters
		for (int pad = 0; pad < padding; ++pad) {
			bundle.append(LaneScreen.toBundle(" "));
		}
		// The unpadded length is stored as an int, then the padded length as a short, then the
		// padded bytes. Example: "abc" stores 3, then 6 and "abc" followed by three spaces.
		recordBuffer.writeInt(cstrLength);
		final int cstrLength2 = LaneScreen.stringLength(bundle.data);
		recordBuffer.writeShort((short) cstrLength2);
		if (cstrLength2 != 0) {
			recordBuffer.write(bundle.data, cstrLength2);
		}
		recordBuffer.close();
	}

	/**
	 * Flags every record kind, so resetState both resets the in-memory state and rewrites all
	 * three records.
	 */
	public final void markAllDirty() {
		for (int i = 0; i < 3; ++i) {
			for (int j = 0; j < 1; ++j) {
				this.dirtyFlags[j][i] = true;
			}
		}
		this.resetState();
	}

	public final void checkRecords() {
		boolean valid = true;
		for (int i = 0; i < 1; ++i) {
			for (int j = 0; j < 3; ++j) {
				// Records that are already flagged are not reopened. A record that does not open
				// as valid is flagged for rewriting.
				if (!this.dirtyFlags[i][j]) {
					final RecordBuffer recordBuffer = new RecordBuffer(LaneScreen.saveFileName(j, (byte) i), (byte) 0);
					if (recordBuffer.valid) {
						// the game record starts with a fixed header
						if (j == 0) {
							final short shortBE = recordBuffer.readShort();
							final int intBE = recordBuffer.readInt();
							// A mismatch in either header value marks the whole save set invalid.
							if (78 != shortBE) {
								valid = false;
							}
							if (983029 != intBE) {
								valid = false;
							}
						}
					} else {
						this.dirtyFlags[i][j] = true;
					}
					recordBuffer.close();
				}
			}
		}
		int anyDirty = 0;
		for (int k = 0; k < 1; ++k) {
			for (int l = 0; l < 3; ++l) {
				if (this.dirtyFlags[k][l]) {
					anyDirty = 1;
				}
			}
		}
		// An invalid header resets and rewrites all three records. Otherwise, if a record was
		// missing, the state is reset and only the flagged records are rewritten. With everything
		// present and valid, nothing changes.
		if (!valid) {
			this.markAllDirty();
		} else if (anyDirty != 0) {
			this.resetState();
		}
	}

	/**
	 * Always returns true after resetState, which rewrites only the records flagged at that
	 * moment.
	 */
	public final boolean resetGame() {
		this.resetState();
		return true;
	}

	private void resetState() {
		final GameFlow me = ((GameFlow) LaneScreen.context.resources);
		me.firstRun = true;
		final Character options = me.options;
		options.status = 191;
		options.ready = true;
		options.visible = true;
		options.level = 4;
		options.weapon.reset();
		options.dead = false;
		options.hp = 0;
		options.maxMp = 0;
		options.xp = 0;
		options.maxHp = 0;
		options.speed = 0;
		options.agility = 0;
		for (int i = 0; i < 2; ++i) {
			options.atkBase[i] = -1;
			options.atkScale[i] = 1;
		}
		options.name = null;
		options.name = LaneScreen.toBundle("");
		// playerState.reset creates fresh score, time, combo and stats records, replacing the
		// nulls assigned just before.
		me.dataLoader.reset();
		final ScoreTracker playerState = me.playerState;
		playerState.scoreRecord = null;
		playerState.timeRecord = null;
		playerState.comboRecord = null;
		playerState.statsRecord = null;
		me.playerState.reset();
		me.dataLoader.head = 0;
		me.gameSettings.loadConfig();
		me.gameSettings.loadAssets();
		// Clearing stack.active makes canSave false until it is set again.
		me.gameSettings.stack.active = false;

		// recordIds is set to the slot before each save because the save methods read it to name
		// the record.
		for (int j = 0; j < 1; ++j) {
			if (this.dirtyFlags[j][1]) {
				this.recordIds[1] = (byte) j;
				this.saveSettings();
			}
		}

		for (int j = 0; j < 1; ++j) {
			if (this.dirtyFlags[j][2]) {
				this.recordIds[2] = (byte) j;
				// A fresh block record: ten entries written from the reset loader, giving 70 bytes
				// when each is seven, then the loader is reset again and its flags are appended.
				final RecordBuffer recordBuffer = new RecordBuffer(LaneScreen.saveFileName(2, this.recordIds[2]), (byte) 1, 80);
				final RingBuffer dataLoader = ((GameFlow) LaneScreen.context.resources).dataLoader;
				dataLoader.reset();
				for (int i = 0; i < 10; ++i) {
					dataLoader.save(recordBuffer);
				}
				dataLoader.reset();
				dataLoader.saveFlags(recordBuffer);
				recordBuffer.close();
			}
		}
		for (int j = 0; j < 1; ++j) {
			if (this.dirtyFlags[j][0]) {
				this.recordIds[0] = (byte) j;
				// saveGame writes nothing in a tutorial, yet the flag is still cleared below.
				this.saveGame();
			}
		}
		// Every flag is cleared, whether or not its record was written.
		for (int j = 0; j < this.dirtyFlags.length; ++j) {
			for (int k = 0; k < this.dirtyFlags[j].length; ++k) {
				this.dirtyFlags[j][k] = false;
			}
		}
	}
}
