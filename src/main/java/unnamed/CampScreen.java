/*
 * List selector over pack 33 whose second entry is active only when the data loader's cursor is
 * positive; command 88 resets the loader, stage and save state, then runs command 34.
 */
package unnamed;

public class CampScreen extends ListSelector {
    public CampScreen() {
        super(33);
    }

    public final void setupSprites()
    {
      super.setupSprites();
      
      Entity node = ((SelectionGroup)super.selectionGroup).getEntity(1);
      
      RingBuffer loader = ((GameFlow)LaneScreen.context.resources).dataLoader;
      
      node.setActive(loader.cursor > 0);
    }

    public final boolean onMenuCommand(int param1)
    {
        GameFlow flow;
        switch (param1)
        {
            case 88:
                ((GameFlow)LaneScreen.context.resources).dataLoader.head = 0;
                flow = (GameFlow)LaneScreen.context.resources;
                StageController node = flow.gameSettings;
                node.phase = 0;
                node.mode = 4;
                node.loadAssets();
                flow.saveStore.saving = false;

                // After resetting, command 34 goes back through this same method, which hands it
                // to the parent handler.
                onMenuCommand(34);
                return true;
        }

        return super.onMenuCommand(param1);
    }
}
