/*
 * Scroll list that keeps one selected index, highlights that item, aligns the layout to it and
 * turns the scroll arrows on or off. Steps can wrap and can skip inactive entries. currentIndex
 * can move silently while lastSelectedIndex records the item last drawn as selected; moveSelection
 * with notify restores the drawn index before selectItem swaps the highlight.
 */
package unnamed;

public class SelectionGroup extends ScrollList {

   // overrides
   public final void readFrom(ObjectReader reader) {
      super.readFrom(reader);
      // Reads the index and two flags after the base data; a negative index leaves nothing
      // selected.
      int initialIndex = reader.readInt();
      this.skipDisabled = reader.readBoolean();
      this.wrapAround = reader.readBoolean();
      if (initialIndex >= 0) {
         this.selectItem(initialIndex, false);
      }
   }

   public final Widget getRoot() {
      // Goes down through the selected item to its root; with no selection the list itself is the
      // root.
      return this.currentIndex == -1 ? this : this.getItem(this.currentIndex).getRoot();
   }

   // constructor
   public SelectionGroup() {
      // No selection at the start, with inactive entries skipped and no wrapping.
      this.skipDisabled = true;
      this.currentIndex = -1;
      this.lastSelectedIndex = -1;
      this.horizontal = false;
   }

   // methods
   public final void updateScrollHints() {
      if (this.rightArrow != null) {
         if (!this.wrapAround) {
            int current = this.currentIndex;
            int last = this.count - 1;
            int lastActive = -1;
            int firstActive = -1;

            // find the first and the last active item
            for (int index = 0; index < this.count; ++index) {
               if (firstActive == -1 && ((Entity) this.items[index]).active) {
                  firstActive = index;
               }

               if (lastActive == -1 && ((Entity) this.items[last - index]).active) {
                  lastActive = last - index;
               }

               if ((firstActive | lastActive) != -1) {
                  break;
               }
            }

            Entity arrow = this.rightArrow;
            boolean enabled;
            // The right arrow is on only if an active item lies after the current one.
            if (current < lastActive) {
               enabled = true;
            } else {
               enabled = false;
            }

            arrow.setActive(enabled);
            arrow = this.leftArrow;
            if (current > firstActive) {
               enabled = true;
            } else {
               enabled = false;
            }

            arrow.setActive(enabled);
         } else {
            this.rightArrow.setActive(true);
            this.leftArrow.setActive(true);
         }
      }
   }

   /**
    * Steps by delta until it reaches an active item, or any item when skip is off. For example,
    * with count 5, start 3, item 4 inactive and delta +1: 4 is skipped, 5 wraps to 0, no-wrap
    * steps back to 4, which is inactive, so the selection stays at 3.
    */
   public final void moveSelection(int delta, boolean notify) {
      int start = this.currentIndex;
      int next = start;
      int total = this.count;
      boolean wrap = this.wrapAround;
      boolean skip = this.skipDisabled;

      do {
         next += delta;
         int unwrapped = next;
         if (next < 0) {
            next = total - 1;
         }

         if (next >= total) {
            next = 0;
         }

         // With wrapping, coming back to the start ends the loop, so a full circle with no active
         // item stays at start.
         if (wrap) {
            if (next == start) {
               break;
            }
         } else if (next != unwrapped) {
            next = unwrapped - delta;
            if (skip && !((Entity) this.items[next]).active) {
               next = this.currentIndex;
            }

            break;
         }
      } while (skip && !((Entity) this.items[next]).active);

      if (notify) {
         // The silent branch below changes currentIndex without touching visuals, so it is
         // rolled back to the last shown item before selectItem hides the old one.
         if (this.lastSelectedIndex != this.currentIndex) {
            this.currentIndex = this.lastSelectedIndex;
         }

         this.selectItem(next, true);
         // Event -113 is dispatched after the highlight has moved.
         this.dispatch(this, -113, 0);
      } else {
         this.currentIndex = next;
      }
   }

   /**
    * Selects the first item whose alignY matches, skipping inactive items only when skipDisabled
    * is set. The item is focused unless key is -122. Returns false when no item matches.
    */
   public final boolean isKeyHandled(int key, int alignY) {
      for (int index = 0; index < this.count; ++index) {
         Entity item = (Entity) this.items[index];
         if (!item.active && this.skipDisabled || alignY != item.alignY) {
            continue;
         }

         this.selectItem(index, true);
         boolean focused;
         if (key != -122) {
            focused = true;
         } else {
            focused = false;
         }

         item.setFocused(focused);
         return true;
      }

      return false;
   }

   public final void step(int delta) {
      this.moveSelection(delta, true);
   }

   public final Entity getEntity(int index) {
      return (Entity) super.getItem(index);
   }

   /**
    * Selecting the index that is already current does nothing. A new index moves the highlight,
    * aligns the layout and updates the arrows; with notify, the item is also passed to
    * replaceRoot.
    */
   public final void selectItem(int index, boolean notify) {
      int previous = this.currentIndex;
      if (previous != index) {
         this.currentIndex = index;
         if (previous >= 0) {
            ((Entity) this.items[previous]).setHighlighted(false);
         }

         Entity item = (Entity) this.items[index];
         this.layout.alignTo(item, false);
         item.setHighlighted(true);
         this.updateScrollHints();
         if (notify) {
            LaneScreen.context.resources.replaceRoot(item);
         }

         this.lastSelectedIndex = this.currentIndex;
      }
   }
   // fields
   public boolean wrapAround;
   /**
    * -1 means no selection; it can run ahead of lastSelectedIndex after silent moves.
    */
   public int currentIndex;
   public boolean skipDisabled;
   public int lastSelectedIndex;
}
