/*
 * Fills an options screen from its screenPack after the base setup. level picks the two text
 * Bundles: 6 + level and 9 + level, which keep the two ranges apart only for levels 0 to 2. Slot 1
 * gets Bundle 13 with 44 on a first run and Bundle 12 with 1 otherwise; slot 0 always gets Bundle
 * 15 with 58. The list is aligned after all labels are set.
 */
package unnamed;

public class OptionsScreen extends LevelScreen {
    public int level;
    
    public final void setupSprites() {
        super.setupSprites();
        GameFlow flow = ((GameFlow)LaneScreen.context.resources);
        Label firstLabel = ((Label)this.screenPack.getObject(4));
        Label secondLabel = ((Label)this.screenPack.getObject(5));
        firstLabel.setText(new Bundle(((Bundle)this.screenPack.getObject(6 + this.level))));
        secondLabel.setText(new Bundle(((Bundle)this.screenPack.getObject(9 + this.level))));
        int panelValue;
        int panelIndex;
        if(flow.firstRun) {
            panelValue = 44;
            panelIndex = 13;
        }
        else {
            panelValue = 1;
            panelIndex = 12;
        }

        this.setLabel(1, ((Bundle)this.screenPack.getObject(panelIndex)), panelValue);
        this.setLabel(0, ((Bundle)this.screenPack.getObject(15)), 58);
        ((ScrollList)this.selectionGroup).alignItems();
    }

    public OptionsScreen(int optionType) {
        super(41);
        this.level = optionType;
    }
}
