/*
 * Panel that uses a ScoreDisplay as its view, refreshes it on each open, and leaves event handling
 * to the base panel.
 */
package unnamed;

public class OverlayPanel extends PanelView
{
	public OverlayPanel()
	{
		view = new ScoreDisplay();
	}

	public final boolean handleEvent(Widget sender, int eventType, int param)
	{
		boolean handled = super.handleEvent(sender, eventType, param);

		if (handled) {
			return true;
		}

		return false;
	}

	public final void open()
	{
		super.open();
		view.refreshView();
	}
}
