/*
 * Plays up to three timelines in sequence, tracked by phase. slotV plays in phase 1 until its
 * position passes loopStart, then slotH in phase 2 until it passes startTick, then slotMain from
 * loopEnd in phase 3; phase 0 means dismissed. startWithoutDelay begins the chain and repeated
 * update calls move it on, while startWithDelay drives each optional stage straight to its end
 * mark and starts slotMain at once. Each finished stage is passed to addPanelListener, rewound to
 * 0 and paused. loopEnd is levelBar's width scaled by duration over 510.
 */
package unnamed;

public class TimedPlayer extends Widget {
    public int startTick;
    public BallPanel[] voices = new BallPanel[2];
    public byte phase = 0;
    public Timeline slotH;
    public int duration = -1;
    public Widget levelBar;
    public int loopStart;
    public int loopEnd;
    public Group timer;
    public Timeline slotMain;
    public Timeline slotV;
    public Timeline slotW;
    /**
     * Finishes the optional stages the same way startWithDelay does, dismisses slotMain and hides
     * the voices, then drops every reference, so the timelines, levelBar and voices must be
     * reassigned before any further use.
     */
    public void stopAll() {
        if(slotV != null) {
            LaneScreen.startMotion(slotV, 0);
            phase = 1;
            slotV.onSizeChanged(loopStart, loopStart);
            releaseSlotV();
        }
        if(slotH != null) {
            startPhaseH();
            slotH.onSizeChanged(startTick, startTick);
            releaseSlotH();
        }
        dismiss();

        for(int i = 0; i < 2; i++) {
            voices[i].setVisible(false);
        }

        slotW = null;
        slotMain = null;
        slotH = null;
        slotV = null;
        levelBar = null;
        timer = null;
        for(int i = 0; i < voices.length; i++) {
            voices[i] = null;
        }
    }
    /**
     * The level is held as levelBar's width.
     */
    public int getValue() {
        return levelBar.width;
    }
    /**
     * Only the width carries the value; the other bounds are set to 0.
     */
    public void setValue(int width) {
        levelBar.setBounds((short)0, (short)0, (short)width, (short)0);
    }
    /**
     * slotMain must be non-null here.
     */
    public void dismiss() {
        ((GameFlow)LaneScreen.context.resources).addPanelListener(slotMain);
        slotMain.position = 0;
        slotMain.paused = true;
        phase = 0;
    }
    public void update() {
        // A stage hands off only once its position exceeds its end mark, and the returns allow at
        // most one transition per call.
        if(1 == phase && loopStart < slotV.position) {
            releaseSlotV();
            if(slotH != null) {
                startPhaseH();
                return;
            }
            LaneScreen.startMotion(slotMain, loopEnd);
            phase = 3;
            return;
        } else if(2 == phase && startTick < slotH.position) {
            releaseSlotH();
            LaneScreen.startMotion(slotMain, loopEnd);
            phase = 3;
            return;
        }
    }
    public void loadAssets() {
        final ObjectReader bundle = ((GameFlow)LaneScreen.context.resources).sceneManager.getSprite(42, true);
        slotW = (Timeline)bundle.getObject(214);
        timer = (Group)bundle.getObject(59);
        for(int i = 0; i < 2; i++) {
            voices[i] = (BallPanel)bundle.getObject(156 + i);
        }
    }
    public TimedPlayer() {
        startTick = -1;
        loopStart = -1;
        loopEnd = -1;
    }
    public final void draw(RectPacker out) {
    }
    public final void hideLabels() {
        for(int i = 0; i < 2; i++) {
            voices[i].setVisible(false);
        }
        ((GameFlow)LaneScreen.context.resources).addPanelListener(slotW);
        slotW.position = 0;
        slotW.paused = true;
    }
    public final void releaseSlotV() {
        if(slotV != null) {
            ((GameFlow)LaneScreen.context.resources).addPanelListener(slotV);
            slotV.position = 0;
            slotV.paused = true;
        }
    }
    public final void releaseSlotH() {
        if(slotH != null) {
            ((GameFlow)LaneScreen.context.resources).addPanelListener(slotH);
            slotH.position = 0;
            slotH.paused = true;
        }
    }
    public final void startPhaseH() {
        // slotMain is briefly set to loopEnd and unpaused for onSizeChanged(0, 0), then rewound
        // and paused so that it waits while slotH plays.
        slotMain.position = loopEnd;
        slotMain.paused = false;
        slotMain.onSizeChanged(0, 0);
        slotMain.position = 0;
        slotMain.paused = true;
        LaneScreen.startMotion(slotH, 0);
        phase = 2;
    }
    public void startWithDelay(boolean clamp) {
        computeDuration(clamp);
        if(slotV != null) {
            LaneScreen.startMotion(slotV, 0);
            phase = 1;
            slotV.onSizeChanged(loopStart, loopStart);
            releaseSlotV();
        }
        if(slotH != null) {
            startPhaseH();
            slotH.onSizeChanged(startTick, startTick);
            releaseSlotH();
        }
        LaneScreen.startMotion(slotMain, loopEnd);
        phase = 3;
    }
    public void startWithoutDelay(boolean clamp) {
        computeDuration(clamp);
        if(slotV != null) {
            LaneScreen.startMotion(slotV, 0);
            phase = 1;
            return;
        }
        if(slotH != null) {
            startPhaseH();
            return;
        }
        LaneScreen.startMotion(slotMain, loopEnd);
        phase = 3;
    }
    public final void computeDuration(boolean clamp) {
        loopEnd = 0;
        if(clamp) {
            // Example: width 255 with duration 1000 gives loopEnd 500. With the default duration
            // of -1 the result is 0 or negative, and without clamp slotMain starts at 0.
            loopEnd = getValue() * duration / 510;
        }
    }
}
