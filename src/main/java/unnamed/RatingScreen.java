/*
 * Rating screen that plays a chain of timed animations. Each step is linked to an event id, and
 * handleEvent starts the next step when that id arrives. Timers report as event type 14 and the
 * ticker as type 19. In mode 1 the ticker's EVT_PHASE starts the chain: score, prize, bonus
 * reveal, panels one by one, then EVT_FINAL resets everything and loops. Other modes start
 * startTimer directly and reveal a number of panels derived from the player's score. loadLevel
 * must create the timers before setupSprites and the handlers use them.
 */
package unnamed;

public class RatingScreen extends GameScreen
{
	//event ids
	private static final int EVT_PHASE = 1000;
	private static final int EVT_SCORE = 1001;
	private static final int EVT_PRIZE = 1002;
	private static final int EVT_BONUS = 1003;
	private static final int EVT_MSG = 1004;
	private static final int EVT_REVEAL = 1005;
	private static final int EVT_FINAL = 1006;

	//the timers used to drive the panel reveal animations
	public StepGroup[] ballTimers = new StepGroup[5];
	
	//the timers used to drive the other transition animations
	public StepGroup leftTimer, startTimer, resultTimer, endTimer, bonusTimer;
	/**
	 * Drives the score label inside its group; its events arrive as type 19, and it starts linked
	 * to EVT_PHASE.
	 */
	public Missile ticker;
	

	//the panels revealed one after another
	public BallPanel[] spinners = new BallPanel[5];

	//the number of panels to reveal
	public int spinCount;

	//the panel currently being revealed
	public int spinIndex;

	public SpriteView sidebar;

	public Group hintPanel;

	public Label scoreBoard;

	//envelope data of the fill animation
	public short[] weights;

	/**
	 * Mode 1 loops the full reveal with five panels; mode 3 adds the bonus sound and a tick-based
	 * fill start; other values take panels from the score.
	 */
	public byte mode;

	public boolean finalReached;

	public boolean hasBonus;
	
	//Game screen dispatcher
	public final boolean handleEvent(Widget widget,
			int eventType, int eventId) 
	{
		boolean bool;

		// Type 14 events come from the StepGroup timers, each linked to the id of the step that
		// should follow.
		if (14 == eventType)
		{
			bool = true;
	
			if (eventId == EVT_SCORE)
			{
				// Mode 1 shows prize text object 34 and passes control to the ticker, which
				// reports EVT_PRIZE; other modes go straight to the first panel.
				if (this.mode == 1)
				{
					Bundle prizeText = (Bundle) this.screenPack.getObject(34);

					short code = (short) this.scoreBoard.font.readAll(prizeText);
					this.scoreBoard.setSize(code, (short) 28);
					this.scoreBoard.setText(prizeText);
					this.ticker.setLink(this, EVT_PRIZE);
					this.ticker.launch(-1);
				}
				else
				{
					this.leftTimer.complete();
					
					if (this.hasBonus)
					{

						this.spinners[this.spinIndex].setVisible(true);
							
						this.ballTimers[this.spinIndex].complete();
						this.ballTimers[this.spinIndex].setLink(this, EVT_REVEAL);
						playBonusSound();	
					}
				}
			}
			else if (eventId == EVT_FINAL)
			{
				// Every timer and panel returns to its start and the ticker is relaunched, so mode
				// 1 replays the whole sequence.
				if (this.mode == 1)
				{
					this.finalReached = true;
					updateIndicators();
					this.hintPanel.setVisible(false);
					this.sidebar.setVisible(false);
					this.leftTimer.target = null;
					this.leftTimer.index = -1;
					this.leftTimer.complete();
					this.leftTimer.begin(0);
					this.startTimer.target = null;
					this.startTimer.index = -1;
					this.startTimer.complete();
					this.startTimer.begin(0);
					this.resultTimer.target = null;
					this.resultTimer.index = -1;
					this.resultTimer.begin(0);
					this.endTimer.target = null;
					this.endTimer.index = -1;
					this.endTimer.begin(0);
					this.spinIndex = 0;

					for (int i = 0; i < 5; i++)
					{
						this.spinners[i].setVisible(false);
						this.ballTimers[i].target = null;
						this.ballTimers[i].index = -1;
						this.ballTimers[i].begin(0);
					}

					this.bonusTimer.target = null;
					this.bonusTimer.index = -1;
					this.bonusTimer.begin(0);
					this.ticker.detach();
					this.ticker.setLink(this, EVT_PHASE);
					showScoreLabel();
					scheduleStart();
				}

			}
			else if (eventId == EVT_BONUS)
			{
				// In mode 1 the first panel reveal and the hint message start together; bonusTimer
				// reports EVT_MSG to hide the hint again.
				if (this.mode == 1)
				{
					this.spinners[this.spinIndex].setVisible(true);
						
					this.ballTimers[this.spinIndex].complete();
					this.ballTimers[this.spinIndex].setLink(this, EVT_REVEAL);
					playBonusSound();

					this.leftTimer.complete();
					this.hintPanel.setVisible(true);
					this.bonusTimer.setLink(this, EVT_MSG);
					this.bonusTimer.complete();
				}
			}
			else if (eventId == EVT_MSG)
			{
				if (this.mode == 1)
				{
					this.sidebar.setVisible(false);
					this.hintPanel.setVisible(false);
				}
			}
			else if (eventId == EVT_REVEAL)
			{
				// Panel 0 is shown before the first EVT_REVEAL. With spinCount 2, that event shows
				// panel 1, and the next one ends the chain.
				if (this.spinIndex < this.spinCount - 1)
				{
					this.spinIndex += 1;
					this.spinners[this.spinIndex].setVisible(true);
					this.ballTimers[this.spinIndex].complete();
					this.ballTimers[this.spinIndex].setLink(this, EVT_REVEAL);
				}
				else if (this.mode == 1)
				{
					this.endTimer.complete();
					this.endTimer.setLink(this, EVT_FINAL);
				}
			}
			else
			{
				bool = false;
			}
		}
		else if (19 == eventType)
		{
			// Ticker events clear the ticker's target and index before their id is checked.
			this.ticker.target = null;
			this.ticker.index = -1;
			bool = true;

			if (eventId == EVT_PHASE)
			{
				if (this.mode == 1)
				{
					this.startTimer.setLink(this, EVT_SCORE);
					this.startTimer.complete();
				}
			}
			else if (eventId == EVT_PRIZE)
			{
				if (this.mode == 1)
				{
					this.sidebar.setVisible(true);
					this.resultTimer.setLink(this, EVT_BONUS);
					this.resultTimer.complete();
				}
			}
			else
			{
				bool = false;
			}
		}
		else
		{
			bool = false;
		}

		// Ids not handled here fall back to the base screen's handler.
		if ((bool) || (super.handleEvent(widget, eventType, eventId)))
		{
			return true;
		}
	
		return false;
	}

	//remove game screen objects
	public final void unloadLevel()
	{
		this.leftTimer.clearLink();
		this.leftTimer = null;
		this.weights = null;
		this.startTimer.clearLink();
		this.startTimer = null;
		this.resultTimer.clearLink();
		this.resultTimer = null;
		this.endTimer.clearLink();
		this.endTimer = null;
		
		// Ball timers exist only when loadLevel set hasBonus, so missing entries are skipped.
		for (int count = 0; count < 5; count++)
		{
			
			if (this.ballTimers[count] != null)
			{
				this.ballTimers[count].clearLink();
				this.ballTimers[count] = null;
			}
		}

		this.bonusTimer.clearLink();
		this.bonusTimer  = null;
		this.ticker.clearLink();
		this.ticker = null;		

		super.unloadLevel();
	}

	public final void buildOverlay()
	{
		super.buildOverlay();
		// Runs after the base overlay so that the chain starts on the built screen.
		scheduleStart();
	}

	private void scheduleStart()
	{
		int i;

		// Only modes other than 1 start startTimer immediately; mode 1 waits for the ticker's
		// EVT_PHASE.
		if (this.mode == 1)
		{
			i = 1;
		}
		else
		{
			i = 0;
		}

		if (i == 0)
		{
			this.startTimer.setLink(this, EVT_SCORE);
			this.startTimer.complete();
		}

		this.ticker.launch(-1);
	}

	private void playBonusSound()
	{
		// The sound plays only in mode 3 and only when there is a bonus to reveal.
		if (!this.hasBonus)
		{
			return;
		}

		if (this.mode != 3)
		{
			return;
		}

		((GameFlow) LaneScreen.context.resources).audio.channel.stop(-1);
		((GameFlow) LaneScreen.context.resources).audio.play((byte) 5, false);
	}

	//Setup game screen overlay
	public final void setupSprites()
	{
		super.setupSprites();
		int code;

		// Title text is object 32 in mode 1 and object 16 otherwise.
		if (this.mode == 1)
		{
			code = 32;
		}
		else
		{
			code = 16;
		}
		
		Label titleLabel = (Label)this.screenPack.getObject(5);
		Bundle titleText = (Bundle) this.screenPack.getObject(code);
		titleLabel.setText(titleText);

		Group fillGroup  = (Group)this.screenPack.getObject(7);

		int boostA;
		int boostB;
		AlertController current = ((GameFlow) LaneScreen.context.resources).playerState.statsRecord;

		// The fill goes from (1000 - boostA)*100/1000 to (1000 - boostB)*100/1000 over 2000. For
		// example, mode 3 with tick 200 and score 700 goes from 80 to 30, and mode 1 goes from 100
		// to 0.
		if (this.mode == 1)
		{
			boostB = 1000;
		}
		else
		{
			boostB = current.score;
		}

		if (3 == this.mode)
		{
			boostA = current.tick;
		}
		else
		{
			boostA = 0;
		}

		this.weights = LaneScreen.createTrack((short) 2, (byte) 2, (byte) 0, (byte) 4);
		this.weights[4] = 1;
		this.weights[5] = 0;
		
		int[] startSample = new int[4];
		startSample[0] = 0;
		startSample[1] = 0;
		startSample[2] = 43;
		startSample[3] = (short) ((1000 - boostA) * 100/1000);
		
		int[] endSample = new int[4];
		endSample[0] = 0;
		endSample[1] = 0;
		endSample[2] = 43;
		endSample[3] = (short) ((1000 - boostB) * 100 / 1000);

		LaneScreen.writeKey(0, (short) 0, startSample, this.weights);
		LaneScreen.writeKey(1, (short) 2000, endSample, this.weights);
		
		ToneGenerator generator = new ToneGenerator();
		generator.envelope = this.weights;
		generator.attach(fillGroup, generator.offset);
		generator.setReversed(true);
		generator.attach(generator.target, 13);

		Timeline timeline = new Timeline();
		timeline.addChild(generator);
				
		// leftTimer spans 2000, the same time as the last key written above; startTimer must
		// already exist from loadLevel.
		this.leftTimer = new StepGroup(timeline, 2000);
		this.startTimer.complete();
		this.startTimer.begin(0);
		this.leftTimer.complete();
		this.leftTimer.begin(0);
		updateIndicators();
	}
	
	private void showScoreLabel()
	{
		Bundle label;
		
		// Mode 1 shows the player's name followed by object 33.
		if (this.mode == 1)
		{		
			Bundle text = LaneScreen.toBundle("");
			label = text;
			
			Bundle nameText = 	new Bundle(((GameFlow)LaneScreen.context.resources).options.name);
			text.append(nameText);
			text.append((Bundle) this.screenPack.getObject(33));
		}
		else
		{
			
			if (this.mode == 3)
			{
				int i = ((GameFlow)LaneScreen.context.resources).playerState.statsRecord.score;
				// One text per hundred points; for example, a score of 450 uses object 25.
				label = (Bundle) this.screenPack.getObject(21 + (i / 100));
			}
			else
			{
				// Other modes use object 17 plus a value from randomRange(0, 3).
				int j = 17 + LaneScreen.randomRange((short) 0, (short) 3);
				label = (Bundle) this.screenPack.getObject(j);				
			}
		}
		
		// Width comes from the font's reading of the text, and the height is fixed at 28.
		short code = (short) this.scoreBoard.font.readAll(label);
		this.scoreBoard.setSize(code, (short) 28);
		this.scoreBoard.setText(label);
	}

	public final void loadLevel()
	{
		this.target = (Group)this.screenPack.getObject(35);
		Group tickerGroup = (Group)this.screenPack.getObject(4);
		this.scoreBoard = (Label)this.screenPack.getObject(6);
		Label tickerLabel = this.scoreBoard;

		int i;
		
		if (this.mode == 1)
		{
			i = 1;
		}
		else
		{
			i = 0;
		}
		
		// The flag is true for every mode except 1.
		this.ticker = new Missile(tickerGroup, tickerLabel, i == 0);
		this.ticker.setLink(this, EVT_PHASE);
		
		Timeline timeline = (Timeline)this.screenPack.getObject(36);
		this.startTimer = new StepGroup(timeline, 485);
		timeline = (Timeline)this.screenPack.getObject(37);
		this.resultTimer = new StepGroup(timeline, 1000);

		this.sidebar = (SpriteView)this.screenPack.getObject(8);	
		
		if (this.mode == 1)
		{
			this.hasBonus = true;
			this.spinCount = 5;
		}
		else
		{
			AlertController current = ((GameFlow)LaneScreen.context.resources).playerState.statsRecord;
			int j = 0;

			// Buckets the score by hundreds into 0 to 5 panels. For example, 450 gives 4, which
			// means two panels; 1100 and above match no case and give none.
			switch (current.score / 100)
			{
				case 0:
					j = 0;
					break;
				case 1:
				case 2:
				case 3:
					j = 1;
					break;
				case 4:
				case 5:
				case 6:
					j = 2;
					break;
				case 7:
				case 8:
					j = 3;
					break;
				case 9:
					j = 4;
					break;
				case 10:
					j = 5;
					break;
					
			}
			
			boolean shouldReveal;
				
			// A bonus exists only when at least one panel is due, so spinCount is never zero in
			// the division below.
			if (j > 0)
			{
				shouldReveal = true;
			}
			else
			{
				shouldReveal = false;
			}
	
			this.hasBonus = shouldReveal;
			this.spinCount = j;
		}

		for (int index = 0; index < 5; index++)
		{
			// Panels come from objects 15 down to 11, and each ball timer gets an equal share of
			// 2000, for example 400 each for five panels.
			this.spinners[index] = (BallPanel)this.screenPack.getObject(15 - index);
			this.spinners[index].setVisible(false);
			if (this.hasBonus)
			{
				timeline = (Timeline)this.screenPack.getObject(39 + index);
				this.ballTimers[index] = new StepGroup(timeline, 2000 / this.spinCount);
			}
		}
		
		this.spinIndex = 0;
		timeline = (Timeline)this.screenPack.getObject(44);
		this.bonusTimer = new StepGroup(timeline, 750);
		this.hintPanel = (Group)this.screenPack.getObject(9);
		showScoreLabel();
		this.hintPanel.setVisible(false);
		this.sidebar.setVisible(false);
		timeline = (Timeline)this.screenPack.getObject(38);
		this.endTimer = new StepGroup(timeline, 3000);
		super.loadLevel();
	}
	
	public RatingScreen(byte mode)
	{
		super(39);
		this.mode = mode;
	}
	
	/**
	 * Mode 0 shows only the subtitle, and modes 2 and 3 only the title. Mode 1 shows the title
	 * (87) only once EVT_FINAL has set finalReached. Other modes show both, with 0.
	 */
	private void updateIndicators()
	{
		int code;
		int code2;
		boolean shouldShowMenu = true;
		
		boolean cond2 = true;
		code = 0;
		code2 = 0;

		switch (this.mode)
		{
		case 0:
			shouldShowMenu = false;
			code2 = 1;
			break;
		case 1:
			if (!this.finalReached)
			{
				shouldShowMenu = false;
			}
			else
			{
				code = 87;
			}
			cond2 = false;
			break;
		case 2:
			code = 86;
			cond2 = false;
			break;
		case 3:
			code = 33;
			cond2 = false;
			break;
		}

		this.leftSoftKey.alignX = (byte) code;
		this.leftSoftKey.setActive(shouldShowMenu);
		this.leftSoftKey.setVisible(shouldShowMenu);
	
		this.rightSoftKey.alignX = (byte) code2;
		this.rightSoftKey.setActive(cond2);
		this.rightSoftKey.setVisible(cond2);
	}
	
}
