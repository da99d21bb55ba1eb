/*
 * Bonus detail screen. It takes its widgets from sprite pack 42 and, on refresh, shows the current
 * Bonus stage label with the next frame index in the header. It also hides ball icons from the
 * right as hits grow. The counter is updated on every refresh, whether or not the rest runs.
 */
package unnamed;

public class DetailScreen extends ScoreboardController {

   // overrides
   public final void onShow() {
      // Shows frame 7 on the counter each time the screen is shown.
      this.counter.setFrame(7);
   }

   public final void loadWidgets() {
      // The fields are filled from pack objects before super.loadWidgets runs.
      ObjectReader reader = ((GameFlow) LaneScreen.context.resources).sceneManager.getSprite(42, true);
      this.panelY = (Group) reader.getObject(39);
      this.slots = (Group) reader.getObject(30);
      this.panelD = (Group) reader.getObject(40);
      this.counter = (BallPanel) reader.getObject(42);
      this.fadeTimer = new StepGroup((Timeline) reader.getObject(49), 250);
      super.loadWidgets();
   }

   public final void refresh(boolean force) {
      // The header and balls are rebuilt only when forced or while selecting.
      if (force || this.selecting) {
         Group slots = this.slots;
         ObjectReader reader = ((GameFlow) LaneScreen.context.resources).sceneManager.getSprite(42, true);
         Bonus info = (Bonus) this.getCurrentInfo();
         int level = info.stage;
         int hits = info.hits;
         Group header = (Group) slots.getChild(0);
         Bundle text = new Bundle(LaneScreen.toBundle(""));
         // Header text appears only while hits < 3. For example, stage 2 with 1 hit gives object
         // 308, " : ", then frameIndex(2, 2). At 3 or more hits the label is empty.
         if (hits < 3) {
            text.append((Bundle) reader.getObject(306 + level));
            text.append(new Bundle(LaneScreen.toBundle(" : ")));
            text.append(new Bundle(info.frameIndex(level, hits + 1)));
         }

         ((Label) header.getChild(1)).setText(new Bundle(text));
         slots = this.slots;
         int remaining = ((Bonus) this.getCurrentInfo()).hits;
         Group balls = (Group) ((Group) slots.getChild(1)).getChild(1);
         BallPanel third = (BallPanel) balls.getChild(2);
         BallPanel second = (BallPanel) balls.getChild(1);
         BallPanel first = (BallPanel) balls.getChild(0);
         // Each hit hides one icon, starting at the third. For example, 1 hit hides the third and
         // shows the first two with frame 5. At 3 hits all are hidden, and other values leave them
         // as they are.
         switch (remaining) {
         case 0:
            third.setFrame(5);
            third.setVisible(true);
            second.setFrame(5);
            second.setVisible(true);
            first.setFrame(5);
            first.setVisible(true);
            break;
         case 1:
            third.setVisible(false);
            second.setFrame(5);
            second.setVisible(true);
            first.setFrame(5);
            first.setVisible(true);
            break;
         case 2:
            third.setVisible(false);
            second.setVisible(false);
            first.setFrame(5);
            first.setVisible(true);
            break;
         case 3:
            third.setVisible(false);
            second.setVisible(false);
            first.setVisible(false);
            break;
         default:
            break;
         }
      }

      this.updateCounter();
   }
}
