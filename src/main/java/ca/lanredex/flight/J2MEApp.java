/*
 * MIDlet lifecycle and main loop of the game. startGame builds the shared LaneScreen context,
 * ClipPainter and GameFlow on the first call and starts a thread that executes run(); later calls
 * while paused only queue a resume. queueEvent fills the event queue, packing each event into a
 * long in an eight-slot array guarded by that array's monitor. run() loops with a 10 ms wait: it
 * drains events under LaneScreen.lock, then, while running, advances the canvas clock, repaints
 * and resolves pending ObjectReaders. totalPlayTime and pauseStartTime together give a play time
 * that leaves out paused spans.
 */
package ca.lanredex.flight;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import unnamed.AppContext;
import unnamed.ClipPainter;
import unnamed.GameCore;
import unnamed.GameFlow;
import unnamed.LaneScreen;
import unnamed.MainCanvas;
import unnamed.ObjectReader;
import unnamed.WorkerPool;

/**
 * MIDlet that runs the game on its own thread. The lifecycle callbacks only queue pause and resume
 * events, and run() applies them under LaneScreen.lock between frames.
 */
public class J2MEApp extends MIDlet implements Runnable, CommandListener
{
    /**
     * Worker pool's locked flag, saved when a pause is queued; the resume in run() puts it back
     * and calls updateWorkers only when it was false.
     */
    public boolean      restoreState;
    /**
     * Time the current pause began, or 0 when no pause is open; set once per pause and cleared on
     * resume.
     */
    public long         pauseStartTime;
    public boolean      pausedByUser;
    public boolean      starting;
    public boolean      exiting;
    public String       platformUrl;
    public Thread       gameThread;
    public boolean      gamePaused;
    /**
     * Base time for the canvas clock: set to the start time, then moved forward by each pause's
     * length, so now minus this value counts only unpaused time.
     */
    public long         totalPlayTime;
    public boolean      launchUrlOnExit;
    public boolean      appSuspended;
    /**
     * Pending events in arrival order, slot 0 first; each long holds the event type in its upper
     * 32 bits and the parameter in its lower 32 bits.
     */
    public long[]       eventQueue = new long[8];
    /**
     * Number of valid slots in eventQueue, changed under the eventQueue monitor when entries are
     * added, removed or cleared.
     */
    public int          eventCount;
    public volatile boolean running;
    /**
     * Type of the last event queueEvent accepted or dropped as an unpause click, -1 before any;
     * read to decide whether a press after a user pause is dropped.
     */
    public int          lastEventType;
    /**
     * Set by destroyApp or exitApp; volatile so the game thread's loop sees it and stops.
     */
    public volatile boolean destroyed;

    /**
     * Publishes this instance through the static LaneScreen.mainApp and LaneScreen.application
     * fields; starting stays true until run() has shown the canvas.
     */
    public J2MEApp()
    {
        launchUrlOnExit = false;
        platformUrl     = "";
        running         = true;
        lastEventType   = -1;
        starting        = true;
        LaneScreen.mainApp = this;
        LaneScreen.application    = this;
    }

    /**
     * Reads the JAD property MoreGames_Impl case-insensitively and returns 0 for no more games, 1
     * static, 2 dynamic from MoreGames_WAP_URI, or 3 dynamic with static as backup. A missing or
     * other value gives 0; for example "WapStatic" with a blank URI gives 1 and with a URI gives
     * 3.
     */
    public final int getMoreGamesMode()
    {
        int     wapMoreGamesMode = 0; // no more games
        String  moreGamesMode = getAppProperty ("MoreGames_Impl");
        if (moreGamesMode != null)
        {
            moreGamesMode = moreGamesMode.toLowerCase();
            if (   moreGamesMode.equals("static")
                    || moreGamesMode.equals("wap") // more games behavior is specified by the WAP URI in the JAD
                    || moreGamesMode.equals("wapstatic") )
            {
                if (moreGamesMode.equals("static")) // static more games behavior
                {
                    wapMoreGamesMode = 1; // static more games behavior
                }
                else // more games behavior is specified by the WAP URI in the JAD
                {
                    String moreGamesUri = getAppProperty ("MoreGames_WAP_URI");
                    // Only plain "wap" with a missing or blank URI yields 0 here; "wapstatic" with
                    // a blank URI falls through to the check below and yields 1.
                    if (   moreGamesMode.equals("wap")
                            && (   (moreGamesUri == null)
                                   || moreGamesUri.trim().equals("") ) ) // no URI = no more games
                    {
                        wapMoreGamesMode = 0; // no more games
                    }
                    else
                    {
                        if (moreGamesMode.equals("wapstatic"))
                        {
                            if (   moreGamesUri == null
                                    || moreGamesUri.trim().equals("") ) // no URI = static URI
                            {
                                wapMoreGamesMode = 1; // static more games behavior
                            }
                            else // URI is provided
                            {
                                wapMoreGamesMode = 3; // dynamic more games behavior with a static URI as backup
                            }
                        }
                        else
                        {
                            wapMoreGamesMode = 2; // dynamic more games behavior
                        }
                    }
                }
            }
        }
        return wapMoreGamesMode;
    }

    public final void startApp()
    {
        startGame();
    }

    public final void startGame()
    {
        // Only the first start builds state, while gameThread is null and starting is still true;
        // every later startApp call, such as the one after pauseApp, takes the branch below.
        if (    (gameThread == null)
                && starting)
        {
            // Start of the play clock; run() subtracts this from the current time to advance the
            // canvas.
            totalPlayTime = System.currentTimeMillis();
            gameThread = new Thread(this);
            LaneScreen.context               = new AppContext();
            LaneScreen.context.app           = this;
            int[] screenConfig = new int[3];
            screenConfig[0] = 352;
            screenConfig[1] = 416;
            screenConfig[2] = 24;
            LaneScreen.registry                  = null;
            LaneScreen.registry = new ClipPainter(screenConfig);
            LaneScreen.mainEngine= new GameFlow();
            // Started only after context, registry and mainEngine are assigned, since run() reads
            // LaneScreen.context and LaneScreen.registry.
            gameThread.start();
            return;
        }
        // On a restart while suspended or paused, only a resume event (type 4, parameter -1) is
        // queued; run() applies it on the game thread.
        if (   appSuspended || gamePaused )
        {
            queueEvent(-1, 4);
        }
    }

    public final void pauseApp()
    {
        // Skipped before run() has shown the canvas, after destruction, or when already paused;
        // pausedByUser makes queueEvent treat the next input as the click that ends the pause.
        if (    gamePaused == false
                && starting == false
                && destroyed == false )
        {
            pausedByUser = true;
            queueEvent(-1, 2);
        }
    }

    public final void destroyApp(boolean unconditional)
    {
        // The flag makes repeated calls reach onEnter only once and also ends the run() loop at
        // its next check.
        if (    destroyed == false )
        {
            destroyed = true;
            LaneScreen.mainEngine.onEnter();
        }
    }

    public final void exitApp()
    {
        destroyed = true;
        LaneScreen.mainEngine.onEnter();
        System.gc();
        LaneScreen.getPalette().updateWorkers();
        // The URL is opened only when launchUrlOnExit is set; any exception from platformRequest
        // is swallowed so notifyDestroyed still runs.
        if (launchUrlOnExit)
        {
            try
            {
                this.platformRequest(platformUrl);
            }
            catch (Exception e)
            {
            } // ignore exception
        }
        this.notifyDestroyed();
    }

    /**
     * Assumes the displayable is a Form whose item 0 is a ChoiceGroup; the casts throw
     * ClassCastException for anything else.
     */
    public void commandAction(Command command, Displayable displayable)
    {
        ((ChoiceGroup) ((Form) displayable).get(0)).getSelectedIndex();
        // Puts the canvas back and wakes one thread waiting on LaneScreen.textTable.
        Display.getDisplay(this).setCurrent(LaneScreen.cache);
        synchronized (LaneScreen.textTable)
        {
            LaneScreen.textTable.notify();
        }
    }

    public final void run()
    {
        // The canvas is created on the game thread and shown before starting is cleared, so
        // pauseApp ignores pauses until the canvas is up.
        LaneScreen.cache  = new MainCanvas();
        LaneScreen.enabled = true;
        Display.getDisplay(this).setCurrent(LaneScreen.cache);
        starting   = false;
        while (!destroyed)
        {
            try
            {
                // Fixed 10 ms wait per pass; an interrupt only cuts the wait short.
                Thread.sleep(10L);
            }
            catch (Exception e)
            {
            }
            synchronized (LaneScreen.lock)
            {
                // Events are drained only while LaneScreen.suspended is false, and the flag is
                // cleared again afterwards.
                while (    eventCount > 0
                        && !LaneScreen.suspended )
                {
                    int param;
                    int eventCode;
                    synchronized (eventQueue)
                    {
                        // A pause may have emptied the queue since the count was read.
                        if (eventCount == 0)
                        {
                            break;
                        }
                        // Unpacks the head entry: for a press with parameter 50 the stored long is
                        // (1 << 32) | 50, so the high half gives type 1 and the low half 50. A
                        // parameter of -1 comes back as -1, since the low 32 bits are cast
                        // straight to int.
                        long eventData = eventQueue[0];
                        param     = (int)(eventData & 0xffffffffL);
                        eventCode = (int)(eventData >> 32);
                        // All seven following slots shift down by one; with a single entry nothing
                        // moves, because the count drops to 0 and slot 0 is overwritten by the
                        // next enqueue.
                        if (eventCount > 1)
                        {
                            // dequeue
                            for (int i = 0;
                                    i < 7; i++ )
                            {
                                eventQueue[i] = eventQueue[i + 1];
                            }
                        }
                        eventCount--;
                    }
                    // Types 0 and 1 feed key release and press into MainCanvas; every case
                    // continues the drain loop, so all queued events are handled before the frame
                    // advances, and other codes are consumed and ignored.
                    switch( eventCode )
                    {
                    case 0:
                        MainCanvas.releaseKey(param);
                        continue;
                    case 1:
                        MainCanvas.pressKey(param);
                        continue;
                    // pause
                    case 2:
                        {
                            // Pause: running false stops clock advances and repaints; from here
                            // gamePaused, not appSuspended, makes queueEvent drop input.
                            appSuspended = false;
                            gamePaused = true;
                            running = false;
                            // Kept if already set, so a second pause before a resume does not move
                            // the start of the paused span.
                            if (pauseStartTime == 0L)
                            {
                                pauseStartTime = System.currentTimeMillis();
                            }
                            GameCore context = LaneScreen.context.resources;
                            context.pushLayout();
                            context.setPaused(true);
                            pausedByUser  = true;
                            continue;
                        }
                    // resume
                    case 4:
                        exiting = false;
                        // A resume when the game is not paused only clears exiting.
                        if (gamePaused)
                        {
                            if (pauseStartTime != 0L)
                            {
                                // Example: paused at 10000 ms and resumed at 13000 ms moves
                                // totalPlayTime forward by 3000, so the next delta leaves out
                                // those 3 seconds.
                                totalPlayTime += System.currentTimeMillis() - pauseStartTime;
                                pauseStartTime = 0L;
                            }
                            else
                            {
                                // With no recorded pause start the clock base restarts at now, so
                                // the next delta begins at 0.
                                totalPlayTime = System.currentTimeMillis();
                            }
                            LaneScreen.context.resources.pushLayout();
                            GameCore context = LaneScreen.context.resources;
                            context.pushLayout();
                            context.setPaused(false);
                            WorkerPool pool = LaneScreen.getPalette();
                            // Puts back the lock state saved when the pause was queued; a pool
                            // that was locked before the pause stays locked and is not updated.
                            boolean restore = restoreState;
                            pool.locked = restore;
                            // Unlocked again, the workers restart the clip the pause stopped.
                            if (!restore)
                            {
                                pool.updateWorkers();
                            }
                            try
                            {
                                Thread.sleep(1L);
                            }
                            catch (InterruptedException e)
                            {
                            }
                            gamePaused = false;
                            running    = true;
                            LaneScreen.pending = true;
                        }
                        continue;
                    default:
                        continue;
                    }
                }
                LaneScreen.suspended = false;
            }
            // Frames advance only while running; a pause sets it false until the resume is
            // applied.
            if (running)
            {
                synchronized( LaneScreen.lock)
                {
                    MainCanvas display = LaneScreen.cache;
                    long delta;
                    // While a pause start is recorded the delta is frozen at the time the pause
                    // began; otherwise it is the unpaused time since totalPlayTime.
                    if (pauseStartTime != 0L)
                    {
                        delta = pauseStartTime - totalPlayTime;
                    }
                    else
                    {
                        delta = System.currentTimeMillis() - totalPlayTime;
                    }
                    display.advanceTime(delta);
                }
                // Checked again after advancing so no repaint or reader work happens once the
                // MIDlet is destroyed.
                if (destroyed)
                {
                    return;
                }
                // repaint followed by serviceRepaints makes the paint finish before the loop goes
                // on; skipped when disabled or when the registry count is 0.
                if (    LaneScreen.enabled
                        && (LaneScreen.registry.count > 0) )
                {
                    LaneScreen.cache.repaint();
                    LaneScreen.cache.serviceRepaints();
                }
                synchronized (LaneScreen.lock)
                {
                    // Resolves readers from the front of the history; each that reaches state 6 is
                    // removed, and the loop stops at the first that does not, leaving it and all
                    // later readers for the next frame.
                    Vector pending = LaneScreen.context.history;
                    while (!pending.isEmpty())
                    {
                        ObjectReader reader = (ObjectReader)pending.elementAt(0);
                        reader.resolve();
                        if (reader.state != 6)
                        {
                            break;
                        }
                        pending.removeElement(reader);
                    }
                }
            }
        }
    }

    public final void queueEvent(int param, int eventType)
    {
        // event types
        // 0,1 input
        // 2 pause
        // 4 resume
        if (appSuspended)
        {
            if (eventType != 4 )
            {
                return;
            }
            // in order to queue RESUME even when app is paused
        }
        // exiting is set when a resume is queued and cleared when run() applies it, so until then
        // every further event, including another resume, is dropped.
        if (exiting)
        {
            return;
        }
        // A pause locks the worker pool and updates it at once on the caller's thread, saving the
        // earlier lock state in restoreState, and empties the queue so stale input is discarded
        // and the pause lands in slot 0.
        if (eventType == 2)
        {
            appSuspended = true;
            restoreState = LaneScreen.getPalette().locked;
            WorkerPool pool = LaneScreen.getPalette();
            pool.locked = true;
            pool.updateWorkers();
            synchronized (eventQueue)
            {
                eventCount  = 0;
            }
        }
        if (eventType == 4)
        {
            exiting = true;
        }
        // Input is dropped while paused. Presses stop at five queued entries and releases at six,
        // which leaves room for a pause and a resume.
        if (    eventType == 0
                || eventType == 1 )
        {
            boolean avoidQueueing = gamePaused;
            if (!gamePaused)
            {
                if (    (eventType == 0)
                        && eventCount >= 5 )
                {
                    // throttle type 0 events
                    avoidQueueing = true;
                }
                else if (eventCount == 6)
                {
                    // ignore any other input once six events are waiting
                    avoidQueueing = true;
                }
            }
            if (avoidQueueing)
            {
                return;
            }
            // The first input after a user pause clears pausedByUser; a press is then dropped
            // unless the event before it was a release, yet it is still recorded in lastEventType.
            if (pausedByUser)
            {
                pausedByUser = false;
                // discard the click that was used to unpause the game
                if (    eventType == 1
                        && lastEventType != 0 )
                {
                    lastEventType = eventType;
                    return;
                }
            }
        }
        synchronized (eventQueue)
        {
            // The parameter is masked to 32 bits so a negative value such as -1 fills only the low
            // half and cannot overwrite the type in the high half.
            eventQueue[eventCount++] = (param & 0xffffffffL) | ((long)eventType << 32);
        }
        lastEventType = eventType;
    }
}
