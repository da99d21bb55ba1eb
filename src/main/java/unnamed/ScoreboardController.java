/*
 * Runs a two-branch scoreboard overlay. The constructor picks one ComboSet view per branch from
 * that branch's score, and loadWidgets casts labels, groups and timelines out of reader 42.
 * showHint maps a hint type to message text, toggle visibility and timer runs. showMessage builds
 * a Bundle and passes one selector to both setText and setButtonStates, so the selector picks the
 * label written and the toggles shown. Timers linked to this widget with a code come back through
 * handleEvent at stage 14, which unlinks the timer or clears pending and forwards the code to the
 * game; loadWidgets must run before showHint, and dispose unlinks and drops everything.
 */
package unnamed;

public abstract class ScoreboardController extends Widget
{
	/**
	 * Gauge step: hint 20 advances animTimer by this amount and resetGauge by its negation, so the
	 * two cancel out.
	 */
	private static final int GAUGE_VALUE = 65536;
	
	/**
	 * Run lengths handed to scroller.launch, to the delayTimer and defaultTimer timeouts, and to
	 * the StepGroup constructors below.
	 */
	private static final int SCROLL_DURATION = 4000;
	private static final int DELAY_DURATION = 5000;
	private static final int READING_DURATION = 3000;
	private static final int ANIM_DURATION = 250;
	private static final int EFFECT_DURATION = 3250;
	
	/**
	 * One view per branch, indexed like stack.branches[0] and [1]; chosen in the constructor and
	 * updated in loadWidgets.
	 */
	public ComboSet[] views = new ComboSet[2];
	public Group panelC;
	public Group headerPanel;
	public Label toggleB;
	public Label toggleH;
	public Label toggleE;
	public Label toggleT;
	public Label toggleV;
	public Label textPanel;
	public Group buttonA;
	public Group buttonP;
	public Group buttonJ;
	public Group buttonR;
	public StepGroup animTimer;
	public StepGroup chooseTimer;
	public StepGroup effectTimer;
	public StepGroup delayTimer;
	public StepGroup defaultTimer;
	public Missile scroller;
	/**
	 * True from hint 12 until its fall-through into the 10/11 code; while true, getCurrentInfo and
	 * message 325 read the leader's slot instead of the current branch.
	 */
	public boolean selecting;
	/**
	 * Set by hints 13 and 17 and cleared by handleEvent on code 13 or stage 19; while true, hints
	 * handled in the default branch are dropped and hint 20 leaves the toggles alone.
	 */
	public boolean pending;
	public ToneGenerator soundEffect;
	public ToneGenerator sound;
	
	/**
	 * Highest point total already acknowledged by updateCounter; a rise above it plays fadeTimer
	 * once.
	 */
	public int shownLevel;
	
	public StepGroup fadeTimer;
	
	public BallPanel counter;
	public Group panelY;
	public Group slots;
	public Group panelD;
	
	/**
	 * Scores outside 0 to 3 fall back to MenuScreen, the same as score 0; needs the GameFlow
	 * resources to be ready, since it reads gameSettings.stack.
	 */
	public ScoreboardController()
	{
		// Built here rather than in loadWidgets, so it exists before widgets load; hint 16 sets
		// its timeout at each use.
		defaultTimer = new StepGroup(new Timeline());
		
		StageController stage = ((GameFlow)LaneScreen.context.resources).gameSettings;
		PlayerSlot slot;
		
		for(int i = 0; i < 2; i++) 
		{
			slot = stage.stack.branches[i];
			
			ComboSet[] sets = views;
			switch(slot.score)
			{
			case 0: sets[i] = new MenuScreen(); break;
			case 1: sets[i] = new HelpPanel(); break;
			case 2: sets[i] = new FixedSizeSet(); break;
			case 3: sets[i] = new BasicScreen(); break;
			default: sets[i] = new MenuScreen(); break;
			}
		}
	}
	
	public void loadWidgets()
	{
		final ObjectReader reader = 
				((GameFlow)LaneScreen.context.resources).sceneManager.getSprite(42, true);
		panelC = (Group)reader.getObject(21);
		toggleT = (Label)reader.getObject(32);
		toggleB = (Label)reader.getObject(23);
		toggleH = (Label)reader.getObject(24);
		toggleE = (Label)reader.getObject(25);
		toggleV = (Label)reader.getObject(33);
		Timeline timeline = (Timeline)reader.getObject(44);
		soundEffect = (ToneGenerator)reader.getObject(45);
		delayTimer = new StepGroup(timeline);
		// The scroller is built around toggleE, which is why toggleE is read above.
		scroller = new Missile(
				(Group)reader.getObject(22), toggleE);
		headerPanel = (Group)reader.getObject(57);
		animTimer = new StepGroup((Timeline)reader.getObject(58), ANIM_DURATION);
		for(int i = 0; i < 2; i++)
			views[i].update();
		textPanel = (Label)reader.getObject(51);
		effectTimer = new StepGroup((Timeline)reader.getObject(52), EFFECT_DURATION);
		buttonA = (Group)reader.getObject(55);
		buttonP = (Group)reader.getObject(56);
		buttonJ = (Group)reader.getObject(53);
		buttonR = (Group)reader.getObject(54);
	}
	
	/**
	 * Types 10, 11, 12, 19, 20 and 21 always act; every other type is ignored while pending and
	 * otherwise first unlinks the delay timer and scroller before showing its text.
	 */
	public final void showHint(byte type, int option) 
	{
		switch(type)
		{
		// No return here, so after picking the message this case runs the 10/11 code as well:
		// refresh without scrolling, then selecting goes back to false; selecting is thus true
		// only while showMessage builds the label.
		case 12:
			
			selecting = true;
			
			// On level 1 the index is 291 plus the leader index, so leader 1 gives object 292;
			// other levels use object 325, which showMessage composes.
			if(((GameFlow)LaneScreen.context.resources).gameSettings.stack.level == 1)
				showMessage((byte)2, 
						291 + (byte)LaneScreen.getLeaderIndex());
			else 
				showMessage((byte)2, 325);
		
		case 10:
		case 11:
			
			// Only type 11 refreshes with scrolling; types 10 and 12 pass false.
			refresh(11 == type);
			selecting = false;
			// Shows panelY and hides toggleV.
			setButtonStates((byte)6, true);
			return;
		// The score text appears only when cheat flag 3 is set. Options 0 to 3 pick which of the
		// four buttons show; other options leave button visibility as it was.
		case 19:
			
			textPanel.setVisible(false);
			
			if(((GameFlow)LaneScreen.context.resources).cheatCodes.flags[3])
			{
				Bundle text = LaneScreen.toBundle("");
				text.append(
						new Bundle(((GameFlow)LaneScreen.context.resources).playerState.statsRecord.score));
				textPanel.setText(text);
				textPanel.setVisible(true);
			}
			
			if(1 == option) 
			{
				buttonA.setVisible(true);
				buttonP.setVisible(true);
				buttonJ.setVisible(false);
				buttonR.setVisible(false);
			}
			else if(0 == option) 
			{
				buttonA.setVisible(true);
				buttonP.setVisible(false);
				buttonJ.setVisible(false);
				buttonR.setVisible(false);
			}
			else if(3 == option) 
			{
				buttonA.setVisible(false);
				buttonP.setVisible(false);
				buttonJ.setVisible(true);
				buttonR.setVisible(true);
			}
			else if(2 == option) 
			{
				buttonA.setVisible(false);
				buttonP.setVisible(false);
				buttonJ.setVisible(true);
				buttonR.setVisible(false);
			}
			
			// Option 4 rewinds effectTimer; any other option plays it linked to code 19, which
			// handleEvent answers by rewriting the score text.
			if(4 != option)
			{
				effectTimer.setLink(this, 19);
				effectTimer.complete();
			} 
			else effectTimer.begin(-1);
			return;
		// flow must be 0 or 1, since it indexes views; the other view's three slots are detached
		// and the current view's slots move under headerPanel, so only one set shows.
		case 20:
			
			int flow = ((GameFlow)LaneScreen.context.resources).gameSettings.stack.current;
			effectTimer.begin(0);
			
			Widget help;
			
			for(byte i = 0; i < 3; i++) 
			{
				views[(flow == 0) ? 1 : 0].slots[i].setOwner(null);
				
				help = views[flow].slots[i];
				
				help.setOwner(headerPanel);
				help.setPosition(views[flow].indexes);
			}
			
			// Only level 0 on the first branch loads the player's weapon; every other case gets a
			// new Equipment.
			if(((GameFlow)LaneScreen.context.resources).gameSettings.stack.level == 0 && flow == 0) 
			{
				views[flow].loadState(((GameFlow)LaneScreen.context.resources).options.weapon);
			}
			else views[flow].loadState(new Equipment());
			// Rewind, advance by the gauge step, then play; resetGauge runs the same steps with
			// the negated step.
			animTimer.begin(-1);
			animTimer.advanceAll(GAUGE_VALUE);
			animTimer.complete();
			if(!pending) 
				setButtonStates((byte)0, false);
			return;
		case 21:
			
			resetGauge();
			return;
		default: 
			
			if(pending)
				return;
			
			// Unlinks the delay timer and scroller (target null, index -1), so an earlier hint's
			// run no longer reports to this widget.
			delayTimer.begin(-1);
			WidgetLink delay = delayTimer;
			delay.target = null;
			delay.index = -1;
			scroller.target = null;
			scroller.index = -1;
			scroller.detach();
			
			switch(type) 
			{
			// Type 0 only performs the cancel above.
			case 0: return;
			case 1: 
				// showNextMessage writes label B (selector 2), then the hint text goes to label H
				// (selector 3); both selectors show B and H together.
				showNextMessage();
				showMessage((byte)3, 282);
				return;
				
			case 2:
				
				showNextMessage();
				showMessage((byte)3, 283);
				return;
			case 3:
				
				showNextMessage();
				showMessage((byte)3, 284);
				return;
				
			case 4: 
				
				showNextMessage();
				showMessage((byte)3, 285);
				return;
			case 5:
				
				showMessage((byte)1, 296);
				// Hides both toggleV and panelY after toggleT is shown.
				setButtonStates((byte)5, false);
				return;
			case 6:
				
				showMessage((byte)1, 295);
				showMessage((byte)7, 325);
				return;
				
			case 7: 
				
				showMessage((byte)1, 293);
				return;
			case 8:
				
				showMessage((byte)1, 294);
				showMessage((byte)7, 325);
				return;
			case 9:
				
				showNextMessage();
				showMessage((byte)3, 325);
				setButtonStates((byte)6, true);
				return;
			// Sets pending, plays soundEffect on toggleT and runs delayTimer for DELAY_DURATION
			// linked to code 13; handleEvent clears pending when that code arrives.
			case 13:
				
				showMessage((byte)1, 299);
				Label toggle = toggleT;
				pending = true;
				PointTween tone = soundEffect;
				tone.attach(toggle, tone.offset);
				delayTimer.timeout = DELAY_DURATION;
				delayTimer.setLink(this, 13);
				delayTimer.complete();
				return;
			case 14:
				
				showMessage((byte)7, 300);
				return;
				
			case 15:
				
				showMessage((byte)1, 301);
				return;
			case 16:
				
				// The option offsets the object index, so option 2 shows object 304.
				showMessage((byte)7, 302 + option);
				defaultTimer.timeout = READING_DURATION;
				defaultTimer.setLink(this, 16);
				defaultTimer.complete();
				return;
				
			// Sets pending while the scroller runs; the link code 17 is attached after launch.
			case 17:
		
				showMessage((byte)4, 290);
				pending = true;
				scroller.launch(SCROLL_DURATION);
				scroller.setLink(this, 17);
				return;
			// Uses break instead of return but reaches the same return below.
			case 18:
				
				setText((byte)2, 
						((GameFlow)LaneScreen.context.resources).gameSettings.slotIndex(1).getLabel());
				setButtonStates((byte)2, true);
				break;
			}
			return;
		}
	}
	
	/**
	 * Options 0 to 4 govern toggles T, B, H and E: 1 shows T, 2 and 3 show B and H together, 4
	 * shows E, 0 hides all four. Options 5 to 7 govern toggleV and panelY: 7 shows V, 6 shows
	 * panelY, 5 hides both. With visible false the whole group hides; other options do nothing.
	 */
	public final void setButtonStates(byte option, boolean visible)
	{
		switch(option) 
		{
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			toggleT.setVisible(visible && 1 == option);
			toggleB.setVisible(visible && 
					(2 == option || 3 == option));
			toggleH.setVisible(visible &&
					(2 == option || 3 == option));
			toggleE.setVisible(visible && 4 == option);
			return;
		case 5:
		case 6:
		case 7:
			toggleV.setVisible(visible && 7 == option);
			panelY.setVisible(visible && 6 == option);
			break;
		default: return;
		}
	}
	
	/**
	 * Selectors 1, 2, 3, 4 and 7 name labels T, B, H, E and V, the same numbering setButtonStates
	 * uses, so showMessage passes one value to both.
	 */
	public final void setText(byte which, Bundle value)
	{
		Label label = null;
		
		switch(which)
		{
		case 1:
			label = toggleT;
			break;
		case 2:
			label = toggleB;
			break;
		case 3:
			label = toggleH;
			break;
		case 4:
			label = toggleE;
			break;
		case 7:
			label = toggleV;
			break;
		default:
			break;
		}
		label.setText(new Bundle(value));
	}
	
	@Override
	public final void draw(RectPacker packer){}
	
	/**
	 * Subclasses redraw their rows; scroll is true only for hint 11.
	 */
	public abstract void refresh(boolean scroll);
	public void onShow(){}
	
	/**
	 * Writes "F" and the one-based index into child 1's first child, so index 0 shows F1.
	 */
	public void setLabel(Group group, int index)
	{
		Label text = (Label)((Group)group.getChild(1)).getChild(0);
		Bundle integer = new Bundle(LaneScreen.toBundle("F"));
		integer.append(new Bundle(index + 1));
		text.setText(new Bundle(integer));
	}
	
	/**
	 * Shows the current player's total points in panelD. When points exceed shownLevel on a branch
	 * whose seat is not 1, fadeTimer plays once and shownLevel catches up; on seat 1 shownLevel
	 * stays behind, so the check repeats on later calls.
	 */
	public final void updateCounter()
	{
		Label text = (Label)((Group)panelD.getChild(1)).getChild(0);
		PlayerBase player = getCurrentInfo();
		int points = player.totalPoints;
		if(shownLevel < points) 
		{
			ChoiceNode stack = ((GameFlow)LaneScreen.context.resources).gameSettings.stack;
			if(1 != stack.branches[stack.current].seat)
			{
				fadeTimer.complete();
				shownLevel = points;
			}
		}
		Bundle pointsText = new Bundle(LaneScreen.toBundle(""));
		pointsText.append(new Bundle(points));
		text.setText(pointsText);
	}
	
	/**
	 * Stage 14 carries a timer's link code: 16 unlinks defaultTimer, 13 clears pending, and 19
	 * unlinks effectTimer and rewrites the score. Each code is then forwarded to the game as event
	 * 13 and the event is consumed. Stage 19 clears pending and passes on to Widget.
	 */
	@Override
	public final boolean handleEvent(Widget source, int stage, int code) 
	{
		if(14 == stage) 
		{
			if(16 == code) 
			{
				WidgetLink timer = defaultTimer;
				timer.target = null;
				timer.index = -1;
			}
			if(13 == code) 
				pending = false;
			if(19 == code) 
			{
				WidgetLink timer = effectTimer;
				timer.target = null;
				timer.index = -1;
				Bundle text = LaneScreen.toBundle("");
				text.append(new Bundle(((GameFlow)LaneScreen.context.resources).playerState.statsRecord.score));
				textPanel.setText(text);
			}
			((GameFlow)LaneScreen.context.resources).dispatchEvent(13, code);
			return true;
		}
		if(19 == stage) 
			pending = false;
		return super.handleEvent(source, stage, code);
	}
	
	/**
	 * While selecting, the leader's slot supplies the renderer; otherwise the current branch does.
	 */
	public final PlayerBase getCurrentInfo() 
	{
		PlayerBase info;
		if(selecting) 
			info = ((GameFlow)LaneScreen.context.resources).gameSettings.slotIndex(
					LaneScreen.getLeaderIndex()).renderer;
		else {
			info =((GameFlow)LaneScreen.context.resources).gameSettings.stack.branches[
			                              ((GameFlow)LaneScreen.context.resources).gameSettings.stack.current].renderer;
		}
		return info;
	}
	
	/**
	 * The object at index type in reader 42 is the default text; types 290, 301, 305 and 325
	 * compose their own. The which selector then picks both the label written and the toggles
	 * shown.
	 */
	public final void showMessage(byte which, int type)
	{
		final GameFlow game = 
				(GameFlow)LaneScreen.context.resources;
		final StageController controller = game.gameSettings;
		
		final ObjectReader reader2 = 
				game.sceneManager.getSprite(42, true);
		
		Bundle text = new Bundle(LaneScreen.toBundle(""));
		Bundle base = (Bundle)reader2.getObject(type);
		
		switch(type)
		{
		// With achievement flag 4 the text is object 319, then the player's name, then object 320.
		case 290:
			if(game.playerState.achievedFlags[4]) 
			{
				text.append((Bundle)reader2.getObject(319));
				text.append(game.options.name);
				text.append((Bundle)reader2.getObject(320));
				break;
			}
			text.append(base);
			break;
		
		// Picks a name object from the current branch's frame. Several frames share one object,
		// such as 951 and 479 both giving 308, and frames not listed keep the default text.
		case 301:
		{
			ChoiceNode stack = controller.stack;
			short fs = stack.branches[stack.current].frame;
			ObjectReader nameReader = ((GameFlow)LaneScreen.context.resources).sceneManager.getSprite(42, true);
			Bundle named = null;
			switch(fs) 
			{
			case 948: 
				named = (Bundle)nameReader.getObject(312); 
				break;
			case 951: 
				named = (Bundle)nameReader.getObject(308); 
				break;
					  
			case 922: 
				named = (Bundle)nameReader.getObject(314); 
				break;
					  
			case 957: 
				named = (Bundle)nameReader.getObject(313); 
				break;
					  
			case 1000: 
			case 715: 
			case 869: 
				named = (Bundle)nameReader.getObject(310); 
				break;
					  
			case 997: 
			case 971: 
				named = (Bundle)nameReader.getObject(309); 
				break;
					  
			case 1006:
				named = (Bundle)nameReader.getObject(307);
				break;
					  
			case 703: 
			case 383: 
				named = (Bundle)nameReader.getObject(317); 
				break;
					  
			case 447:
				named = (Bundle)nameReader.getObject(318);
				break;
					  
			case 445: 
			case 443:
				named = (Bundle)nameReader.getObject(316);
				break;
					  
			case 507: 
				named = (Bundle)nameReader.getObject(313); 
				break;
					  
			case 475: 
				named = (Bundle)nameReader.getObject(311); 
				break;
					  
			case 479: 
				named = (Bundle)nameReader.getObject(308); 
				break;
					  
			case 495:
				named = (Bundle)nameReader.getObject(315); 
				break;
					  
			case 500:
				named = (Bundle)nameReader.getObject(314); 
				break;
					  
			case 474:
				named = (Bundle)nameReader.getObject(312); 
				break;
					  
			case 959: 
				named = (Bundle)nameReader.getObject(306); 
				break;
			}
			
			if(null == named) 
				text.append(base);
			else 
				text.append(named);
			break;
		}
		
		case 305:
		{
			ChoiceNode stack = controller.stack;
			// Shown one-based, so a count of 2 displays 3. The renderer must be a
			// PlayerBase, whose cursorRow is the count.
			int t1 = stack.branches[stack.current].renderer.cursorRow + 1;
			text.append(base);
			text.append(new Bundle(t1));
			break;
		}
		
		// Object 325 is never appended as text. Selector 2 shows a name, selector 7 shows object
		// 235, a two-digit number and a suffix chosen by buffer.state, and other selectors leave
		// the text empty.
		case 325:
			
			if(2 == which) 
			{
				Bundle label;
				// The player's own name is used on the first branch, or while selecting with
				// leader 0; otherwise slot 1's label while selecting, or the current branch's
				// label.
				if(controller.stack.current != 0 && (
						!selecting || LaneScreen.getLeaderIndex() != 0)) 
				{
					if(selecting) 
						label = controller.slotIndex(1).getLabel();
					else 
					{
						ChoiceNode stack = controller.stack;
						label = stack.branches[stack.current].getLabel();
					}
				}
				else 
					label = game.options.name;
				text.append(label);
				break;
			}
			if(7 == which) 
			{
				RingBuffer buffer = game.dataLoader;
				ObjectReader dateReader = 
						((GameFlow)LaneScreen.context.resources).sceneManager.getSprite(42, true);
				Bundle date = new Bundle(LaneScreen.toBundle(""));
				date.append((Bundle)dateReader.getObject(235));
				// Head 4 gives "05", head 11 gives "12".
				int number = buffer.head + 1;
				// numbers below ten get a leading zero
				if(10 > number) 
					date.append(LaneScreen.toBundle("0"));
				date.append(new Bundle(number));
				int suffix = -1;
				
				switch(buffer.state)
				{
				case 0: suffix = 236; break;
				case 1: suffix = 237; break;
				case 2: suffix = 238; break;
				case 3: suffix = 239; break;
				}
				
				date.append((Bundle)dateReader.getObject(suffix));
				text.append(new Bundle(date));
			}
			break;
		default:
			text.append(base);
			break;	
		}
		
		setText(which, text);
		setButtonStates(which, true);
	}
	
	/**
	 * Same choice as hint 12 but keyed by the current branch's playerId, so playerId 2 on level 1
	 * shows object 293.
	 */
	public final void showNextMessage()
	{
		GameFlow game = 
				(GameFlow)LaneScreen.context.resources;
		StageController controller = game.gameSettings;
		if(controller.stack.level == 1)
		{
			showMessage((byte)2, 291 + 
					(byte)controller.stack.branches[controller.stack.current].playerId);
		}
		else showMessage((byte)2, 325);
	}
	
	/**
	 * Undoes hint 20's gauge advance and rewinds effectTimer to 0.
	 */
	public final void resetGauge()
	{
		animTimer.begin(-1);
		animTimer.advanceAll(-GAUGE_VALUE);
		animTimer.complete();
		effectTimer.begin(0);
	}
	
	/**
	 * chooseTimer and fadeTimer are null-checked because only some subclasses create them.
	 */
	public void dispose()
	{
		if(null != chooseTimer) 
		{
			chooseTimer.clearLink();
			chooseTimer = null;
			chooseTimer = null;
			sound = null;
		}
		if(fadeTimer != null) 
		{
			fadeTimer.clearLink();
			fadeTimer = null;
			fadeTimer = null;
		}
		delayTimer.clearLink();
		delayTimer = null;
		soundEffect = null;
		scroller.clearLink();
		scroller = null;
		headerPanel = null;
		// resetGauge uses animTimer and effectTimer, so it has to run before either is released.
		resetGauge();
		animTimer.clearLink();
		animTimer = null;
		for(int i = 0; i < 2; i++)
			views[i].reset();
		effectTimer.clearLink();
		effectTimer = null;
		buttonA = null;
		buttonP = null;
		buttonJ = null;
		buttonR = null;
		textPanel = null;
		// Runs before toggleV and panelY are released, since it sets their visibility.
		setButtonStates((byte)5, false);
		panelC = null;
		toggleT = null;
		toggleB = null;
		toggleH = null;
		toggleE = null;
		panelY = null;
		slots = null;
		panelD = null;
		counter = null;
		toggleV = null;
	}
}
