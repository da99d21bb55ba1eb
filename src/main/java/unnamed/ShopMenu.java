/*
 * Settings menu with three on/off rows, where index 0 means on in each row's inner selection
 * group. setupSprites sets the rows silently from the shared options. Commands 10 and 12 read
 * their row back and apply it, starting or stopping audio or vibration. Command 11 flips the ready
 * flag, and 24 marks the save store dirty before falling through to command 1.
 */
package unnamed;

public class ShopMenu extends ListSelector {

   // overrides
   public final boolean onMenuCommand(int command) {
      GameFlow flow = (GameFlow) LaneScreen.context.resources;
      boolean handled = true;
      switch (command) {
      case 10: {
         boolean enabled;
         // Row 0: index 0 updates the flag on and starts sound 1; any other index stops the
         // channel.
         if (((SelectionGroup) ((SelectionGroup) this.selectionGroup).getEntity(0).getChild(1)).currentIndex == 0) {
            enabled = true;
         } else {
            enabled = false;
         }

         flow.options.updateFlag(enabled);
         if (enabled) {
            flow.audio.play((byte) 1, false);
         } else {
            flow.audio.channel.stop(-1);
         }
         break;
      }
      case 11: {
         Character options = flow.options;
         boolean ready;
         // Flips the stored value instead of reading row 1.
         if (!flow.options.ready) {
            ready = true;
         } else {
            ready = false;
         }

         options.ready = ready;
         break;
      }
      case 12: {
         int selected = ((SelectionGroup) ((SelectionGroup) this.selectionGroup).getEntity(2).getChild(1)).currentIndex;
         // Row 2 index 0 turns vibration on with a 1000 ms buzz; any other index stops the channel.
         flow.options.visible = selected == 0;
         if (flow.options.visible) {
            flow.audio.vibrate(1000);
         } else {
            flow.audio.channel.stop(-1);
            LaneScreen.getPalette();
         }
         break;
      }
      case 24:
         flow.saveStore.dirty = true;
         // Re-enters this method, so command 1 reaches the base class.
         this.onMenuCommand(1);
         break;
      default:
         handled = super.onMenuCommand(command);
      }

      return handled;
   }

   /**
    * Event 1 on an entity with alignX 7 or 8 sets label 0 from pack object 4 with argument 0, and
    * alignX 1 uses 9. Everything else goes to the base class.
    */
   public final boolean handleNodeEvent(Widget node, int event) {
      if (node instanceof Entity) {
         Entity group = (Entity) node;
         if (event == 1) {
            Bundle hint = (Bundle) this.screenPack.getObject(4);
            if (group.alignX == 8 || group.alignX == 7) {
               this.setLabel(0, hint, 0);
               return true;
            }

            if (group.alignX == 1) {
               this.setLabel(0, hint, 9);
               return true;
            }
         }
      }

      return super.handleNodeEvent(node, event);
   }

   public final void setupSprites() {
      super.setupSprites();
      // Selections here use notify false, so the rows match the options without firing replaceRoot
      // or events.
      SelectionGroup group = (SelectionGroup) ((SelectionGroup) this.selectionGroup).getEntity(0).getChild(1);
      int index;
      if (((GameFlow) LaneScreen.context.resources).options.status != 0) {
         index = 0;
      } else {
         index = 1;
      }

      group.selectItem(index, false);
      group = (SelectionGroup) ((SelectionGroup) this.selectionGroup).getEntity(1).getChild(1);
      if (((GameFlow) LaneScreen.context.resources).options.ready) {
         index = 0;
      } else {
         index = 1;
      }

      group.selectItem(index, false);
      group = (SelectionGroup) ((SelectionGroup) this.selectionGroup).getEntity(2).getChild(1);
      if (((GameFlow) LaneScreen.context.resources).options.visible) {
         index = 0;
      } else {
         index = 1;
      }

      group.selectItem(index, false);
   }
   // constructor
   public ShopMenu() {
      super(25);
   }
}
