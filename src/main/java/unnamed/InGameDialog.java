/*
 * In-game choice dialog driven by ChoiceNode and the active PlayerSlot. setMenuState picks a
 * layout for states 0 to 3. It fills labels through setLabel and shows at most one of three groups
 * through setToggles. refreshView then makes either this dialog or, for a confirmed layout, its
 * list view the root. Item and right-key events are forwarded to GameFlow as event 22 with a code
 * that depends on the item or the current state.
 */
package unnamed;

public class InGameDialog extends Group
{
	private static final int ITEM_EVENT = -125;
	private static final int RIGHT_ITEM = -121;
	
	public Label footerBox;
	public Label primaryBox;
	public Label secondaryBox;
	public Label hintBox;
	public Label tertiaryBox;
	public Label titleBox;

	public Group frame;
	public Group itemsGroup;
	public Group headerGroup;
	public SelectionGroup listView;
	public boolean confirmed;

	/**
	 * Starts at 4, which setMenuState has no case for; RIGHT_ITEM still forwards it, because only
	 * state 3 is excluded.
	 */
	public int menuState = 4;

	public InGameDialog()
	{
		super();
		setVisible(false);
	}

	public final boolean handleEvent(Widget widget, int eventType, int eventData)
	{
		boolean consumed = false;
		 		
		switch (eventType)
		{
		// Item events go to GameFlow but are never reported as consumed.
		case ITEM_EVENT:
			if (0 == eventData)
			{
				byte actionId = ((Entity) widget).alignX;

				// The item's alignX holds its action: 22 dispatches code 5 and 23 dispatches code
				// 6.
				if (22 == actionId)
				{
					((GameFlow) LaneScreen.context.resources).dispatchEvent(22, 5);
				}
				else if (23 == actionId)
				{
					((GameFlow) LaneScreen.context.resources).dispatchEvent(22, 6);
				}
			}

			break;
		case RIGHT_ITEM:
			// Data 5 forwards the current menu state as the code, except in state 3.
			if ((5 == eventData) && (3 != this.menuState))
			{
				((GameFlow) LaneScreen.context.resources).dispatchEvent(22, menuState);
				consumed = true;
			}
			return consumed;
		}
		
		return consumed;
	}
	
	public final void setMenuState(int newState)
	{
		StageController stageController =  ((GameFlow) LaneScreen.context.resources).gameSettings;
		ChoiceNode choiceNode = stageController.stack;

		// The state is stored before the labels are built, so RIGHT_ITEM later forwards this
		// value.
		this.menuState = newState;

		setVisible(true);
		this.confirmed = false;

		switch (newState)
		{
		case 0:
			choiceNode = stageController.stack;
			// The first label text is 291 offset by the current branch's playerId.
			setLabel(0, 291 + (byte) choiceNode.branches[choiceNode.current].playerId);
			setLabel(1, 278);
			setToggles(10, false);
			break;
		case 1:
			PlayerSlot selected = LaneScreen.activePlayer();

			// Level 1 shows the selected player's label set and the header group.
			if (choiceNode.level == 1)
			{
				setLabel(0, 291 + (byte) selected.playerId);
				setLabel(1, 274);
				setLabel(2, 265);
				setToggles(3, true);
			}

			boolean cond = choiceNode.level == 1;

			if (!cond)
			{
				if (choiceNode.isTimed())
				{
					setLabel(0, 271);
				}
				else if (choiceNode.isTarget())
				{
					setLabel(0, 272);
				}

				boolean cond1;

				// Seat 1 swaps texts 267 and 268 between hint and footer and uses 273 instead of
				// 269 for the second label.
				if (1 == selected.seat)
				{
					cond1 = false;
				}
				else
				{
					cond1 = true;
				}

				if (cond1)
				{
					setLabel(1, 269);
					setLabel(4, 268);
					setLabel(5, 270);
					setLabel(6, 267);
				}
				else
				{
					setLabel(1, 273);
					setLabel(4, 267);
					setLabel(5, 270);
					setLabel(6, 268);
				}

				setToggles(7, true);
			}
			break;
		case 2:
			if (choiceNode.isTimed())
			{
				setLabel(0, 271);
			}
			else if (choiceNode.isTarget())
			{
				setLabel(0, 272);
			}

			setLabel(1, 275);
			setToggles(9, true);
			// Only state 2 is confirmed, so refreshView makes the list view the root instead of
			// the dialog.
			this.confirmed = true;
			break;
		case 3:
			if (choiceNode.isTimed())
			{
				setLabel(0, 271);
			}
			else if (choiceNode.isTarget())
			{
				setLabel(0, 272);
			}

			setLabel(1, 277);
			setToggles(8, true);
			break;
		}

		refreshView();
	}

	public final void refreshView()
	{
		if (this.confirmed)
		{
			this.listView.selectItem(0, false);
			LaneScreen.context.resources.replaceRoot(this.listView);
			return;
		}

		LaneScreen.context.resources.replaceRoot(this);
	}

	private void setLabel(int id, int textIndex)
	{
		GameFlow gameFlow = (GameFlow) LaneScreen.context.resources;
				
		// Text templates come from sprite pack 42, indexed by textIndex.
		ObjectReader objectReader = gameFlow.sceneManager.getSprite(42, true);

		Bundle text;
		Bundle template;
		Label targetLabel;
		
		ChoiceNode choiceNode = gameFlow.gameSettings.stack;
		PlayerSlot activePlayer = choiceNode.branches[choiceNode.current];

		PlayerSlot selectedPlayer = LaneScreen.activePlayer();

		choiceNode = gameFlow.gameSettings.stack;

		text = new Bundle(LaneScreen.toBundle(""));

		template = (Bundle) objectReader.getObject(textIndex);

		// Some templates get a player name substituted or appended; unlisted indices copy the
		// template as is.
		switch (textIndex)
		{
		case 265:
		case 268:
			LaneScreen.replaceToken(text, template, new Bundle(selectedPlayer.getLabel()));
			break;
		case 270:
			text.append(choiceNode.branches[1].getLabel());
			text.append(template);
			break;
		case 267:
			// If the selected player is also the current branch, text 267 names the branch
			// returned by getBranch instead.
			if (selectedPlayer == activePlayer)
			{
				activePlayer = choiceNode.getBranch();
			}

			LaneScreen.replaceToken(text, template, new Bundle(activePlayer.getLabel()));
			break;
		case 273:
			text.append(selectedPlayer.getLabel());
			text.append(template);
			break;
		case 275:
			text.append(template);
			text.append(choiceNode.branches[1].getLabel());
			text.append((Bundle) objectReader.getObject(276));
			break;
		default:
			text.append(template);
			break;
		}

		targetLabel = null;

		// Only ids 0, 1, 2, 4, 5 and 6 map to a label box.
		switch (id)
		{
		case 0:
			targetLabel = this.primaryBox;
			break;
		case 1:
			targetLabel = this.secondaryBox;
			break;
		case 2:
			targetLabel = this.titleBox;
			break;
		case 4:
			targetLabel = this.hintBox;
			break;
		case 5:
			targetLabel = this.tertiaryBox;
			break;
		case 6:
			targetLabel = this.footerBox;
			break;
		default:
			break;
		}

		Bundle copy = new Bundle(text);

		targetLabel.setText(copy);
	}

	private void setToggles(int toggleId, boolean shouldActivate)
	{
		// Each listed id shows at most one group: 3 shows the header, 7 the items and 9 the list.
		// For example, 8 and 10 hide all three.
		switch (toggleId)
		{
		case 3:
		case 7:
		case 8:
		case 9:
		case 10:
			this.headerGroup.setVisible(shouldActivate && 3 == toggleId);
			this.itemsGroup.setVisible(shouldActivate && 7 == toggleId);
			this.listView.setVisible(shouldActivate && 9 == toggleId);
			break;
		}
	}
	
}
