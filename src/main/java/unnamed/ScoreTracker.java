/*
 * Keeps play statistics for three categories, 0 to 2. For each it holds the best total with the
 * sheet that produced it, the number and sum of totals, the last five totals and three threshold
 * buckets, and it also keeps five achievement flags with matching new markers. recordEntry folds
 * one finished sheet into these and marks SaveManager dirty on a new best in a standard game.
 * hasChanges then compares the bucket read before that entry with the bucket now held for the
 * stack's mode.
 */
package unnamed;

public class ScoreTracker {
    /**
     * Best totalPoints seen per category; replaced only by a strictly greater total.
     */
    public int[] countByCategory;

    public int bonusCount;
    /**
     * Bucket 0 to 2 of the last entry's category, read before that entry marks its buckets; 3
     * means none.
     */
    public int currentCategory;
    public int[] totalByCategory;
    /**
     * Five slots per category, oldest first, -1 where empty; category c uses indices 5c to 5c + 4.
     */
    public int[] recentScores;
    public boolean[] achievedFlags;

    public CompositionState scoreRecord;
    public Bonus timeRecord;
    public TurnTracker comboRecord;
    public AlertController statsRecord;

    public int perfectRuns;
    public int perfectCount;
    public int focusIndex;
    public int clearCount;
    public int specialCount;
    public int bestCombo;
    public int maxLevel;
    /**
     * The old best that the last recordEntry replaced, or -1 when it replaced none.
     */
    public int previousBest;
    public int runScore;
    public int[] scoreCountByCategory;

    public boolean[] newAchievements;
    public boolean[] bucketFlags;

    public ScoreTracker() {
        this.countByCategory = new int[3];
        this.scoreCountByCategory = new int[3];
        this.totalByCategory = new int[3];
        this.recentScores = new int[15];
        this.bucketFlags = new boolean[9];
        this.achievedFlags = new boolean[5];
        this.newAchievements = new boolean[5];
        this.reset();
    }

    /**
     * Sets at most one of the category's three flags, and a total below low sets none. Example for
     * category 0 with thresholds 150, 200, 250: 210 sets index 1 and 260 sets index 2. Flags set
     * by earlier calls stay set.
     */
    private void markBucket(final int category, final int points, final int low, final int mid, final int high) {
        final int base = category * 3;
        if (points >= low) {
            if (points >= mid) {
                if (points >= high) {
                    this.bucketFlags[base + 2] = true;
                } else {
                    this.bucketFlags[base + 1] = true;
                }
            } else {
                this.bucketFlags[base + 0] = true;
            }
        }
    }

    public final void reset() {
        this.perfectRuns = 0;
        this.perfectCount = 0;
        this.focusIndex = 0;
        this.clearCount = 0;
        this.specialCount = 0;
        this.bonusCount = 0;
        this.bestCombo = 0;
        this.maxLevel = 0;
        this.runScore = 0;
        this.previousBest = -1;
        this.scoreRecord = null;
        this.timeRecord = null;
        this.comboRecord = null;
        for (int i = 0; i < this.countByCategory.length; ++i) {
            this.countByCategory[i] = 0;
        }
        for (int i = 0; i < this.scoreCountByCategory.length; ++i) {
            this.scoreCountByCategory[i] = 0;
        }
        for (int i = 0; i < this.totalByCategory.length; ++i) {
            this.totalByCategory[i] = 0;
        }
        for (int i = 0; i < this.recentScores.length; ++i) {
            this.recentScores[i] = -1;
        }
        this.currentCategory = 3;
        for (int i = 0; i < 9; ++i) {
            this.bucketFlags[i] = false;
        }
        for (int i = 0; i < 5; ++i) {
            this.achievedFlags[i] = false;
            this.newAchievements[i] = false;
        }
        this.scoreRecord = new CompositionState();
        this.timeRecord = new Bonus();
        this.comboRecord = new TurnTracker();
        this.statsRecord = new AlertController();
    }

    public final void recordEntry(final int category, final PlayerBase sheet, final boolean announce) {
		final int totalPoints = sheet.totalPoints;
		boolean allMarked = true;
		final GameFlow self = (GameFlow) LaneScreen.context.resources;
		this.previousBest = -1;
		// The bucket is read before this entry marks new buckets, which is what lets hasChanges
		// detect a bucket raised by this entry.
		this.currentCategory = this.bucketFor(category);
		if (category == 0 || category == 2 || category == 1) {
			if (this.countByCategory[category] < totalPoints) {
				this.previousBest = this.countByCategory[category];
				this.countByCategory[category] = totalPoints;
				// The sheet must be of the class that matches its category, or the cast throws.
				switch (category) {
					case 0:
						this.scoreRecord = (CompositionState) sheet;
						break;
					case 1:
						this.timeRecord = (Bonus) sheet;
						break;
					case 2:
						this.comboRecord = (TurnTracker) sheet;
						break;
				}
				final SaveManager v = self.saveStore;
				if (LaneScreen.isStandardGame()) {
					v.dirty = true;
				}
			}
			++this.scoreCountByCategory[category];
			this.totalByCategory[category] += totalPoints;
			// keep the last five scores of each category
			for (int i = 1; i < 5; ++i) {
				this.recentScores[i - 1 + category * 5] = this.recentScores[category * 5 + i];
			}
			// The newest total goes last. Example: category 1 moves indices 6 to 9 down to 5 to 8
			// and writes index 9.
			this.recentScores[category * 5 + 4] = totalPoints;
			switch (category) {
				case 0:
					this.markBucket(category, totalPoints, 150, 200, 250);
					break;
				case 2:
					this.markBucket(category, totalPoints, 100, 200, 300);
					break;
				case 1:
					this.markBucket(category, totalPoints, 150, 250, 500);
					break;
			}
		}
		if (category == 1) {
			final int firstCount = ((Bonus) sheet).counts[0];
			if (firstCount > this.maxLevel) {
				this.maxLevel = firstCount;
			}
		}
		if (category == 0) {
			// The sheet counts as a perfect run only if, for every j from 0 to 9, cell (j, 0) is
			// 10 or cell (j, 1) is 11.
			for (int j = 0; j <= 9; ++j) {
				if (sheet.getCell(j, 0) != 10 && sheet.getCell(j, 1) != 11) {
					allMarked = false;
					break;
				}
			}
			if (allMarked) {
				++this.perfectRuns;
			}
		}
		if (category == 0 && totalPoints == 300) {
			++this.perfectCount;
			if (!this.achievedFlags[2]) {
				this.achievedFlags[2] = true;
				this.newAchievements[2] = true;
			}
		}
		if (category == 1 && totalPoints == 1000) {
			++this.clearCount;
			if (!this.achievedFlags[3]) {
				this.achievedFlags[3] = true;
				this.newAchievements[3] = true;
			}
		}
		if (category == 1 && sheet.getCell(12, 1) == 11) {
			++this.specialCount;
		}
		this.statsRecord.playAlert(category, sheet, announce);
		// Achievement 4 needs a statsRecord score of at least 1000, by integer division by 100.
		// This method never sets achievements 0 and 1.
		if (this.statsRecord.score / 100 >= 10 && !this.achievedFlags[4]) {
			this.achievedFlags[4] = true;
			this.newAchievements[4] = true;
		}
	}

    /**
     * Integer mean, 0 before any score. Example: totals 250 and 301 give 551 / 2 = 275.
     */
    public final int averageByCategory(final int category) {
        if (this.scoreCountByCategory[category] != 0) {
            return this.totalByCategory[category] / this.scoreCountByCategory[category];
        }
        return 0;
    }

    /**
     * Always false when the stack's level is 1. Otherwise true if the bucket for the stack's mode
     * differs from currentCategory or any new-achievement flag is set.
     */
    public final boolean hasChanges() {
        boolean anyNew = false;
        final boolean categoryChanged = this.currentCategory != this.bucketFor(((GameFlow) LaneScreen.context.resources).gameSettings.stack.mode);
        for (int i = 0; i < 5; ++i) {
            anyNew |= this.newAchievements[i];
        }
        final boolean singleLevel = ((GameFlow) LaneScreen.context.resources).gameSettings.stack.level == 1;
        return !singleLevel && (categoryChanged || anyNew);
    }

    /**
     * The highest set flag wins, and 3 means none is set. Example: category 1 with flags 3 and 4
     * set returns 1.
     */
    public final int bucketFor(final int category) {
        final int base = category * 3;
        int bucket = 3;
        if (this.bucketFlags[base + 2]) {
            bucket = 2;
        } else if (this.bucketFlags[base + 1]) {
            bucket = 1;
        } else if (this.bucketFlags[base + 0]) {
            bucket = 0;
        }
        return bucket;
    }
}
