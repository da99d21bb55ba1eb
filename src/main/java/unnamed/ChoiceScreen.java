/*
 * Shows an outcome banner for a finished round and drives its timelines. open() derives an outcome
 * code (boolval) and a sprite variant from the game state, the two branch scores and the current
 * branch's mood. It then loads sprite 0x2A, builds three StepGroup timelines, shows one of two
 * sprite views, attaches a tween, sets the label text and starts one timeline. Codes 0 to 4 are
 * then attached to panel 1 through openNext; other codes go straight to menuNav, which plays an
 * audio cue and refreshes the balance view. Event code 14 tears the timelines down: value 0
 * releases entry A, and value 1 clears all of them and sends event 18 to GameFlow, while enter()
 * arms a skip that chains the first into the second.
 */
package unnamed;

/**
 * Screen showing the outcome banner of a round or choice.
 */
public class ChoiceScreen extends PanelView {
    /**
     * Cleared on every teardown; whether it is still held decides if enter() resets it or
     * dispatches event 18 at once.
     */
    public StepGroup _linkedEntryA;
    public StepGroup _bannerTimeline;
    public StepGroup _linkedEntryC;
    public StepGroup _linkedEntryD;
    /**
     * Set by enter(); when a code-14 value-0 event arrives while this is set, handleEvent
     * re-enters itself with value 1, so the remaining timelines are cleared and event 18 is sent.
     */
    public boolean skipRequested;

    /**
     * Outcome code chosen in open(): it picks the label bundle (240 plus the code), the tween and
     * timeline, the audio cue in menuNav, and whether isInRange holds.
     */
    public byte boolval;

    /**
     * 1 shows sprite view 0xA and hides 0x9; any other value, including the 2 set for mood 4,
     * shows 0x9 and hides 0xA.
     */
    public int variant;

    /**
     * Returns true when the event is consumed here; any code other than 14, or a value other than
     * 0 or 1, falls through to PanelView.
     */
    public boolean handleEvent(Widget widget, int code, int value) {
        boolean flag = false;
        if (14 == code) {
            if (value == 0) {
                flag = true;
                // Each teardown clears target and index before begin(-1), then drops the reference
                // so the later null checks skip it.
                this._linkedEntryA.target = null;
                this._linkedEntryA.index = -1;
                this._linkedEntryA.begin(-1);
                this._linkedEntryA = null;
                // With a skip armed, the value-1 branch also clears the other three timelines and
                // dispatches event 18; without it the screen moves on to menuNav.
                if (this.skipRequested) {
                    this.handleEvent(this._linkedEntryA, 14, 1);
                    this.skipRequested = false;
                } else {
                    this.menuNav();
                }
            } else if (1 == value) {
                flag = true;
                this.skipRequested = false;
                if (this._linkedEntryA != null) {
                    this._linkedEntryA.target = null;
                    this._linkedEntryA.index = -1;
                    this._linkedEntryA.begin(-1);
                    this._linkedEntryA = null;
                }
                if (this._linkedEntryD != null) {
                    this._linkedEntryD.target = null;
                    this._linkedEntryD.index = -1;
                    this._linkedEntryD.begin(-1);
                    this._linkedEntryD = null;
                }
                if (this._linkedEntryC != null) {
                    this._linkedEntryC.target = null;
                    this._linkedEntryC.index = -1;
                    this._linkedEntryC.begin(-1);
                    this._linkedEntryC = null;
                }
                if (this._bannerTimeline != null) {
                    this._bannerTimeline.target = null;
                    this._bannerTimeline.index = -1;
                    this._bannerTimeline.begin(-1);
                    this._bannerTimeline = null;
                }
                ((GameFlow) LaneScreen.context.resources).dispatchEvent(18, 0);
            }
        }

        if (!flag) {
            flag = super.handleEvent(widget, code, value);
        }
        return flag;
    }

    public ChoiceScreen() {
        super();
        // Starts at 18, which no case maps, so before the first open() menuNav would use the
        // default cue 8 and isInRange is false.
        this.boolval = 18;
        // Being a ViewRefresher, the view's refreshView in menuNav pushes the settings balance
        // into its model.
        this.view = new ViewRefresher();
    }


    public void menuNav() {
        // In tutorial mode no cue plays, but the listener is still registered and the view
        // refreshed.
        if ( !((GameFlow) LaneScreen.context.resources).gameSettings.stack.isTutorial() )
        {
            // Default cue for codes with no case, such as 17 or the initial 18; for example code
            // 15 gives cue 3 and code 3 gives cue 5.
            int cue = 8;

            switch ( this.boolval )
            {
            case 0:
            case 5:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
            {
                cue = 3;
            }
            break;
            case 1:
            case 16:
            {
                cue = 4;
            }
            break;
            case 2:
            {
                cue = 4;
            }
            break;
            case 3:
            {
                cue = 5;
            }
            break;
            case 4:
            case 6:
            case 7:
            case 8:
            case 11:
            case 13:
            {
                cue = 2;
            }
            break;
            }
            
            ((GameFlow) LaneScreen.context.resources).audio.play( (byte) cue , false );
                            
        }

        ((GameFlow) LaneScreen.context.resources).addPanelListener( (Drawable) this);
        this.view.refreshView();
    }


    public void open() {
        super.open();
        GameFlow flow = (GameFlow) LaneScreen.context.resources;

        int scoreA;
        int scoreB;

        // State 12 always gives code 5 with variant 0, which later selects tween 0xD and the
        // banner timeline.
        if ( 12 ==  flow.gameSettings.state )
        {
            variant = 0;
            boolval = 5;
        }
        else
        {
            // State 15 starts at code 9 and compares the two branches' total points; each
            // refinement below applies only while the code is still 9, so the first rule that
            // matches wins.
            if ( 15 == flow.gameSettings.state )
            {
                variant = 0;

                scoreA = flow.gameSettings.stack.branches[ 0x0 ].renderer.totalPoints;
                scoreB = flow.gameSettings.stack.branches[ 0x1 ].renderer.totalPoints;

                boolval = 9;

                // Level 1 example: scoreA 3 and scoreB 5 give code 15 (label id 255); equal scores
                // give 16, and a higher scoreA gives 14.
                if ( flow.gameSettings.stack.level == 0x1 && 9 == boolval)
                {
                    if ( scoreA < scoreB )
                    {
                        boolval = 0xF;
                    }
                    else
                    {
                        if ( scoreA == scoreB )
                        {
                            boolval = 0x10;
                        }
                        else
                        {
                            boolval = 0xE;
                        }
                    }
                }

                // Level 0 with more than one branch: a lower scoreA gives 13 with variant 1, equal
                // scores give 16, and a higher scoreA gives 12.
                if ( 0x0 ==  flow.gameSettings.stack.level &&  0x1 <  flow.gameSettings.stack.count && 9 == boolval )
                {
                    if ( scoreA < scoreB )
                    {
                        boolval = 0xD;
                        variant = 1;
                    }
                    else
                    {
                        if ( scoreA == scoreB )
                        {
                            boolval = 16;
                        }
                        else
                        {
                           boolval = 12;
                        }
                    }
                }

                // Loaded stats take precedence over flagged ones (10 versus 11), and only when no
                // score rule above has changed the code.
                if ( flow.playerState.statsRecord.loaded && 9 == boolval )
                {
                    boolval = 10;
                }
                else
                {
                    if ( flow.playerState.statsRecord.flagged && 9 == boolval )
                    {
                        boolval = 11;
                    }
                }
            }
            else
            {
                // Other states map the current branch renderer's mood to a code and variant; a
                // mood outside 1 to 11 leaves both at their previous values, for example 18 and 0
                // on a first open.
                switch (  ((GameFlow) LaneScreen.context.resources).gameSettings.stack.branches[ ((GameFlow) LaneScreen.context.resources).gameSettings.stack.current ].renderer.mood )
                {
                    case 1:
                    {
                        boolval = 4;
                        variant = 1;
                    }
                    break;

                    case 2:
                    {
                        boolval = 6;
                        variant = 1;
                    }
                    break;

                    case 3:
                    {
                        boolval = 0;
                        variant = 0;
                    }
                    break;

                    case 4:
                    {
                        boolval = 3;
                        variant = 2;
                    }
                    break;

                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    {
                        boolval = 1;
                        variant = 0;
                    }
                    break;

                    case 9:
                    {
                       boolval = 1;
                       variant = 0;
                    }
                    break;

                    case 10:
                    {
                        boolval = 8;
                        variant = 1;
                    }
                    break;

                    case 11:
                    {
                        boolval = 7;
                        variant = 1;
                    }
                    break;

                }
            }
        }

        // Objects 0x5 to 0xD of sprite 0x2A are read as three timelines, the label, two sprite
        // views and three tweens, and the label's bundle ids come from the same reader.
        ObjectReader effectReader = flow.sceneManager.getSprite( 0x2A , true );


        this._linkedEntryD  = new StepGroup( (Timeline) effectReader.getObject( 0x5 ) , 5000 );
        this._linkedEntryC = new StepGroup( (Timeline) effectReader.getObject( 0x6 ) , 5000 );
        this._bannerTimeline  = new StepGroup( (Timeline) effectReader.getObject( 0x7 ) , 5000 );

        SpriteView view;

        if ( this.variant == 1 )
        {
            ((SpriteView) effectReader.getObject( 0x9 )).setVisible( false );
            view = (SpriteView) effectReader.getObject( 0xA );
        }
        else
        {
            ((SpriteView) effectReader.getObject( 0xA )).setVisible( false );
            view = (SpriteView) effectReader.getObject( 0x9 );
        }


        // Tween choice: code 5 uses 0xD, codes 0 to 4 use 0xC, and all others use 0xB; the
        // timeline started below follows the same three-way split.
        if ( 5 ==  boolval )
        {
            PointTween mover  = (PointTween) effectReader.getObject( 0xD );
            mover.attach( view ,  mover.offset );
        }
        else
        {
            if ( isInRange() )
            {
                PointTween pointTween  = (PointTween) effectReader.getObject( 0xC );
                pointTween.attach( view , pointTween.offset );
            }
            else
            {
                PointTween pointTween  = (PointTween) effectReader.getObject( 0xB );
                pointTween.attach( view , pointTween.offset );
            }
        }

        // Default bundle id; for example code 12 reads bundle 252.
        int num = 240 + this.boolval;

		ChoiceNode node = flow.gameSettings.stack;

        // Outcome 0 on a leaf picks its id through randomRange(257, 258). Outcome 1 uses 259 on a
        // leaf, or 257 plus the branch's lastIndex.
        boolean pickRandom = this.boolval == 0 && node.isPractice();


        if ( pickRandom )
            num = LaneScreen.randomRange( (short) 257 , (short) 258 );
        else
        {
            if ( 1 ==  boolval )
            {
                if ( node.isPractice() )
                {
                    num = 259;
                }
                else
                {
                    if ( node.isTimed() )
                    {

                        // The cast requires the current branch's renderer to be a Bonus here; for
                        // example lastIndex 1 gives id 258, while a node that is neither practice
                        // nor timed keeps 241.
                        num = 257 + ((Bonus) node.branches[ node.current ].renderer).lastIndex;
                    }
                }
            }
        }


        ((Label) effectReader.getObject( 0x8 )).setText( (Bundle) effectReader.getObject( num ) );

        if ( 5 ==  boolval )
        {
            this._bannerTimeline.complete();
        }
        else
        {
            if ( this.isInRange() )
            {
                this._linkedEntryC.complete();
            }
            else
            {
                this._linkedEntryD.complete();
            }
        }


        // Codes 0 to 4 are added to panel 1 and reach menuNav only later, through a code-14
        // value-0 event; other codes run menuNav immediately.
        if ( this.isInRange() )
        {
            this.openNext();
        }
        else
        {
            this.menuNav();
        }
    }

    public void openNext() {
        GameFlow flow = (GameFlow) LaneScreen.context.resources;
        flow.panels[1].addChild( this );

        flow.getRenderer();
    }

    /**
     * True for codes 0 to 4 inclusive; negative byte values fall outside the range.
     */
    public boolean isInRange() {
        if (boolval >= 0 && boolval <= 4) {
           return true;
        } else {
           return false;
        }
    }

    /**
     * Stops and drops each timeline still held, in the order D, C, banner, A, without clearing
     * target or index as handleEvent does; it then registers the listener and lets PanelView
     * reset.
     */
    public final void reset()
    {
        if ( this._linkedEntryD != null )
        {
            this._linkedEntryD.begin(-1);
            this._linkedEntryD = null;
        }

        if ( this._linkedEntryC != null )
        {
            this._linkedEntryC.begin(-1);
            this._linkedEntryC = null;
        }

        if ( this._bannerTimeline != null )
        {
            this._bannerTimeline.begin(-1);
            this._bannerTimeline = null;
        }

        if ( this._linkedEntryA != null )
        {
            this._linkedEntryA.begin(-1);
            this._linkedEntryA = null;
        }

        ((GameFlow) LaneScreen.context.resources).addPanelListener( (Drawable) this );
        super.reset();
    }

    /**
     * Arms the skip so the next code-14 value-0 event also tears down the other timelines; when
     * entry A is already gone, event 18 goes to GameFlow at once.
     */
    public final void enter()
    {
        skipRequested = true;
        ((GameFlow) LaneScreen.context.resources).addPanelListener( (Drawable) this );
        if ( this._linkedEntryA != null )
        {
            this._linkedEntryA.reset();
        }
        else
        {
            ((GameFlow) LaneScreen.context.resources).dispatchEvent( 18 , 0 );

        }
    }

}
