/*
 * Slides a strip of 88 row panels sideways as a timed player advances. Each update scales the
 * player's value by speed, derives a slope from origin toward target, and places rows 0 to 86
 * along a line ending at row 87. Any of the two voices sharing a row's y moves with that row.
 * loadAssets fills rows from reader objects 68 to 155 and sets the player's timelines and timing;
 * stopAll clears the rows.
 */
package unnamed;

public class ScrollingRowList extends TimedPlayer
{
	public BallPanel[] rows;
	public Point origin;
	public Point target;
	public int speed;
	
	@Override
	public final void stopAll() 
	{
		// The rows are released before the base player stops.
		for(int i = 0; i < rows.length; i++)
			rows[i] = null;
		super.stopAll();
	}
	
	public ScrollingRowList()
	{
		// 88 matches the loadAssets loop and the 0 and 87 indexes in update.
		rows = new BallPanel[88];
		speed = 0;
		origin = new Point(0, 0);
		target = new Point(0, 0);
	}
	
	@Override
	public final void update() 
	{
		super.update();
		
		// 16.16 fixed point throughout
		int time = (int)((long)(int)(((long)(getValue() << 16) << 16) / 16711680) * speed >> 16);
		
		Point p1 = new Point(time + origin.x, origin.y);
		// A 16.16 ratio dx/dy times -88 in 16.16, because (x + 88) << 16 is subtracted from x <<
		// 16; target.y must differ from p1.y.
		int slope = (int)((long)(int)(((long)(target.x - p1.x) << 16) / (target.y - p1.y))
				* ((rows[0].x << 16) - (rows[0].x + 88 << 16)) >> 16);
		// Row 87 is not moved and anchors the line.
		int base = rows[87].x << 16; 
		int offset = slope + base;
		// 5767168 is 88 << 16, so step is slope / 88. With dx/dy 0.5, slope is -44 and step -0.5,
		// putting row 0 at base - 44 and row 10 at base - 39.
		int step = (int)(((long)(offset - base) << 16) / 5767168);
		for(int i = 0; i < 87; i++) 
		{
			short my = (short)(offset - step * i >> 16);
			rows[i].moveTo(my, rows[i].y);
			for(int g = 0; g < 2; g++)
			{
				// A voice on the same y as a row follows that row's new x.
				if(voices[g].y == rows[i].y) 
				{
					voices[g].moveTo(my, voices[g].y);
				}
			}
		}
	}
	
	@Override
	public final void loadAssets()
	{
		super.loadAssets();
		final ObjectReader reader = 
				((GameFlow)LaneScreen.context.resources).sceneManager.getSprite(42, true);
		slotMain = (Timeline)reader.getObject(224);
		duration = 2500;
		slotH = (Timeline)reader.getObject(225);
		startTick = 250;
		slotV = (Timeline)reader.getObject(223);
		loopStart = 500;
		levelBar = (Widget)reader.getObject(62);
		for(int i = 0; i < 88; i++)
			rows[i] = (BallPanel)reader.getObject(68 + i);
	}
}
