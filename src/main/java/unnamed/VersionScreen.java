/*
 * Version screen that adds the app's expected version to the label text, plus an error suffix when
 * the installed one differs. The installed value is read from the MIDlet-Version property, and a
 * missing value or a null pointer counts as the text NULL. The expected version is built from
 * number bundles joined by dots. The result is shown whether or not it matches, followed by suffix
 * object 5, and the list is then realigned.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public class VersionScreen extends ListSelector
{
	public VersionScreen()
	{
		super(23);
	}

	public final void setupSprites()
	{
		super.setupSprites();

		Label versionLabel = (Label)this.screenPack.getObject(4);

		Bundle text = new Bundle();
		text.append(versionLabel.text);

		Bundle propertyName = LaneScreen.toBundle("MIDlet-Version");

		Object property;
	
		try
		{
			property = ((MIDlet) LaneScreen.context.app).getAppProperty(LaneScreen.toJavaString(propertyName));
		}
		catch (NullPointerException e)
		{
			// A null app reference throws here, and the value is treated like an absent property.
			property = "NULL";
		}

		if (property == null)
		{
			property = "NULL";
		}

		Bundle installed = new Bundle(LaneScreen.toBundle((String) property));
		Bundle dot = new Bundle(LaneScreen.toBundle("."));

		//the expected version 1.7.49
		Object expected = new Bundle((byte) 1);
		((Bundle)expected).append(dot);
		Bundle minor = new Bundle((byte) 7);
		((Bundle)expected).append(minor);
		((Bundle)expected).append(dot);
		Bundle build = new Bundle((short) 49);
		((Bundle)expected).append(build);
		expected = new Bundle((Bundle)expected);

		Object shown;
		// Only the expected version is ever displayed; the installed value is used just for this
		// comparison.
		if (installed.equalsText((Bundle)expected))
		{
			shown = expected;
		}
		else
		{
			Bundle errorText = LaneScreen.toBundle("-Error");
			((Bundle)expected).append(errorText);
			shown = expected;
		}

		text.append((Bundle)shown);
		Bundle suffix = (Bundle) this.screenPack.getObject(5);
		text.append(suffix);

		versionLabel.setText(text);
		((ScrollList) this.selectionGroup).alignItems();
	}
}
