/*
 * Profile and settings screen with two modes. In home mode it shows name and level rows; otherwise
 * it shows a right soft key and keeps a snapshot for cancel. Rows 3 and 4 pick the two weapon
 * values, and the flag row picks options.dead. Every change is written both into options.weapon
 * and into levelSlots[selected], the pair kept for each level index, so deselect can restore a
 * level's pair. loadLevel must allocate savedPosition and the four slots before the setup and sync
 * methods use them, and unloadLevel releases them.
 */
package unnamed;

public class ShopScreen extends GameScreen {

   // overrides
   public final void setupSprites() {
      GameFlow flow = (GameFlow) LaneScreen.context.resources;
      Character options = flow.options;
      // Pack objects 5 and 7 supply the heading and left soft key text in home mode, and 6 and 8
      // supply them otherwise.
      Label heading = (Label) this.screenPack.getObject(4);
      Bundle headingText;
      Bundle titleText;
      if (this.isHome) {
         headingText = (Bundle) this.screenPack.getObject(5);
         titleText = (Bundle) this.screenPack.getObject(7);
      } else {
         headingText = (Bundle) this.screenPack.getObject(6);
         titleText = (Bundle) this.screenPack.getObject(8);
      }

      heading.setText(headingText);
      Entity nameRow = ((SelectionGroup) this.selectionGroup).getEntity(0);
      // The name input is child 3 of row 0's second child; each setup clears its text before
      // start.
      MultiTapInput nameInput = (MultiTapInput) ((Group) nameRow.getChild(1)).getChild(3);
      // The name and level rows are active and visible only in home mode.
      nameRow.setActive(this.isHome);
      nameRow.setVisible(this.isHome);
      nameInput.card.setText(LaneScreen.toBundle(""));
      nameInput.start();
      nameInput.removeChar((byte) 64);
      nameInput.removeChar((byte) 32);
      Equipment weapon = options.weapon;
      Entity levelRow = ((SelectionGroup) this.selectionGroup).getEntity(1);
      SelectionGroup levelGroup = (SelectionGroup) levelRow.getChild(1);
      levelRow.setActive(this.isHome);
      levelRow.setVisible(this.isHome);
      levelGroup.setVisible(this.isHome);
      levelGroup.selectItem(options.level, false);
      ((SelectionGroup) ((SelectionGroup) this.selectionGroup).getEntity(3).getChild(1)).selectItem((short) weapon.values[0], false);
      ((SelectionGroup) ((SelectionGroup) this.selectionGroup).getEntity(4).getChild(1)).selectItem((short) weapon.values[1], false);
      SelectionGroup flagGroup = (SelectionGroup) ((SelectionGroup) this.selectionGroup).getEntity(2).getChild(1);
      int flagIndex;
      // The flag row uses index 1 for dead and index 0 for alive; syncFlag reads it the same way.
      if (options.dead) {
         flagIndex = 1;
      } else {
         flagIndex = 0;
      }

      flagGroup.selectItem((short) flagIndex, false);
      flow.saveStore.dirty = true;
      super.setupSprites();
      // The syncs write the silent selections back into options.weapon and levelSlots[selected],
      // and reload the flags.
      this.syncFlag();
      this.syncPriceX();
      this.syncPriceY();
      // Colour cells start disabled; deselect enables them with tile values.
      this.updateSlotCells(3, (byte) 0, false);
      this.updateSlotCells(4, (byte) 1, false);
      this.leftSoftKeyLabel.setText(titleText);
      Entity panel = this.rightSoftKey;
      boolean showPanel;
      // The right soft key is active and visible only outside home mode.
      if (!this.isHome) {
         showPanel = true;
      } else {
         showPanel = false;
      }

      panel.setActive(showPanel);
      Widget panelWidget = this.rightSoftKey;
      if (!this.isHome) {
         showPanel = true;
      } else {
         showPanel = false;
      }

      panelWidget.setVisible(showPanel);
      // A snapshot of the weapon values and dead flag, which command -109 restores.
      if (!this.isHome) {
         Character current = ((GameFlow) LaneScreen.context.resources).options;
         Equipment currentWeapon = current.weapon;
         byte value = currentWeapon.values[0];
         this.savedPosition.values[0] = value;
         value = currentWeapon.values[1];
         this.savedPosition.values[1] = value;
         this.savedFlag = current.dead;
      }
   }

   public final void unloadLevel() {
      this.savedPosition = null;

      for (int index = 0; index < 4; ++index) {
         this.levelSlots[index] = null;
      }

      super.unloadLevel();
   }

   /**
    * Assumes the node is a MultiTapInput. Empty text (first char 0) hides the detail key, and
    * event 1 with exactly one char shows it. Always reports the command as handled.
    */
   public final boolean handleNodeCommand(Widget node, int event) {
      Bundle text = ((MultiTapInput) node).card.text;
      if (text.data[0] == 0) {
         this.showDetail(false);
      } else if (event == 1 && LaneScreen.stringLength(text.data) == 1) {
         this.showDetail(true);
      }

      return true;
   }

   public final boolean onMenuCommand(int command) {
      Character options = ((GameFlow) LaneScreen.context.resources).options;
      boolean handled = true;
      switch (command) {
      // Cancel: restores the snapshot, reloads the flags, then runs command 1 through this method
      // so it reaches the base class.
      case -109: {
         Character current = ((GameFlow) LaneScreen.context.resources).options;
         Equipment weapon = current.weapon;
         weapon.values[0] = this.savedPosition.values[0];
         weapon.values[1] = this.savedPosition.values[1];
         current.dead = this.savedFlag;
         ((GameFlow) LaneScreen.context.resources).gameSettings.loadFlags();
         this.onMenuCommand(1);
         break;
      }
      // The level row index is passed both to selectItem and to options.setLevel.
      case 14:
         this.selectItem(((SelectionGroup) ((SelectionGroup) this.selectionGroup).getEntity(1).getChild(1)).currentIndex);
         ((GameFlow) LaneScreen.context.resources).options.setLevel((short) ((SelectionGroup) ((SelectionGroup) this.selectionGroup).getEntity(1).getChild(1)).currentIndex);
         break;
      // Syncs value 0, then loads the updated weapon into the selected item.
      case 15:
         this.syncPriceX();
         this.items[this.selected].loadState(((GameFlow) LaneScreen.context.resources).options.weapon);
         break;
      case 16:
         this.syncPriceY();
         this.items[this.selected].loadState(((GameFlow) LaneScreen.context.resources).options.weapon);
         break;
      case 20:
         this.syncFlag();
         break;
      // In home mode an empty name sends command 30, and otherwise stores a copy of the text as
      // options.name and sends 51. Outside home mode it only sends command 1.
      case 71:
         if (this.isHome) {
            MultiTapInput nameInput = (MultiTapInput) ((Group) ((SelectionGroup) this.selectionGroup).getEntity(0).getChild(1)).getChild(3);
            if (nameInput.card.text.data[0] == 0) {
               this.onMenuCommand(30);
            } else {
               Bundle name = new Bundle(nameInput.card.text);
               options.name = null;
               options.name = name;
               this.onMenuCommand(51);
            }
         } else {
            this.onMenuCommand(1);
         }
         break;
      default:
         handled = super.onMenuCommand(command);
      }

      return handled;
   }

   /**
    * Allocates the snapshot and four slots before the base class loads, so setup can write into
    * them.
    */
   public final void loadLevel() {
      this.target = (Group) this.screenPack.getObject(10);
      this.savedPosition = new Equipment();

      for (int index = 0; index < 4; ++index) {
         this.levelSlots[index] = new Equipment();
      }

      super.loadLevel();
   }

   public final void deselect() {
      // The level row index picks the slot, so it must be 0..3 to stay inside levelSlots.
      this.selected = ((SelectionGroup) ((SelectionGroup) this.selectionGroup).getEntity(1).getChild(1)).currentIndex;
      // Copies the slot's two values into the live weapon before the rows are set to match them.
      Equipment weapon = ((GameFlow) LaneScreen.context.resources).options.weapon;

      for (int index = 0; index < 2; ++index) {
         weapon.values[index] = this.levelSlots[this.selected].values[index];
      }

      super.deselect();
      ((SelectionGroup) ((SelectionGroup) this.selectionGroup).getEntity(3).getChild(1)).selectItem((short) this.levelSlots[this.selected].values[0], false);
      ((SelectionGroup) ((SelectionGroup) this.selectionGroup).getEntity(4).getChild(1)).selectItem((short) this.levelSlots[this.selected].values[1], false);
      // Cells are enabled here with values from items[selected].tiles.
      this.updateSlotCells(3, (byte) 0, true);
      this.updateSlotCells(4, (byte) 1, true);
   }

   public final void applyChange(Entity entity, boolean changed, boolean notify) {
      super.applyChange(entity, changed, notify);
      // Acts only when phase is 3; otherwise only the base change runs.
      if (this.phase != 3) {
         return;
      }

      // Shown only while the current node lies in the name row and its text input is not empty.
      if (entity == ((SelectionGroup) this.selectionGroup).getEntity(0) && entity.containsNode(LaneScreen.context.resources.currentNode)) {
         boolean empty;
         if (((MultiTapInput) ((Group) entity.getChild(1)).getChild(3)).card.text.data[0] == 0) {
            empty = true;
         } else {
            empty = false;
         }

         this.showDetail(!empty);
         return;
      }

      this.showDetail(false);
   }
   // fields
   public boolean isHome;
   public Equipment savedPosition;
   public boolean savedFlag;
   public Equipment[] levelSlots = new Equipment[4];

   // methods
   public ShopScreen(boolean home) {
      super(30);
      this.isHome = home;
   }

   /**
    * Shows pack object 9 as the right soft key label, or an empty label with the key hidden.
    */
   private void showDetail(boolean show) {
      Bundle text;
      if (show) {
         text = (Bundle) this.screenPack.getObject(9);
      } else {
         text = new Bundle();
      }

      this.rightSoftKeyLabel.setText(text);
      this.rightSoftKey.setVisible(show);
   }

   /**
    * Cell i of a row reads tiles[axis * 3 + i]. For example, axis 1 with index 2 gives tiles[5].
    * Disabling leaves the values as they are.
    */
   private void updateSlotCells(int row, byte axis, boolean enabled) {
      SelectionGroup group = (SelectionGroup) ((SelectionGroup) this.selectionGroup).getEntity(row).getChild(1);

      for (int index = 0; index < group.count; ++index) {
         ColorBox cell = (ColorBox) ((Group) group.getEntity(index).getChild(0)).getChild(0);
         if (enabled) {
            cell.setValue(this.items[this.selected].tiles[axis * 3 + (byte) index]);
            cell.setEnabled(true);
         } else {
            cell.setEnabled(false);
         }
      }

   }

   /**
    * Row 3 index goes into value 0 of both the live weapon and the current level slot.
    */
   private void syncPriceX() {
      Equipment weapon = ((GameFlow) LaneScreen.context.resources).options.weapon;
      short selected = (short) ((SelectionGroup) ((SelectionGroup) this.selectionGroup).getEntity(3).getChild(1)).currentIndex;
      weapon.values[0] = (byte) selected;
      this.levelSlots[this.selected].values[0] = (byte) selected;
   }

   /**
    * Row 4 index goes into value 1 of both the live weapon and the current level slot.
    */
   private void syncPriceY() {
      Equipment weapon = ((GameFlow) LaneScreen.context.resources).options.weapon;
      short selected = (short) ((SelectionGroup) ((SelectionGroup) this.selectionGroup).getEntity(4).getChild(1)).currentIndex;
      weapon.values[1] = (byte) selected;
      this.levelSlots[this.selected].values[1] = (byte) selected;
   }

   /**
    * Index 0 clears dead and any other index sets it; loadFlags then runs after each change.
    */
   private void syncFlag() {
      Character options = ((GameFlow) LaneScreen.context.resources).options;
      boolean flag;
      if (((SelectionGroup) ((SelectionGroup) this.selectionGroup).getEntity(2).getChild(1)).currentIndex == 0) {
         flag = false;
      } else {
         flag = true;
      }

      options.dead = flag;
      ((GameFlow) LaneScreen.context.resources).gameSettings.loadFlags();
   }
}
