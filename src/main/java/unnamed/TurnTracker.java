/*
 * Tracks a player's rows of two columns, storing code 10 for a 10 in column 0, 11 for a
 * second-column value completing 10 and 12 for a foul, while counting points and hit streaks.
 * readFrom and writeTo must keep the same field order.
 */
package unnamed;

public class TurnTracker extends PlayerBase {
	public int streak;
	public int bestStreak;
	public int pointCount;
	
	public final void readFrom(RecordBuffer dataRecord) {
		super.readFrom(dataRecord);
		
		this.pointCount = (int) dataRecord.readShort();
		this.bestStreak= (int) dataRecord.readShort();
		this.streak = (int) dataRecord.readShort();
		
		// Skips the marker byte that writeTo stores as -1.
		dataRecord.readByte();
	}
	
	public final boolean isFinished() {
		if (1 == this.cursorCol) {
			return true;
		}
		
		return false;
	}
	
	public final void writeTo(RecordBuffer dataRecord) {
		super.writeTo(dataRecord);
		dataRecord.writeShort((short) this.pointCount);
		dataRecord.writeShort((short) this.bestStreak);
		dataRecord.writeShort((short) this.streak);
		
		dataRecord.scratch[0] = -1;
		dataRecord.write(dataRecord.scratch, 1);
	}
	
	public final int indexOf(int row, int col) {
		// Thirteen rows of three cells wrap around: row 14, column 1 gives 1 * 3 + 1 = 4;
		// slotIndex uses column 2.
		int frameIndex = row % 13;
		frameIndex *= 3;
		
		frameIndex = frameIndex+col;
		
		return frameIndex;
	}
	
	public final int slotIndex(int row) {
		int frameIndex = row % 13;
		frameIndex *= 3;
		
		frameIndex += 2;
		
		return frameIndex;
	}
	
	private void advance(boolean up) {
		int points = 0;
		
		if (up){
		   // Points use the streak before it grows: streak 2 gives 50.
		   points = 10 + this.streak * 20;
		   this.pointCount += 1;
		   this.streak += 1;
		   super.addPoints(this.totalCount, points);
		   
		} else {
			
			if (this.streak > this.bestStreak) {
				this.bestStreak = this.streak;
			}
			
			this.streak = 0;
			super.addPoints(this.totalCount, 0);
		}
		
		this.totalCount += 1;
		
	}
	
	public final void applyInput(short key, int value, boolean bonus, boolean foul, boolean split) {
		this.mood = 0;
		if (0 == this.cursorCol) {
			if (value == 10) {
				this.advanceTurn();
				this.setCell(10);
				this.lastValue = this.cursorCol;
				this.maxRow = this.cursorRow;
				this.cursorRow += 1;
				this.advance(true);
			} else {
				// In column 0 only a 10 calls advance; other values just move to column 1.
				this.counter = 0;
				if (foul) {
					this.mood = 1;
					this.setCell(12);
				} else {
					if (bonus) {
						this.mood = 2;
					} else if (split) {
						this.mood = 11;
					} else if (value == 0) {
						this.mood = 10;
					}

					this.setCell(value);
				}

				this.lastValue = this.cursorCol;
				this.cursorCol += 1;
			}
		} else {
			// The previous cell's resolved value plus this one reaching 10 closes the row; either
			// way a column-1 input ends with advance(false), resetting the streak.
			if (this.resolveValue(this.cursorRow, this.cursorCol - 1) + value == 10) {
				this.classifyKey(key);
				this.setCell(11);
				this.maxRow = this.cursorRow;
				this.cursorRow += 1;
				this.lastValue = this.cursorCol;
				this.cursorCol = 0;
			} else {
				if (foul) {
					this.mood = 1;
					this.setCell(12);
				} else {
					if (bonus) {
						this.mood = 2;
					} else if (value == 0) {
						this.mood = 10;
					}

					this.setCell(value);
				}

				this.flagged = true;
			}

			this.advance(false);
		}

	}
}
