/*
 * Keeps a score held within 0..1000 and turns game events into score changes read from three int
 * tables in sprite bundle 17. Every change goes through adjustScore, which reads sprite2's table
 * at offset*3 plus the current tier, so the same event is worth a different amount below 400,
 * below 700 and from 700 up. load restores saved state and applies one offset-18 adjustment per
 * elapsed week. playAlert scores a level result against the per-level thresholds in sprite and
 * sprite3. onTick scores the mob's mood each tick and reports the net change as event 23.
 */
package unnamed;

public class AlertController {
    public boolean loaded;
    public boolean firstRun = true;
    public int tick;
    public int score;
    public ImageData sprite;
    public ImageData sprite2;
    public boolean flagged;
    public ImageData sprite3;
    public AlertController() {
        // Each table is read with three entries per row, one per tier.
        ObjectReader bundle = ((GameFlow)LaneScreen.context.resources).sceneManager.getSprite(17, true);
        sprite2 = (ImageData)bundle.getObject(32);
        sprite = (ImageData)bundle.getObject(31);
        sprite3 = (ImageData)bundle.getObject(30);
    }
    public final void load(RecordBuffer buffer) {
        score = buffer.readShort();
        tick = buffer.readShort();
        // The read order must match the record: score, tick, firstRun, loaded, flagged, then a
        // date as byte, byte, short.
        final boolean loadedVal = buffer.readByte() == 1;
        firstRun = loadedVal;
        loaded = buffer.readByte() == 1;
        flagged = buffer.readByte() == 1;
        final DateStamp date1 = new DateStamp(buffer.readByte(), buffer.readByte(), buffer.readShort());
        final DateStamp date2 = new DateStamp();
        // Example: 15 days gives two offset-18 adjustments (15 to 8 to 1), while exactly 7 days
        // gives none.
        int delta = LaneScreen.julianDay(date2) - LaneScreen.julianDay(date1);
        // one adjustment for each further week since the stored date
        while(7 < delta) {
            delta -= 7;
            adjustScore(18);
        }
    }
    public final void playAlert(int levelNum, PlayerBase mob, boolean mult5) {
        final ScoreTracker state = ((GameFlow)LaneScreen.context.resources).playerState;
        final int points = mob.totalPoints;
        int category;
        // Any bucket other than 1 or 2 falls through to code 19.
        if(state.currentCategory != state.bucketFor(levelNum)) {
            category = state.bucketFor(levelNum);
            int code;
            if(2 == category) {
                code = 21;
            } else if(1 == category) {
                code = 20;
            } else {
                code = 19;
            }
            adjustScore(code);
        }
        // A perfectCount or clearCount of 1 picks the first-time offset (8 or 9), and any other
        // count picks the repeat offset (11 or 12).
        if(levelNum == 0 && 300 == points) {
            if(1 == state.perfectCount) {
                category = 8;
            } else {
                category = 11;
            }
            adjustScore(category);
        } else if(1 == levelNum && 1000 == points) {
            if(1 == state.clearCount) {
                category = 9;
            } else {
                category = 12;
            }
            adjustScore(category);
        }
        if(mult5) {
            adjustScore(22);
        }
        // Thresholds are read at the tier reached after the adjustments above, so an earlier bonus
        // can move which row is compared. If both flags are true, loaded wins below.
        loaded = points > sprite.frameData[levelNum * 3 + tier()];
        flagged = points <= sprite3.frameData[levelNum * 3 + tier()];
        if(loaded) {
            adjustScore(1);
        } else if(flagged) {
            adjustScore(14);
        } else {
            adjustScore(0);
        }
        // Offset 13 applies only on a playAlert while firstRun is set, and this call clears it.
        if(firstRun) {
            adjustScore(13);
            firstRun = false;
        }
    }
    public final void onTick(PlayerBase mob) {
        int mood;
        int delta;
        final CheatCodes menu = ((GameFlow)LaneScreen.context.resources).cheatCodes;
        // Each cheat flag is one-shot: it is cleared and its value is added to score directly,
        // bypassing the tables, with the same 0..1000 clamp. If both flags are set, only flag 1 is
        // handled on this tick.
        if(menu.flags[1]) {
            menu.flags[1] = false;
            int score = this.score + menu.values[1];
            if(score > 1000) {
                score = 1000;
            }
            this.score = score;
        } else if(menu.flags[2]) {
            menu.flags[2] = false;
            int score = this.score - menu.values[2];
            if(score < 0) {
                score = 0;
            }
            this.score = score;
        }
        delta = 0;
        mood = mob.mood;
        final ScoreTracker state = ((GameFlow)LaneScreen.context.resources).playerState;
        // Mood 9 depends on runScore, and any unlisted mood maps to 23, which is skipped below.
        switch(mood) {
        case 1:
            mood = 17;
            break;
        case 2:
            mood = 15;
            break;
        case 3:
            mood = 2;
            break;
        case 4:
            mood = 5;
            break;
        case 5:
            mood = 3;
            break;
        case 6:
        case 7:
        case 8:
            mood = 4;
            break;
        case 9:
            if(1 == state.runScore) {
                mood = 7;
            } else {
                mood = 10;
            }
            break;
        case 10:
            mood = 16;
            break;
        default:
            mood = 23;
            break;
        }
        if(23 != mood) {
            delta += adjustScore(mood);
        }
        // Every counter value that is a nonzero multiple of 5 adds offset 6.
        if(mob.counter != 0 && mob.counter % 5 == 0) {
            delta += adjustScore(6);
        }
        // Event 23 reports the size of the change actually applied: 10 or more gives 1, 1 to 9
        // gives 0, -1 to -9 gives 2, and -10 or less gives 3. Example: a +12 entry clamped at 1000
        // to +4 reports 0.
        if(delta != 0) {
            if(10 <= delta) {
                mood = 1;
            } else if(delta <= 0) {
                if(-10 < delta) {
                    mood = 2;
                } else {
                    mood = 3;
                }
            } else {
                mood = 0;
            }
            ((GameFlow)LaneScreen.context.resources).dispatchEvent(23, mood);
        }
    }
    /**
     * Bands: 0 to 399 is tier 0, 400 to 699 is tier 1, and 700 up is tier 2.
     */
    private int tier() {
        if(400 > score) {
            return 0;
        }
        if(700 > score) {
            return 1;
        }
        return 2;
    }
    /**
     * Uses the tier of the score before the change, clamps the sum to 0..1000, and returns the
     * change actually applied. Example: score 990 with an entry of 30 ends at 1000 and returns 10.
     */
    private int adjustScore(int offset) {
        final int old = score;
        int newScore = score + sprite2.frameData[offset * 3 + tier()];
        if(newScore > 1000) {
            newScore = 1000;
        }
        if(newScore < 0) {
            newScore = 0;
        }
        score = newScore;
        return score - old;
    }
}
