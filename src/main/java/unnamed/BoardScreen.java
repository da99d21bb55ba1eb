/*
 * Shows a five-panel window of rows for the current player info: onShow resets every panel, and
 * refresh marks the cursor row's panel, fills the others with nearby rows and their badges, then
 * updates the counter. loadWidgets must run first, as it fetches the panels, counter and timers
 * the other methods use.
 */
package unnamed;

public class BoardScreen extends ScoreboardController {
	public final void onShow() {
		for (int i=0; i<5; ++i) {
			Group panel = (Group) slots.getChild(i);
			applyState(panel, (byte) 0, false);
			
			BallPanel count = (BallPanel) panel.getChild(2);
			count.setVisible(false);
		}
		
		counter.setFrame(3);
	}
	
	public final void refresh(boolean up) {
		for (int index = 0; index < 5; ++index) {
			Group panel = (Group) slots.getChild(index);
			
			int first = getCurrentInfo().cursorRow;
			
			BallPanel count = (BallPanel) panel.getChild(2);
			
			// Panel index holds the current row while cursorRow is under 5; from 4 on the last
			// panel holds it, so at cursorRow 4 both tests pick panel 4.
			if (first % 5 == index && first < 5 || first >= 4 && index == 4) {
				applyState(panel, (byte) 1, up);
				setLabel(panel, first);
				count.setVisible(false);
			}
			
			else {
				int i = index;
				
				if (first > 4) {
					// Scrolls the window so panel 4 is row first: with first 7, panel 0 shows row
					// 3 and panel 3 shows row 6.
					i = first - (4 - index);	
				}
				
				if (index < first) {
					applyState(panel, (byte) 2, up);
				} else {
					applyState(panel, (byte) 0, false);
				}
				
				setLabel(panel, i);
				
				PlayerBase base = getCurrentInfo();
				
				int value = base.getCell(i, 0);
				int value1 = base.getCell(i, 1);
				int slot = value;
				
				// Badge code: 10 in column 0 wins, then 11 in column 1; otherwise the two cells
				// are summed unless one is 12, in which case value is kept when it is not 12, else
				// value1. Only 10 and 11 change the frame.
				if (value != 10) {
					slot = value1;
					
					if (value1 != 11) {
						if (value != 12 && value1 != 12) {
							slot = base.getCell(i, 0) + base.getCell(i, 1);
						}
						
						else if (value != 12) {
							slot = value;
						}
						
						else {
							slot = value1;
						}
					}
				}
				
				if (slot == 10) {
					count.setFrame(5);
				}
				
				else if (slot == 11) {
					count.setFrame(6);
				}
						
				
				count.setVisible((first > index));
			}
		}
		
		this.updateCounter();
	}
	
	private void applyState(Group panel, byte b, boolean up) {
		BallPanel panelY = (BallPanel) panel.getChild(0);
		
		if (b == 0) {
			panelY.setFrame(0);
		} 
		
		else if (b == 1) {
			int slot = getCurrentInfo().cursorCol;
			
			if (up) {
				ChoiceNode choice = ((GameFlow) LaneScreen.context.resources).gameSettings.stack;
				
				// With up set, cursor column 0 and a current seat other than 1, the method returns
				// before frame 2; the sound is attached and chooseTimer completed only when that
				// timer exists.
				if (1 != choice.branches[choice.current].seat && slot == 0) {
					if (this.chooseTimer != null) {
						PointTween timer = this.sound;
						timer.attach(panelY, timer.offset);
						
						this.chooseTimer.complete();
					}
					
					return;
				}
			}
			
			panelY.setFrame(2);
		} 
		
		else if (b == 2) {
			panelY.setFrame(1);
		}
	}
	
	public final void loadWidgets() {
		ObjectReader w1 = ((GameFlow) LaneScreen.context.resources).sceneManager.getSprite(42, true);
		
		this.panelY = (Group) w1.getObject(38);
		this.slots = (Group) w1.getObject(31);
		this.panelD = (Group) w1.getObject(41);
		this.counter = (BallPanel) w1.getObject(43);
		
		Timeline timeline = (Timeline) w1.getObject(46);
		
		this.sound = (ToneGenerator) w1.getObject(47);
		
		this.chooseTimer = new StepGroup(timeline, 250);
		this.fadeTimer = new StepGroup((Timeline)w1.getObject(48), 250);
		
		super.loadWidgets();
	}
	
	public final void setLabel(Group panel, int i) {
		Label label = (Label) panel.getChild(1);
		Bundle text = new Bundle(LaneScreen.toBundle("F"));
		Bundle append = null;
		
		
		// Rows show 1-based and capped: row 0 reads F1, rows 98 and above read F99.
		if (i < 99) 
			append = new Bundle(i + 1);
		else 
			append = new Bundle(99);
		
		text.append(append);
		
		label.setText(new Bundle(text));
	}
}
