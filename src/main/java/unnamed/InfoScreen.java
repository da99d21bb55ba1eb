/*
 * Item info screen that shows a title, a description and a selection row. setupSprites sizes the
 * description label to its line count. It then places the selection group just below the text,
 * capped when the text overflows its owner. For item 20 a colour panel replaces the scroll list,
 * and the row is fixed at 141. Command -102 swaps the first label's image index once and reapplies
 * both labels.
 */
package unnamed;

public class InfoScreen extends LevelScreen
{
	
	public int imageIdBase;
	public int itemId;
	public int imageIndexA;
	public int lastCode;
	public int imageIdB;

	public int subType;
	public int bonusType;
	public int slotIndex;
	
	public int imageIndexB;
	public boolean inventoryMode;

	public Bundle icon;
	public ColorBox panel;
	
	public final boolean onMenuCommand(int commandId)
	{
		boolean handled = true;

		// The first -102 sets imageIndexA to 29 and relabels; any repeat, or any other command,
		// goes to the base handler.
		if (commandId == -102 && this.lastCode != -102)
		{
			this.imageIndexA = 29;
			this.lastCode = -102;
			onLevelStart();
		}
		else
		{
			handled = super.onMenuCommand(commandId);
		}

		return handled;
	}

	public final void buildOverlay()
	{
		// Outside inventory mode the screen itself becomes the root instead of building the base
		// overlay.
		if (!this.inventoryMode)
		{
			LaneScreen.context.resources.replaceRoot(this);
		}
		else
		{	
			super.buildOverlay();
		}
	}
	
	public final void onLevelStart()
	{			
		setLabel(0, (Bundle) super.screenPack.getObject(this.imageIndexA), this.lastCode);
		setLabel(1, (Bundle) super.screenPack.getObject(this.imageIdB), this.imageIndexB);
	}

	public InfoScreen(int imageIdBase, int itemId, int imageIndexA, int lastCode, int imageIdB, int imageIndexB, boolean inventoryMode, int subType, int bonusType, int slotIndex)
	{
		super(27);
		this.imageIdBase = imageIdBase;
		this.itemId = itemId;
		this.imageIndexA = imageIndexA;
		this.lastCode = lastCode;
		this.imageIdB = imageIdB;
		this.imageIndexB = imageIndexB;
		this.inventoryMode = inventoryMode;
		this.subType = subType;
		this.bonusType = bonusType;
		this.slotIndex = slotIndex;
	}

	public final void setupSprites()
	{
		super.setupSprites();

		//select the current menu item
		((SelectionGroup) this.selectionGroup).selectItem(this.slotIndex, false);
		Bundle titleText = (Bundle) this.screenPack.getObject(this.imageIdBase);

		//setup the selected item
		Label titleLabel = (Label)this.screenPack.getObject(6);
		titleLabel.setText(new Bundle(titleText));

		// An itemId of -1 keeps whatever icon is already held.
		if (this.itemId != -1)
		{
			this.icon = (Bundle) this.screenPack.getObject(this.itemId);
		}
		
		Label infoLabel = (Label) this.screenPack.getObject(7);
		infoLabel.setText(new Bundle(this.icon));
		int lineHeight = infoLabel.font.getBytesRead();

		// Label height is line height times line count. For example, a line height of 12 and 5
		// lines give 60, and the row then goes at 72.
		int maxYa = lineHeight * infoLabel.lineCount;
		infoLabel.setSize(infoLabel.width, (short) maxYa);
		((ScrollList) this.screenPack.getObject(4)).alignItems();
		int maxY = maxYa + lineHeight;

		// If the row would fall at or past the owner's height, it is placed at 236.
		if (maxY >= infoLabel.owner.height)
		{
			maxY = 236;
		}
		
		boolean canBuy;
	
		// Item 20 shows colour panel 5 and hides scroll list 4, and the row goes to 141.
		canBuy = this.itemId == 20;		
		boolean isAvailable = canBuy;
		this.panel = (ColorBox)this.screenPack.getObject(5);
		this.panel.setVisible(canBuy);
		((Widget) this.screenPack.getObject(4)).setVisible(!canBuy);

		if (isAvailable)
		{
			maxY = 141;
		}
		
		this.selectionGroup.moveTo(this.selectionGroup.x, (short) maxY);
		this.selectionGroup.setVisible(this.inventoryMode);

		// Entities 8 and 9 carry subType and bonusType in alignX and are active only in inventory
		// mode.
		Entity entity = (Entity)this.screenPack.getObject(8);
		entity.alignX = (byte) this.subType;
		entity.setActive(this.inventoryMode);
		entity = (Entity)this.screenPack.getObject(9);
		entity.alignX = (byte) this.bonusType;
		entity.setActive(this.inventoryMode);
	}
}
