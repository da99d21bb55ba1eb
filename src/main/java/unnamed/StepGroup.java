package unnamed;

/**
 * Group of timelines that are played together, with an optional hold time.
 */
public class StepGroup extends WidgetLink
{
    public Timeline[] steps;
    public boolean looping;
    public boolean ready;
    public int timeout;
    public int count;

    @Override
    public final void onSizeChanged(int w, int h)
    {
        int b;

        // Every timeline gets the new height, with width 0.
        for ( b = 0; b < count; b++)
        {
            steps[b].onSizeChanged( 0, h);
        }

        // A timeout of -1 means no hold, so size changes only reach the timelines.
        if (-1 != timeout)
        {
            // A forward timeline waits until position reaches timeout. A reversed one (scale < 0)
            // waits until position drops to 0 or below.
            if ((steps[0].getScale() >= 0) || (steps[0].position > 0))
            {
                b = ((steps[0].getScale() < 0) ? 1 : 0);

                if ((0 != b) || (steps[0].position < timeout))
                    return;
            }

            // At the end, rewind. A looping group cleared ready in complete(), so it starts again;
            // a non-looping one stays stopped.
            begin(-1);

            if (!ready)
            {
                complete();
            }

            if ( null != target )
            {
                target.handleEvent( this, 14, index );
            }
        }
    }

    public StepGroup(Timeline timeline, int timeout)
    {
        this(timeline, timeout, false);
    }

    public StepGroup(Timeline timeline)
    {
        this(timeline, -1);
    }

    /**
     * Only this constructor fills steps, and count is always 1.
     */
    public StepGroup(Timeline timeline, int timeout, boolean looping)
    {
        count = 1;
        steps = null;

        this.timeout = timeout;
        this.looping = looping;
        ready = true;

        steps = new Timeline[count];
        steps[0] = timeline;
    }

    public final void clearLink()
    {
        super.clearLink();

        // Rewind before the array is dropped, because begin() reads steps.
        begin(-1);

        for (int i = 0; i < count; i++)
        {
            steps[i] = null;
        }

        steps = null;
    }

    public final void setLink( Widget container, int flags )
    {
        super.setLink( container, flags );
    }

    /**
     * Moves every timeline to the given position, then rewinds and pauses it.
     * A position of -1 picks the hold time or 0 from the direction of the first timeline.
     */
    public final void begin(int i)
    {
        // With timeout 30, a forward timeline is moved to 30 and a reversed one to 0. This is the
        // opposite of the start point chosen in complete().
        if (-1 == i)
        {
            i = ((steps[0].getScale() < 0) ? 1 : 0);
            i = ((0 == i) ? timeout : 0);
        }

        for (int b = 0; b < count; b++)
        {
            // The timeline is evaluated at the target position, then its position is reset to 0
            // and it is paused.
            steps[b].position = i;
            steps[b].onSizeChanged( 0, 0 );

            steps[b].position = 0;
            steps[b].paused = true;

            ((GameFlow)LaneScreen.context.resources).addPanelListener( this );
        }
    }

    /**
     * Resets back to the initial frame and notifies the target.
     */
    public final void reset()
    {
        begin(-1);

        if (null != target)
        {
            target.handleEvent( this, 14, index );
        }
    }

    /**
     * Registers with the panel and starts all timelines.
     */
    public final void complete()
    {
        ((GameFlow)LaneScreen.context.resources).panels[1].addChild(this);

        // A reversed timeline starts at timeout and a forward one at 0. Only timelines still at
        // position 0 are moved.
        int timeSlice = ((steps[0].getScale() < 0) ? 1 : 0);

        timeSlice = ((0 == timeSlice) ? 0 : timeout);

        for (int b = 0; b < count; b++)
        {
            if (steps[b].position == 0)
            {
                steps[b].position = timeSlice;
            }

            steps[b].paused = false;
            steps[b].onSizeChanged(0, 0);
        }

        // Clearing ready makes the hold end in onSizeChanged restart the group.
        if (looping)
        {
            ready = false;
        }
    }

    /**
     * Sets the same scale on all timelines.
     *
     * @param i - sequence scale
     */
    public final void advanceAll(int i)
    {
        for (int b = 0; b < count; b++)
        {
            steps[b].setScale(i);
        }
    }

    /**
     * Clears the active flag of every point tween in all timelines.
     */
    public final void clearMarks()
    {
        for (int n = 0; n < count; n++)
        {
            Timeline timeline = steps[n];

            for (int i = 0; i < timeline.children.size(); i++)
            {
                Drawable item = (Drawable)timeline.children.elementAt(i);

                // Only PointTween children are reset; other drawables are left alone.
                if (item instanceof PointTween)
                    ((PointTween)item).active = 0;
            }
        }
    }
}
