/*
 * Runs the app's full-screen canvas at a fixed 352 by 416. Key events become action codes queued
 * on LaneScreen.application as a press (0) or a release (1). Each paint redraws only the dirty
 * rectangles held in LaneScreen.registry: it first coalesces them, then clips each to the saved
 * clip and passes the packer to the resources' draw, emptying the list when done. advanceTime is
 * the per-frame tick, turning a held slot into repeated dispatches and forwarding elapsed time to
 * randomSource. The static key helpers map key indices through LaneScreen.mapKey to
 * mainEngine.selectSlot.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas that passes key events to the app host and paints only the dirty rectangles
 * collected in the shared RectPacker, holding LaneScreen.lock while it paints.
 */
public class MainCanvas extends FullCanvas {
    /**
     * Set once on the first paint, after the view rectangle has been copied from registry.bounds;
     * later paints reuse that copy.
     */
    public boolean initialized;
    /**
     * View rectangle passed to renderer.setRect on every paint; it is read from registry.bounds
     * only the first time.
     */
    public short viewX;
    public short viewY;
    public short viewWidth;
    public short viewHeight;
    /**
     * The two raw key codes that getGameAction turns into -9996 and -9997.
     */
    public int[] softKeyCodes;
    /**
     * Time of the previous advanceTime call, used for the frame delta; it starts at 0, so the
     * first delta spans from zero.
     */
    public long lastTime;
    public ClipPainter renderer;

    public MainCanvas() {
        softKeyCodes = new int[2];
        softKeyCodes[0] = -6;
        softKeyCodes[1] = -7;
        // At this point renderer is the same object as LaneScreen.registry, so paint's setRect on
        // it and its later reads through the packer act on one object.
        renderer = (ClipPainter) LaneScreen.registry;
    }

    public final void hideNotify() {
        LaneScreen.application.pauseApp();
    }

    public final void showNotify() {
        LaneScreen.application.startApp();
        LaneScreen.context.resources.pushLayout();
    }

    /**
     * Fixed logical size, reported regardless of the real display.
     */
    public final int getWidth() {
        return 352;
    }

    public final int getHeight() {
        return 416;
    }

    /**
     * Codes for '0'-'9', '#' and '*', the standard game actions UP (1), LEFT (2), RIGHT (5) and
     * DOWN (6), 99999 and -8 are returned unchanged. The soft keys become -9996 and -9997,
     * anything else goes to the platform mapping, and a code the platform rejects yields
     * Integer.MAX_VALUE. Example: -7 gives -9997, and 53 gives 53.
     */
    public final int getGameAction(int n) {
        if ((n < 48 || n > 57) && n != 35 && n != 42 && n != 1 && n != 6 && n != 5 && n != 2 && n != 99999) {
            if (n == -8 || n == 99999) {
                return n;
            }
            if (n == softKeyCodes[0]) {
                return -9996;
            }
            if (n == softKeyCodes[1]) {
                return -9997;
            }
            int action;
            // The platform mapping may throw for a code it does not know; the catch keeps key
            // handling from failing.
            try {
                action = super.getGameAction(n);
            } catch (Exception e) {
                action = Integer.MAX_VALUE;
            }
            return action;
        }
        return n;
    }

    public final void keyPressed(int n) {
        // Event type 0 marks a press; keyReleased sends the same action with 1.
        LaneScreen.application.queueEvent(getGameAction(n), 0);
    }

    public final void keyReleased(int n) {
        LaneScreen.application.queueEvent(getGameAction(n), 1);
    }

    public final void paint(Graphics graphics) {
        // The packer is read, merged and emptied under LaneScreen.lock, so code that updates it
        // under the same lock cannot interleave with a paint.
        synchronized (LaneScreen.lock) {
            if (!initialized) {
                short[] bounds = LaneScreen.registry.bounds;
                viewX = bounds[0];
                viewY = bounds[1];
                viewWidth = bounds[2];
                viewHeight = bounds[3];
                initialized = true;
            }
            renderer.setRect(viewX, viewY, viewWidth, viewHeight);
            renderer.graphics = graphics;
            RectPacker packer = LaneScreen.registry;
            // When the packer is not active, the dirty list is replaced by one rectangle covering
            // the full sizes[0] by sizes[1] area, so the whole screen is repainted.
            if (!packer.active) {
                packer.count = 0;
                packer.packRect((short) 0, (short) 0, (short) packer.sizes[0], (short) packer.sizes[1]);
            }

            int[] areas = packer.areas;
            // merge dirty rectangles whose common bounding box wastes no more than the tolerance
            for (int i = 0; i < packer.count - 1; i++) {
                short rowX = packer.startXs[i];
                short rowY = packer.startYs[i];
                short rowWidth = packer.widths[i];
                short rowHeight = packer.heights[i];
                for (int j = i + 1; j < packer.count; j++) {
                    short otherX = packer.startXs[j];
                    short otherY = packer.startYs[j];
                    short otherWidth = packer.widths[j];
                    short otherHeight = packer.heights[j];
                    short minX = otherX;
                    if (rowX < otherX) {
                        minX = rowX;
                    }
                    short minY = otherY;
                    if (rowY < otherY) {
                        minY = rowY;
                    }
                    short rowRight = (short) (rowX + rowWidth);
                    short maxRight = (short) (otherX + otherWidth);
                    if (rowRight > maxRight) {
                        maxRight = rowRight;
                    }
                    short mergedWidth = (short) (maxRight - minX);
                    short rowBottom = (short) (rowY + rowHeight);
                    short maxBottom = (short) (otherY + otherHeight);
                    if (rowBottom > maxBottom) {
                        maxBottom = rowBottom;
                    }
                    short mergedHeight = (short) (maxBottom - minY);
                    int mergedArea = mergedWidth * mergedHeight;
                    // Waste is the bounding-box area minus both areas. Example: (0,0,10,10) and
                    // (10,0,10,10), areas 100 each, give a 20 by 10 box of 200 and waste 0, so
                    // they merge when tolerance is at least 0. (0,0,10,10) and (20,0,10,10) give
                    // 300 and waste 100.
                    if (mergedArea - (packer.areas[i] + packer.areas[j]) <= packer.tolerance) {
                        packer.startXs[i] = minX;
                        packer.startYs[i] = minY;
                        packer.widths[i] = mergedWidth;
                        packer.heights[i] = mergedHeight;
                        areas[i] = mergedArea;
                        // Rectangle j is removed by shifting later entries down one slot. j-- then
                        // re-tests the entry that moved into slot j, and the row values are
                        // reloaded so later tests use the grown box. Entries already passed for
                        // this i are not re-tested against it.
                        for (int k = j + 1; k < packer.count; k++) {
                            packer.startXs[k - 1] = packer.startXs[k];
                            packer.startYs[k - 1] = packer.startYs[k];
                            packer.widths[k - 1] = packer.widths[k];
                            packer.heights[k - 1] = packer.heights[k];
                            areas[k - 1] = areas[k];
                        }
                        rowX = packer.startXs[i];
                        rowY = packer.startYs[i];
                        rowWidth = packer.widths[i];
                        rowHeight = packer.heights[i];
                        packer.count--;
                        j--;
                    }
                }
            }

            // The packer's clip is saved because each pass narrows packer.x, y, width and height
            // to one dirty rectangle, and the clip has to be restored before the next rectangle is
            // intersected.
            packer.lastIndex = 0;
            short clipX0 = packer.x;
            short clipY0 = packer.y;
            short clipWidth0 = packer.width;
            short clipHeight0 = packer.height;
            while (true) {
                boolean lastIndexInBounds;
                // Intersects the current clip with dirty rectangle lastIndex and advances the
                // index; the loop ends once the index reaches count.
                if (packer.lastIndex >= packer.count) {
                    lastIndexInBounds = false;
                } else {
                    int lastIndex = packer.lastIndex;
                    short rectX = packer.startXs[lastIndex];
                    short rectY = packer.startYs[lastIndex];
                    int rectRight = rectX + packer.widths[lastIndex];
                    int clipRight = packer.x + packer.width;
                    int rectBottom = rectY + packer.heights[lastIndex];
                    int clipBottom = packer.y + packer.height;
                    if (rectX > packer.x) {
                        packer.x = rectX;
                    }
                    if (rectY > packer.y) {
                        packer.y = rectY;
                    }
                    if (rectRight < clipRight) {
                        clipRight = rectRight;
                    }
                    if (rectBottom < clipBottom) {
                        clipBottom = rectBottom;
                    }
                    packer.width = (short) (clipRight - packer.x);
                    packer.height = (short) (clipBottom - packer.y);
                    packer.lastIndex++;
                    lastIndexInBounds = true;
                }
                if (!lastIndexInBounds) {
                    // After the last rectangle the list is emptied, so the next paint starts with
                    // no dirty areas unless new ones are packed.
                    packer.lastIndex = -1;
                    packer.count = 0;
                    break;
                }
                short x3 = packer.x;
                short y3 = packer.y;
                short width2 = packer.width;
                int savedRight = clipX0 + clipWidth0;
                int right = x3 + width2;
                int savedBottom = clipY0 + clipHeight0;
                int bottom = y3 + packer.height;
                // The narrowed rectangle is clipped again to the saved clip before it is set for
                // drawing.
                if (clipX0 > x3) {
                    x3 = clipX0;
                }
                if (clipY0 > y3) {
                    y3 = clipY0;
                }
                if (savedRight < right) {
                    right = savedRight;
                }
                if (savedBottom < bottom) {
                    bottom = savedBottom;
                }
                packer.setRect(x3, y3, (short) (right - x3), (short) (bottom - y3));
                LaneScreen.context.resources.draw(packer);
                // Restoring the saved clip makes each rectangle intersect the original clip rather
                // than the previous rectangle.
                packer.setRect(clipX0, clipY0, clipWidth0, clipHeight0);
            }
        }
        // Outside the lock, painting clears LaneScreen.enabled. A pending flag turns it back on
        // after one more layout push and is consumed.
        LaneScreen.enabled = false;
        if (LaneScreen.pending) {
            LaneScreen.enabled = true;
            LaneScreen.context.resources.pushLayout();
            LaneScreen.pending = false;
        }
    }

    /**
     * Code 0 means the key index has no mapping. This is the press (event 0); a press of the key
     * already held (activeSlot) is ignored.
     */
    public static void releaseKey(int keyIndex) {
        int code = LaneScreen.mapKey(keyIndex);
        if (code != 0) {
            if (LaneScreen.mainEngine.activeSlot != code) {
                LaneScreen.mainEngine.selectSlot(code, false);
            }
        }
    }

    public static void pressKey(int keyIndex) {
        int code = LaneScreen.mapKey(keyIndex);
        if (code != 0) {
            // Unlike releaseKey, there is no check against mainEngine.activeSlot, so the same code
            // may be selected again.
            LaneScreen.mainEngine.selectSlot(code, true);
        }
    }

    public final void advanceTime(long currentTime) {
        GameCore self = LaneScreen.context.resources;
        // Both values are truncated to int; the delta is the time since the previous call.
        int timeMs = (int) currentTime;
        int dt = (int) (currentTime - lastTime);
        int repeat = self.activeSlot;
        int timer = self.frameTimer;
        // A nonzero activeSlot drives key repeat. The Integer.MAX_VALUE timer value restarts the
        // delay at -350, and a dispatch fires once the timer passes 150, then the timer restarts
        // at 0. Example with 100 ms frames: -350, -250, -150, -50, 50, 150, then 250 fires; after
        // that 100 and 200 fires, so one dispatch every two frames.
        if (repeat != 0) {
            if (timer == Integer.MAX_VALUE) {
                timer = -350;
            } else {
                timer += dt;
                if (timer > 150) {
                    Widget node = self.currentNode;
                    int code = -120;
                    Widget target = self.currentNode;
                    // A nonzero cooldowns entry replaces the slot code sent with the -120
                    // dispatch.
                    if (self.cooldowns[repeat] != 0) {
                        repeat = self.cooldowns[repeat];
                    }
                    node.dispatch(target, code, repeat);
                    timer = 0;
                }
            }
        }
        // When no slot is active, the timer is stored back unchanged.
        self.frameTimer = timer;
        self.randomSource.onSizeChanged(timeMs, dt);
        lastTime = currentTime;
        LaneScreen.enabled = true;
    }
}
