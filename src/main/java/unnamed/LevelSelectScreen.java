/*
 * Settings screen that edits one of three Character fields: maxHp, speed or agility, chosen by
 * maxMp. setupSprites picks the matching title and stored value and preselects that choice. It
 * disables the entry equal to the character's level and writes the choice back through command 14.
 * selectItem shows the target group only for indices 0 to 3, and a separate sprite only at index
 * 5.
 */
package unnamed;

public class LevelSelectScreen extends GameScreen
{
    public LevelSelectScreen()
    {
		super(38);
		this.paused = false;
    }
	
    public final void selectItem(int index)
    {
        boolean showText = index >= 0 && index < 4;
		
        // Only indices 0 to 3 reach the base selectItem; others just hide the target.
        if (showText )
        {
			super.selectItem(index);
            this.target.setVisible(showText);
        }
		else 
		{
			this.target.setVisible(showText);
		}
		
		SpriteView spriteView = (SpriteView)this.screenPack.getObject(8);
		showText = index == 5;
		spriteView.setVisible(showText);
    }
	
    public final boolean onMenuCommand(int commandId)
	{
		GameFlow gameFlow  = (GameFlow) LaneScreen.context.resources;
		Character character = gameFlow.options;
		boolean handled = true;
		
		switch (commandId)
		{
		// maxMp picks which field receives the choice: 0 for maxHp, 1 for speed, 2 for agility.
		// Any other value stores nothing but still marks the save dirty.
		case 14:
			SelectionGroup contentGroup =  (SelectionGroup) this.selectionGroup;
			Entity firstItem = contentGroup.getEntity(0);
			// The choice list is child 1 of the first entity in the selection group.
			SelectionGroup choices = (SelectionGroup) firstItem.getChild(1);
			int count = choices.currentIndex;

			if (character.maxMp  == 0)
			{
				character.maxHp = count;
			}
			else if ( 1 == character.maxMp)
			{
				character.speed = count;
			}
			else if ( 2 == character.maxMp)
			{
				character.agility = count;
			}
			
			selectItem(choices.currentIndex);
			gameFlow.saveStore.dirty = true;
			
			return true;
		// Reloads the stage config, then falls through so the base handler still sees 87.
		case 87:
			StageController stageController = gameFlow.gameSettings;
			stageController.loadConfig();
		default:	
			handled = super.onMenuCommand(commandId);
		}
		
		return handled;
	}

	public final void setupSprites()
	{
		this.screenPack.getObject(4);
		int i = -1;
		int j = -1;
		
		Character character = ((GameFlow) LaneScreen.context.resources).options;
		int h = character.maxMp;
		
		// Title object 5, 6 or 7 matches the field edited; if maxMp is none of 0 to 2, i and j
		// stay -1.
		if (h == 0)
		{
			i = 5;
			j = character.maxHp;
		}
		else if (1 == h)
		{
			i = 6;
			j = character.speed;
		}
		else if (2 == h)
		{
			i = 7;
			j = character.agility;
		}

		((Label)this.screenPack.getObject(4)).setText(new Bundle((Bundle) this.screenPack.getObject(i)));
		boolean validEntryId = j >= 0 && j < 4;

		// A stored value outside 0 to 3 selects entry 0 instead.
		this.selected = (validEntryId ? j : 0);

		int gameSlot = character.level;
		SelectionGroup contentGroup = (SelectionGroup)this.selectionGroup;
		Entity firstItem = contentGroup.getEntity(0);
		SelectionGroup choices = (SelectionGroup)firstItem.getChild(1);
		choices.selectItem(j, false);

		for (int index = 0; index < choices.count; index++)
		{
			Entity item = choices.getEntity(index);
			// The entry whose index equals character.level is made inactive, for example entry 2
			// when level is 2.
			item.setActive(gameSlot != index);
		}

		super.setupSprites();
		this.target.setVisible(validEntryId);
		// Writes the current choice back and marks the save dirty.
		onMenuCommand(14);
	}

	public final void loadLevel()
	{
		// selectItem uses target, so it is resolved here before the base load.
		this.target = (Group)this.screenPack.getObject(9);
		super.loadLevel();
	}
}
