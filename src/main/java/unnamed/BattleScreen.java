/*
 * Result screen over screen pack 32 that shows either a category banner or a single achievement,
 * chosen from the shared score tracker when sprites are set up. setupSprites consumes what it
 * shows: it clears the achievement flag it displays and stores a newly reached category, so each
 * award appears once. loadLevel hands two pack objects to the inherited target and panel before
 * parent loading, and destroy also releases sprite pack 9.
 */
package unnamed;

public class BattleScreen
  extends ThrowScreen
{
  
  public final void buildOverlay() {
    
    super.buildOverlay();
    
    triggerCellEffect();
  }
  
  public final void destroy()
  {
      super.destroy();
      
      // Releasing pack 32 leaves its dependencies cached; pack 9 (award images) is dropped here.
      ((GameFlow)LaneScreen.context.resources).sceneManager.releaseSprite(9);
  }
  
  public final void setupSprites()
  {
    super.setupSprites();
    
    ScoreTracker tracker = ((GameFlow)LaneScreen.context.resources).playerState;
    info = new Bundle();
    // Here 3 means no category change, and 5 in achievementIndex means no achievement has been
    // chosen yet.
    int categoryIndex = 3;
    int achievementIndex;
    
    boolean[] flags = tracker.newAchievements;
    
    // Flag 4 takes priority over any category change and over flags 0 to 3.
    if (flags[4])
    {
        flags[4] = false;
        achievementIndex = 4;
    }
    else
        achievementIndex = 5;
    if (achievementIndex == 5)
    {
        int bucket = tracker.bucketFor(((GameFlow)LaneScreen.context.resources).gameSettings.stack.mode);

        if (tracker.currentCategory != bucket)
        {
            tracker.currentCategory = bucket;

            categoryIndex = bucket;
        }

        // Only when the category is unchanged is the first set flag among 0 to 4 shown and
        // cleared; if none is set, achievementIndex stays 5.
        if (categoryIndex == 3)
            for (int i = 0; i < 5; i++)
                if (flags[i])
                {
                    flags[i] = false;
                    achievementIndex = i;
                    break;
                }
    }
    if (categoryIndex != 3)
    {
        int mode = ((GameFlow)LaneScreen.context.resources).gameSettings.stack.mode;
        SpriteView image = (SpriteView)this.screenPack.getObject(4);
        DataRecord frame = (DataRecord)this.screenPack.getObject(18);
        // Pack objects are indexed by category: category 1 uses animation 21 and title text 9.
        byte[] anim = (byte[])this.screenPack.getObject(20 + categoryIndex);

        image.setImage(frame);
        frame.parse(anim);
        LaneScreen.centerInParent(image);

        Bundle text = (Bundle)this.screenPack.getObject(8 + categoryIndex);
        info.append(text);
        info.append(LaneScreen.toBundle(" "));
        Bundle text2 = (Bundle)this.screenPack.getObject(16);
        info.append(text2);
        info.append(new Bundle(LaneScreen.laneValue(mode, categoryIndex)));
        Bundle text3 = (Bundle)this.screenPack.getObject(17);
        info.append(text3);
    }
    else
    {
        SpriteView image = (SpriteView)this.screenPack.getObject(4);
        int prefix = 0;
        // Achievement 4 moves frame and animation to objects 26 and 27; the others use 23 and 24,
        // with text at 11 plus the index, so 4 reads text 15.
        if (achievementIndex == 4)
            prefix = 3;
        DataRecord frame = (DataRecord)this.screenPack.getObject(23 + prefix);
        frame.parse((byte[])this.screenPack.getObject(24 + prefix));
        image.setImage(frame);
        LaneScreen.centerInParent(image);
        Bundle text = (Bundle)this.screenPack.getObject(11 + achievementIndex);
        info.append(text);
    }
    Entity entity = this.leftSoftKey;
    int alignX;
    // The left soft key sits at 47 when the tracker reports changes, and at 52 otherwise.
    if (((GameFlow)LaneScreen.context.resources).playerState.hasChanges()) {
      alignX = 47;
    } else {
      alignX = 52;
    }
    entity.alignX = (byte)alignX;
  }
  
  public final void loadLevel()
  {
    super.target = ((Group)this.screenPack.getObject(5));
    super.panel = ((Label)this.screenPack.getObject(6));
    super.loadLevel();
  }
  
  public BattleScreen()
  {
    super(32);
  }
}
