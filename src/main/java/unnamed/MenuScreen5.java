package unnamed;

public class MenuScreen5
  extends GameScreen
{
  public MenuScreen5()
  {
   super(29);
  }
  
  public final void setupSprites()
  {
   super.setupSprites();
   
   // The label text is resource 5 followed by the options title. The resource indices are tied to
   // this screen's layout.
   Bundle bundle = (Bundle)this.resources.resourceAt(5);
   
   Bundle b = GameplayScreen2.toText("");
   b.append(bundle);
   b.append(((GameFlow)GameplayScreen2.context.host).options.title);
   
   Label label = (Label)this.resources.resourceAt(4);
   label.setText(b);
  }

  public final void loadLevel()
  {
    // target must be set before super.loadLevel runs.
    super.target = ((Group)this.resources.resourceAt(6));
    super.loadLevel();
  }
  
}
