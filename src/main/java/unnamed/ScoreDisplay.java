package unnamed;

public class ScoreDisplay extends View
{
	/**
	 * Refreshes the shown value with the current score after the base update.
	 */
	public final void update()
	{
		super.update();

		GameFlow flow = (GameFlow)GameplayScreen2.context.resources;
		GameSettings gs = flow.gameSettings;

		int score = gs.getScore();
		display.setValue(score);
	}
}
