package unnamed;

public class ScoreDisplay extends View
{
	/**
	 * After the base refresh, the board shows the current pins-down mask.
	 */
	public final void refreshView()
	{
		super.refreshView();

		GameFlow flow = (GameFlow)LaneScreen.context.resources;
		StageController gs = flow.gameSettings;

		int score = gs.getCurrentValue();
		model.handleKey((short) score);
	}
}
