/*
 * Five-slot scoreboard that shows the current player's rows as a sliding window, with the cursor
 * row in the last slot once the cursor passes row 4. loadWidgets fetches its own groups and the
 * choose, fade and menu timers before calling the base loader. refresh sets each slot's frame,
 * label and cell values from getCurrentInfo and then updates the counter. Row 9 in the last slot
 * uses slot group 6 and a three-cell layout, which setSlotEnabled switches in place of group 4.
 */
package unnamed;

public class SlotMenuScreen extends ScoreboardController
{
	public StepGroup menuTimer;
	
	/**
	 * menuTimer is unlinked before the base dispose releases the shared fields.
	 */
	@Override
	public final void dispose() 
	{
		menuTimer.clearLink();
		menuTimer = null;
		menuTimer = null;
		super.dispose();
	}
	
	/**
	 * State 0 shows frame 0, state 2 frame 2, and state 1 the cursor frame 1. When animated on a
	 * branch whose seat is not 1 with cursorCol 0, state 1 plays the choose sound and timer
	 * instead and leaves the frame unchanged.
	 */
	private void applySlot(Group group, byte state, boolean animate)
	{
		BallPanel ball = (BallPanel)group.getChild(0);
		if(state == 0)
		{
			ball.setFrame(0);
		}
		else if(state == 1)
		{
			int col = getCurrentInfo().cursorCol;
			if(animate)
			{
				ChoiceNode current = ((GameFlow)LaneScreen.context.resources).gameSettings.stack;
				boolean undo = (1 != current.branches[current.current].seat);
				
				if(undo && col == 0) 
				{
					if(null != chooseTimer)
					{
						ToneGenerator jukebox = sound;
						jukebox.attach(ball, jukebox.offset);
						chooseTimer.complete();
					}
					return;
				}
			}
			ball.setFrame(1);
		}
		else if(state == 2)
		{
			ball.setFrame(2);
		}
	}
	
	private void setSlotValues(Group group, int i)
	{	
		Label first = (Label)group.getChild(1);
		PlayerBase info = getCurrentInfo();
		int code = info.getCell(i, 0);
		Label second;
		
		// A first cell of 10 puts keyLabel(-1) in the first label and keyLabel(10) in the second;
		// otherwise the labels show cells 0 and 1.
		if(code == 10) 
		{
			first.setText(LaneScreen.keyLabel(-1));
			second = (Label)group.getChild(2);
		}
		else {
			first.setText(LaneScreen.keyLabel(code));
			second = (Label)group.getChild(2);
			code = info.getCell(i, 1);
		}
		second.setText(LaneScreen.keyLabel(code));
		
		Label third = (Label)group.getChild(3);
		// An ability of -1 shows keyLabel(-1) rather than a number.
		int ability = 
				info.cells[info.slotIndex(i)];
		if(ability == -1)
			third.setText(LaneScreen.keyLabel(ability));
		else third.setText(new Bundle(ability));
	}
	
	/**
	 * Shows group 4 or group 6, never both.
	 */
	private void setSlotEnabled(boolean enabled)
	{
		((Group)slots.getChild(4)).setVisible(enabled == false);
		((Group)slots.getChild(6)).setVisible(enabled == true);
	}
	
	@Override
	public final void loadWidgets()
	{
		final ObjectReader reader = 
				((GameFlow)LaneScreen.context.resources).sceneManager.getSprite(42, true); 
		panelY = (Group)reader.getObject(26);
		slots = (Group)reader.getObject(29);
		panelD = (Group)reader.getObject(27);
		counter = (BallPanel)reader.getObject(28);
		Timeline chooseAnim = (Timeline)reader.getObject(34);
		sound = (ToneGenerator)reader.getObject(35);
		chooseTimer = new StepGroup(chooseAnim, 250);
		fadeTimer = new StepGroup((Timeline)reader.getObject(37), 250);
		menuTimer = new StepGroup((Timeline)reader.getObject(36), 250);
		
		// The base loader runs last, after this class's fields are read.
		super.loadWidgets();
	}
	
	@Override
	public final void refresh(boolean scroll)
	{
		Group slot;
		Group values;
		
		int row, i, code;
		
		// Below row 5, slot i shows row i: earlier rows filled, the cursor row in state 1, later
		// rows empty. From row 5 on, slot i shows row cursorRow - 4 + i, so cursorRow 7 shows rows
		// 3 to 7 with the cursor in the last slot.
		for(i = 0; i < 5; i++)
		{
			code = i;
			// Row 9 in the last slot uses group 6 instead of group 4.
			if(getCurrentInfo().cursorRow == 9 && i == 4) 
			{
				slot = (Group)slots.getChild(6);
			}
			else slot = (Group)slots.getChild(code);
			
			values = (Group)slot.getChild(1);	
			row = getCurrentInfo().cursorRow;
			
			if(row < 5)
			{
				if(i <= row) 
				{
					applySlot(slot, (row == i) ? (byte)1 : (byte)2, scroll);
					setSlotValues(values, i);
				}
				else applySlot(slot, (byte)0, false);
				setLabel(slot, i);
				continue;
			}
			
			row = getCurrentInfo().cursorRow;
			code = row - (5 - (i + 1));
			
			setLabel(slot, code);
			if(row == 9 && i == 4) 
			{
				setSlotEnabled(true);
				BallPanel ball = (BallPanel)slot.getChild(0);
				int col = getCurrentInfo().cursorCol;
				
				if(scroll) 
				{
					ChoiceNode current = ((GameFlow)LaneScreen.context.resources).gameSettings.stack;
					boolean undo = (1 != current.branches[current.current].seat);
					if(undo && col == 0) 
						menuTimer.complete();
					else ball.setFrame(4);
				}
				else ball.setFrame(4);
				
				// Group 6 puts cells 0, 1 and 2 of row 9 in labels 1, 2 and 4, and label 3 gets
				// the ability.
				for(int j = 0; j < 3; j++) 
				{
					code = (j == 0) ? 1 : (j == 1) ? 2 : 4;
					((Label)values.getChild(code)).setText(
							LaneScreen.keyLabel(getCurrentInfo().getCell(9, j)));
				}
				Label label = (Label)values.getChild(3);
				PlayerBase info = getCurrentInfo();
				int ability = 
						info.cells[info.slotIndex(9)];
				if(ability == -1) 
					label.setText(LaneScreen.keyLabel(ability));
				else label.setText(new Bundle(ability));
				continue;
			}
			
			setSlotEnabled(false);
			applySlot(slot, (i == 4) ? (byte)1 : (byte)2, scroll);
			setSlotValues(values, code);
		}
		updateCounter();
	}

	/**
	 * Empties the three value labels of slots 0 to 4, sets every slot to frame 0 and the counter
	 * to frame 6.
	 */
	@Override
	public final void onShow ()
	{
		setSlotEnabled(false);
		for (int i = 0; i < 5; i++)
		{
			Group slot = (Group) slots.getChild (i);
			Bundle text = new Bundle (LaneScreen.toBundle (""));
			Group values = (Group) slot.getChild (1);
			((Label) values.getChild (1)).setText (new Bundle (text));
			((Label) values.getChild (2)).setText (new Bundle (text));
			((Label) values.getChild (3)).setText (new Bundle (text));
			applySlot (slot, (byte) 0, false);
		}
		counter.setFrame (6);
	}
}
