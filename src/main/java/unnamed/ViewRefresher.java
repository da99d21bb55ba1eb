package unnamed;

/**
 * View that refreshes its target control from the game settings.
 */
public class ViewRefresher
    extends View
{
    /**
     * target must be set before refreshing. The value comes from gameSettings.getBalance().
     */
    public final void refreshView()
    {
        super.refreshView();

        // Push the current settings value into the target control
        int balance =
            ( ( GameFlow ) LaneScreen.context.resources )
                .gameSettings
                .getBalance();
        this.model.updateSprites( balance );
    }

    public ViewRefresher()
    {
    }
}
