/*
 * Samples a Board at fixed time steps and keeps a trail of it. For each step it stores the body
 * point in pointBuffer, and for each of 10 wheels a point plus two 16.16 angles in pointHistory.
 * advance accumulates ticks and calls step once each time another ticksPerUnit has passed, for at
 * most 160 steps; reset rewinds the trail and records step 0 at once. Wheel records and
 * levelHistory keep step 0 and then only steps from 37 on, so the early steps share slot 0.
 * fetchPoint, getLevel and indexFor read the trail back by step.
 */
package unnamed;

public class BeatTracker {
    public int ticksPerUnit;
    public int startOffset;
    public int ticks;
    public int beatIndex;
    /**
     * Three ints (x, y, z) per step; windowSize 480 holds exactly the 160 steps allowed.
     */
    public int[] pointBuffer = null;
    public int lastBeat;
    public int bufferLength;
    public Vec3 offsetVector;
    /**
     * Fifty ints per recorded slot: for each of the 10 wheels x, y, z, then the y and z angles.
     * bufferLength 6150 is 123 slots of 50.
     */
    public int[] pointHistory = null;
    public int beatCount;
    /**
     * firstHit, midHit and lastHit hold the first step at which their condition held, or 500000
     * until it does.
     */
    public int firstHit;
    /**
     * Tick count at which the next step is due; it rises by ticksPerUnit with each step.
     */
    public int nextThreshold;
    public int midHit;
    /**
     * Stored into levelHistory by the next step, which then resets it to 0.
     */
    public int pending;
    public Rotation sampleState;
    public int[] levelHistory = null;
    public int minOffset;
    public Board source;
    public int historyLength;
    public Vec3 currentVector;
    public int scale;
    public int windowSize;
    public int lastHit;
    /**
     * Returns the start of wheel index's five ints for a step. Steps up to startOffset all map to
     * slot 0. Example: step 40, wheel 2 gives (40-37)*50 + 2*5 = 160.
     */
    private int computeOffset(int index, int offset) {
        int base;
        if(offset <= startOffset) {
            base = 0;
        } else {
            base = offset - startOffset;
        }
        return base * 10 * 5 + index * 5;
    }
    /**
     * Maps a step to a levelHistory slot: steps 0 to 37 give 0, later steps give value-37, capped
     * at 122. Example: step 100 gives 63, and step 170 gives 122.
     */
    private int clampIndex(int value) {
        int start;
        if(value <= minOffset) {
            start = 0;
        } else {
            start = value - minOffset;
        }
        if(start >= historyLength) {
            start = historyLength - 1;
        }
        return start;
    }
    public final void reset() {
        ticks = 0;
        nextThreshold = ticksPerUnit;
        lastHit = 500000;
        midHit = 500000;
        firstHit = 500000;
        beatIndex = -1;
        lastBeat = -1;
        beatCount = 0;
        pending = 0;
        // Records the board as step 0 straight away, leaving beatCount at 1 and beatIndex at 0.
        step();
    }
    public final int getLevel(int index) {
        return levelHistory[clampIndex(index)];
    }
    /**
     * Takes at most one step per call, even if delta spans several units; the lag is caught up on
     * later calls, because nextThreshold grows by only one unit each time. Once beatCount reaches
     * 160, ticks keep growing but nothing more is recorded.
     */
    public final void advance(int delta) {
        ticks += delta;
        if(ticks >= nextThreshold) {
            boolean zero;
            if(beatCount == 160) {
                zero = true;
            } else {
                zero = false;
            }
            if(!zero) {
                step();
                nextThreshold += ticksPerUnit;
            }
        }
    }
    public BeatTracker(int scale, Board source) {
        this.source = source;
        bufferLength = 6150;
        windowSize = 480;
        historyLength = 123;
        this.scale = scale;
        // Step length as scale/1000 in 16.16 fixed point; example: scale 50 gives 3276800/1000 =
        // 3276.
        ticksPerUnit = (scale << 16) / 1000;
        ticks = 0;
        // With a threshold of 0, the first advance with a non-negative delta records step 0.
        nextThreshold = 0;
        minOffset = 37;
        lastHit = 500000;
        midHit = 500000;
        firstHit = 500000;
        beatIndex = -1;
        lastBeat = -1;
        startOffset = 37;
        pending = 0;
        sampleState = new Rotation();
        offsetVector = new Vec3();
        currentVector = new Vec3();
        levelHistory = LaneScreen.newIntArray(historyLength);
        pointHistory = LaneScreen.newIntArray(bufferLength);
        pointBuffer = LaneScreen.newIntArray(windowSize);
    }
    /**
     * Divides by scale and caps the result at the last recorded step; example: scale 50 and offset
     * 260 give step 5. Before any step has been taken, the result is at most -1.
     */
    public final int indexFor(int offset) {
        int ticks = offset / scale;
        if(ticks > beatIndex) {
            ticks = beatIndex;
        }
        return ticks;
    }
    /**
     * Index 0 reads the body point for the step and leaves outVector untouched; index n reads
     * wheel n-1, putting its angles in outVector.y and z and setting x to 0.
     */
    public final void fetchPoint(byte index, int offset, Vec3 outPoint, Vec3 outVector) {
        if(index == 0) {
            int base = offset * 3;
            int[] buffer = pointBuffer;
            outPoint.x = buffer[base + 0];
            outPoint.y = buffer[base + 1];
            outPoint.z = buffer[base + 2];
            return;
        }
        int offsetIndex = computeOffset(index - 1, offset);
        int[] buffer = pointHistory;
        outVector.x = 0;
        outVector.y = buffer[offsetIndex + 3];
        outVector.z = buffer[offsetIndex + 4];
        outPoint.x = buffer[offsetIndex + 0];
        outPoint.y = buffer[offsetIndex + 1];
        outPoint.z = buffer[offsetIndex + 2];
    }
    private void step() {
        beatCount++;
        beatIndex++;
        ScaledPiece body = source.body;
        int bufIndex;
        int[] buf;
        Vec3 point;
        Rotation sampled;
        bufIndex = beatIndex * 3;
        buf = pointBuffer;
        point = currentVector;
        sampled = sampleState;
        point.x = body.position.x + body.pointOffset.x;
        point.y = body.position.y + body.pointOffset.y;
        point.z = body.position.z + body.pointOffset.z;
        Rotation rotation = body.quat;
        sampled.dy = rotation.dy;
        sampled.dx = rotation.dx;
        sampled.sin = rotation.sin;
        sampled.cos = rotation.cos;
        buf[bufIndex + 0] = currentVector.x;
        buf[bufIndex + 1] = currentVector.y;
        buf[bufIndex + 2] = currentVector.z;
        // Each marker is set only once, at the first step where its condition holds.
        if(body.position.z < body.theme.xTint && midHit == 500000) {
            midHit = beatIndex;
        }
        if(body.position.y < body.theme.tint && firstHit == 500000) {
            firstHit = beatIndex;
        }
        if(source.grounded && lastHit == 500000) {
            lastHit = beatIndex;
        }
        // Wheels are recorded at step 0 and from startOffset on; step 37 maps to slot 0 too and
        // overwrites step 0's wheel data.
        if(beatIndex >= startOffset || beatIndex == 0) {
            for(int i = 0; i < 10; i++) {
                CameraSprite wheel = source.wheels[i];
                int idx = computeOffset(i, beatIndex);
                int[] buf2 = pointHistory;
                final Vec3 point2 = currentVector;
                final Rotation sampled2 = sampleState;
                // The wheel point is position plus upAxis scaled by phase, in 16.16 fixed point.
                point2.x = wheel.position.x + (int)(((long)wheel.upAxis.x * wheel.phase) >> 16);
                point2.y = wheel.position.y + (int)(((long)wheel.upAxis.y * wheel.phase) >> 16);
                point2.z = wheel.position.z + (int)(((long)wheel.upAxis.z * wheel.phase) >> 16);
                Rotation wheelRotation = wheel.quat;
                sampled2.dy = wheelRotation.dy;
                sampled2.dx = wheelRotation.dx;
                sampled2.sin = wheelRotation.sin;
                sampled2.cos = wheelRotation.cos;
                buf2[idx + 0] = currentVector.x;
                buf2[idx + 1] = currentVector.y;
                buf2[idx + 2] = currentVector.z;
                sampleState.applyTo(offsetVector, 16);
                int dx = offsetVector.x;
                int dy = offsetVector.y;
                int dz = offsetVector.z;
                // forward is the horizontal length sqrt(dx*dx + dz*dz) in 16.16.
                int forward = LaneScreen.fixedSqrt(16, (int)(((long)dx * dx) >> 16) + (int)(((long)dz * dz) >> 16));
                // A nearly vertical or zero vector gets both angles set to 0, which avoids
                // dividing by a tiny forward.
                if(forward <= 10) {
                    offsetVector.z = 0;
                    offsetVector.y = 0;
                } else {
                    // 16.16 fixed-point angles; 205887 is pi
                    offsetVector.z = (205887 >> 1) - LaneScreen.fixedAtan(16, (int)(((long)dy << 16) / forward));
                    int horizDist;
                    if(dx < 0) {
                        horizDist = -dx;
                    } else {
                        horizDist = dx;
                    }
                    // With dx near 0, the heading is fixed at 3pi/2 for dz > 0 and at pi/2
                    // otherwise.
                    if(horizDist <= 10) {
                        if(0 < dz) {
                            offsetVector.y = 308831;
                        } else {
                            offsetVector.y = 102944;
                        }
                    } else {
                        int angle;
                        if(dz < 0) {
                            angle = -dz;
                        } else {
                            angle = dz;
                        }
                        int dx2;
                        if(dx < 0) {
                            dx2 = -dx;
                        } else {
                            dx2 = dx;
                        }
                        angle = LaneScreen.fixedAtan(16, (int)(((long)angle << 16) / dx2));
                        if(angle < 0) {
                            angle = -angle;
                        }
                        // Folds a = atan(|dz|/|dx|) into 0..2pi by quadrant: dx > 0 with dz <= 0
                        // keeps a, dx < 0 with dz <= 0 gives pi-a, dx < 0 with dz > 0 gives pi+a,
                        // and dx > 0 with dz > 0 gives 2pi-a.
                        if(dx <= 0 || dz > 0) {
                            if(dx < 0 && dz <= 0) {
                                angle = 205887 - angle;
                            } else if(dx < 0 && dz >= 0) {
                                angle = 205887 + angle;
                            } else {
                                angle = 411775 - angle;
                            }
                        }
                        offsetVector.y = angle;
                    }
                }
                offsetVector.x = 0;
                buf2[idx + 3] = offsetVector.y;
                buf2[idx + 4] = offsetVector.z;
            }
        }
        // Steps 0 to 37 share slot 0, so each overwrites the last one's pending value.
        levelHistory[clampIndex(beatIndex)] = pending;
        pending = 0;
    }
}
