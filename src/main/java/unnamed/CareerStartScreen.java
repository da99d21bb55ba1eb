/*
 * Screen over pack 29 that sets label 4 to pack text 5 followed by the player's name, and gives
 * group 6 to the parent as target before loading.
 */
package unnamed;

public class CareerStartScreen
  extends GameScreen
{
  public CareerStartScreen()
  {
   super(29);
  }
  
  public final void setupSprites()
  {
   super.setupSprites();
   
   Bundle bundle = (Bundle)this.screenPack.getObject(5);
   
   Bundle b = LaneScreen.toBundle("");
   b.append(bundle);
   b.append(((GameFlow)LaneScreen.context.resources).options.name);
   
   Label label = (Label)this.screenPack.getObject(4);
   label.setText(b);
  }

  public final void loadLevel()
  {
    super.target = ((Group)this.screenPack.getObject(6));
    super.loadLevel();
  }
  
}
