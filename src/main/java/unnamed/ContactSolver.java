/*
 * Runs a fixed-point (16.16, so 65536 is 1.0) adaptive time-step loop that resolves contacts
 * between pairs of layers. simulate asks the subclass's testPosition to try a step of length
 * position. It then either moves position by half a step through adjustStep and retries, or
 * accepts the step. On an accepted step it scans states[0..flags) with checkContact, applies a
 * normal-plus-friction impulse to the first pair in range through each layer's layout, and rescans
 * until no pair is found. It then copies the Board's body and wheel state into their saved fields
 * and scales the next step by growFactor or shrinkFactor. The scratch vectors and the two
 * ColorMatrix frames are shared by every pair, so each pair's math must finish before the next
 * pair starts.
 */
package unnamed;

public abstract class ContactSolver {
    /**
     * Margin for the first checkContact test in simulate: a pair counts as touching when its stage
     * is above -tolerance.
     */
    public int tolerance;
    public boolean hadContact;
    /**
     * Upper bound for currentStep when it grows; starts at baseStep and is raised to the Board's
     * sizeMark once contact is set.
     */
    public int limit;
    /**
     * Ends simulate's loop; set from testPosition's result, by adjustStep when the step cannot
     * shrink further, by the 20000-scan cap, and when stats.beatCount reaches 160.
     */
    public boolean finished;
    /**
     * Step length tried first on each new step; scaled by shrinkFactor or growFactor after each
     * accepted step and kept between minStep and limit.
     */
    public int currentStep;
    /**
     * Contact pairs; simulate reads only the first flags entries, and each entry caches its stage
     * until its active flag is cleared.
     */
    public TrackState[] states = null;
    /**
     * Bisection increment: adjustStep halves it before moving position by it.
     */
    public int stepSize;
    public int baseStep;
    public Vec3 velocity;
    public int count;
    public int growFactor;
    public Vec3 gravity;
    public boolean collided;
    public int minStep;
    /**
     * Step length currently being tried; passed to testPosition and added to elapsed once
     * accepted.
     */
    public int position;
    public Rotation quat;
    public Vec3 anchorA;
    public Vec3 origin;
    public ColorMatrix localFrame;
    public ColorMatrix savedFrame;
    public int shrinkFactor;
    public Vec3 axis;
    public Vec3 offset;
    public int speed;
    public Vec3 tmpA;
    public Vec3 tmpB;
    public Vec3 tmpC;
    public BeatTracker stats;
    /**
     * Read after testPosition as the number of live entries in states; zero means there are no
     * pairs to resolve.
     */
    public short flags;
    /**
     * Sum of accepted step lengths since construction or the last reset.
     */
    public int elapsed = 0;

    /**
     * Parameters map in order to baseStep, speed, minStep, count, growFactor, shrinkFactor and
     * tolerance; limit and currentStep both start at baseStep. Every vector and frame is allocated
     * here once and reused on each step, and simulate itself creates none.
     */
    public ContactSolver(int defaultStep, int i, int i2, int i3, int i4, int i5, int i6) {
        this.baseStep = defaultStep;
        this.limit = this.baseStep;
        this.minStep = i2;
        this.currentStep = this.baseStep;
        this.speed = i;
        this.count = i3;
        this.growFactor = i4;
        this.shrinkFactor = i5;
        this.tolerance = i6;
        this.stepSize = 0;
        this.position = 0;
        this.origin = new Vec3();
        this.offset = new Vec3();
        this.gravity = new Vec3();
        this.quat = new Rotation();
        this.localFrame = new ColorMatrix();
        this.savedFrame = new ColorMatrix();
        this.anchorA = new Vec3();
        this.velocity = new Vec3();
        this.tmpA = new Vec3();
        this.tmpB = new Vec3();
        this.tmpC = new Vec3();
        this.axis = new Vec3();
        // count fixes the capacity of states, so flags must not exceed count or simulate's scans
        // run past the end of the array.
        TrackState[] contactArr = new TrackState[this.count];
        for (int contactToStep = 0; contactToStep < this.count; contactToStep++) {
            contactArr[contactToStep] = new TrackState();
        }
        this.states = contactArr;
        // setUnit is called with 16, the same fractional-bit count passed to every transform call;
        // localFrame gets the same call for each pair inside simulate.
        this.savedFrame.setUnit(16);
    }

    /**
     * Moves position by one bisection step: stepSize is halved first (floored at minStep), then
     * added when z is true or subtracted when it is false. Example with minStep 1000: stepSize
     * 8000 becomes 4000, so position 8000 goes to 12000 on true or to 4000 on false.
     */
    public final void adjustStep(boolean z) {
        this.stepSize >>= 1;
        if (this.stepSize < this.minStep) {
            this.stepSize = this.minStep;
        }
        if (z) {
            this.position += this.stepSize;
        } else if (this.position > this.minStep) {
            this.position -= this.stepSize;
            if (this.position < this.minStep) {
                this.position = this.minStep;
            }
        } else {
            this.finished = true;
            this.position = 0;
        }
    }

    public abstract void onStep();

    public abstract boolean testPosition(int time);

    /**
     * Advances by adaptive steps until finished or out of time. This path casts this to Board
     * throughout, so it only runs on a Board.
     */
    public final void simulate(int init) {
        // Only differences of this truncated millisecond count are used, and int subtraction still
        // gives the right difference if the truncated value wraps.
        int systemTimeBegin = (int) System.currentTimeMillis();
        this.position = this.currentStep;
        this.stepSize = this.position;
        this.hadContact = false;
        // Time budget in milliseconds, with speed acting as a 16.16 scale on init; for example
        // speed 65536 (1.0) and init 33 give 33, while speed 32768 gives 16.
        int timeElapsed = (this.speed * init) >> 16;
        int timeLeft = timeElapsed;
        // timeLeft is only recomputed after an accepted step, so the two retry branches below loop
        // without reading the clock; they end by finishing or by reaching an accepted step.
        while (!this.finished && timeLeft > 0) {
            // Both are cleared before testPosition so that the branch below reacts only to what
            // was set during this call.
            this.collided = false;
            this.flags = (short) 0;
            // The subclass result decides whether the run ends after this pass, but the branch
            // below still runs for this try.
            this.finished = testPosition(this.position);
            // A collision shortens the step: position moves back by half of stepSize, and
            // hadContact records that some earlier try at this step collided.
            if (this.collided) {
                adjustStep(false);
                this.hadContact = true;
                onStep();
            } else if (this.flags == (short) 0 && this.hadContact) {
                adjustStep(true);
                onStep();
            } else {
                // Accepted step: resolve pairs until one full scan of states[0..flags) finds none
                // within tolerance. With flags at zero the scan finds nothing and the loop exits
                // after its first pass.
                boolean unresolved = true;
                int iterations = 0;
                while (unresolved) {
                    iterations++;
                    // Caps resolution at 20000 scans; reaching the cap ends the whole simulation,
                    // not just this step.
                    if (iterations >= 20000) {
                        this.finished = true;
                        break;
                    }
                    unresolved = false;
                    for (int kk = 0; kk < this.flags; kk++) {
                        TrackState trackPair = this.states[kk];
                        // Any pair within tolerance sets unresolved and restarts the scan from
                        // index 0 through the break below, whether or not an impulse is applied;
                        // the impulse also needs the settings.threshold test to pass.
                        if (checkContact(trackPair, this.tolerance)) {
                            if (checkContact(trackPair, ((Board) this).settings.threshold)) {
                                // pairs sharing a body must be re-evaluated
                                for (int st = 0; st < this.flags; st++) {
                                    // The match includes the resolved pair itself, so after the
                                    // impulse every pair touching either layer has its stage
                                    // recomputed on its next checkContact call instead of reusing
                                    // the cached value.
                                    TrackState ts = this.states[st];
                                    if (!(ts.track == trackPair.track || ts.track == trackPair.target || ts.target == trackPair.track || ts.target == trackPair.target)) {
                                        continue;
                                    } else {
                                        ts.active = false;
                                    }
                                }
                                Vec3 n = trackPair.normal;
                                // localFrame is rebuilt for each pair: its blue row is the contact
                                // normal, its red row a unit tangent and its green row normal ×
                                // tangent.
                                this.localFrame.setUnit(16);
                                // Each clearRects call reloads origin, quat, offset and gravity
                                // for one layer, so r1 must be taken from origin before the
                                // target's call overwrites it.
                                trackPair.track.clearRects(this.origin, this.quat, this.offset, this.gravity);
                                int r1o20 = trackPair.pivot.x - this.origin.x;
                                int r1o21 = trackPair.pivot.y - this.origin.y;
                                int r1o22 = trackPair.pivot.z - this.origin.z;
                                trackPair.target.clearRects(this.origin, this.quat, this.offset, this.gravity);
                                int r2o20 = trackPair.accel.x - this.origin.x;
                                int r2o21 = trackPair.accel.y - this.origin.y;
                                int r2o22 = trackPair.accel.z - this.origin.z;
                                this.localFrame.blueFromA = trackPair.normal.x;
                                this.localFrame.blueFromB = trackPair.normal.y;
                                this.localFrame.blueFromC = trackPair.normal.z;
                                Vec3 r1 = trackPair.origin;
                                int depth = trackPair.stage;
                                // Removes the normal part (stage along n) from trackPair.origin,
                                // leaving the tangential part. Each square is shifted back to
                                // 16.16 before summing, and its length becomes normalDist.
                                int distOrd0 = r1.x - (int) ((long) n.x * depth >> 16);
                                int distOrd1 = r1.y - (int) ((long) n.y * depth >> 16);
                                int distOrd2 = r1.z - (int) ((long) n.z * depth >> 16);
                                int normalDist = LaneScreen.fixedSqrt(16,
                                        (int) ((long) distOrd0 * distOrd0 >> 16) + (int) ((long) distOrd1 * distOrd1 >> 16)
                                        + (int) ((long) distOrd2 * distOrd2 >> 16));
                                // Below 10 (about 0.00015 in 16.16) the tangential part is too
                                // short to normalise without a huge or zero division, so a tangent
                                // is built instead.
                                if (normalDist < 10) {
                                    // no tangential motion: build a tangent perpendicular to the normal
                                    Vec3 va = this.axis;
                                    int normSq = (int) ((long) n.x * n.x >> 16) + (int) ((long) n.z * n.z >> 16);
                                    int normMag = LaneScreen.fixedSqrt(16, normSq);
                                    // A normal with almost no x and z lies along y, where (n.z, 0,
                                    // -n.x) would vanish, so the x axis is used as the tangent.
                                    if (normMag < 10) {
                                        va.x = 65536;
                                        va.y = 0;
                                        va.z = 0;
                                    } else {
                                        // 2^62 / normMag shifted right by 30 equals 2^32 /
                                        // normMag, the 16.16 reciprocal; for example normMag 32768
                                        // (0.5) gives 131072 (2.0), which scales (n.z, 0, -n.x) to
                                        // unit length.
                                        int axisInv = (int) (4611686018427387904L / normMag >> 30);
                                        va.x = (int) ((long) axisInv * n.z >> 16);
                                        va.y = 0;
                                        va.z = -(int) ((long) axisInv * n.x >> 16);
                                    }
                                    this.localFrame.redFromA = this.axis.x;
                                    this.localFrame.redFromB = this.axis.y;
                                    this.localFrame.redFromC = this.axis.z;
                                } else {
                                    // Normalises the tangential part: each component is shifted up
                                    // 16 bits, then divided by normalDist; for example (6554, 0,
                                    // 0) with normalDist 6554 gives (65536, 0, 0).
                                    this.localFrame.redFromA = (int) (((long) distOrd0 << 16) / normalDist);
                                    this.localFrame.redFromB = (int) (((long) distOrd1 << 16) / normalDist);
                                    this.localFrame.redFromC = (int) (((long) distOrd2 << 16) / normalDist);
                                }
                                // Cross product n × red, which completes the frame; with n = (0,
                                // 65536, 0) and red = (65536, 0, 0) it gives (0, 0, -65536).
                                this.localFrame.greenFromA = (int) ((long) n.y * this.localFrame.redFromC >> 16) - (int) ((long) n.z * this.localFrame.redFromB >> 16);
                                this.localFrame.greenFromB = (int) ((long) n.z * this.localFrame.redFromA >> 16) - (int) ((long) n.x * this.localFrame.redFromC >> 16);
                                this.localFrame.greenFromC = (int) ((long) n.x * this.localFrame.redFromB >> 16) - (int) ((long) n.y * this.localFrame.redFromA >> 16);
                                // The lever arms r1 and r2 are passed through localFrame into
                                // anchorA and velocity, so the mass and torque terms below work
                                // per axis of the contact frame: x along the tangent, z along the
                                // normal.
                                this.localFrame.transform(this.anchorA, r1o20, r1o21, r1o22, 16);
                                this.localFrame.transform(this.velocity, r2o20, r2o21, r2o22, 16);
                                // zOrder values act as bit flags (1, 2, 4, 8, 16, 32), both for
                                // this restitution choice and for the impulse scale below.
                                byte friction7 = (byte) trackPair.track.zOrder;
                                byte friction8 = (byte) trackPair.target.zOrder;
                                int restitution;
                                // When either layer has zOrder 1, the other layer's zOrder picks
                                // the value; for example zOrders 1 and 8 give edgeLimit, and 1 and
                                // 1 fall to the default startTime.
                                if (friction7 == (byte) 1 || friction8 == (byte) 1) {
                                    if (friction7 == (byte) 1) {
                                        friction7 = friction8;
                                    }
                                    switch (friction7) {
                                        case (byte) 2:
                                        case (byte) 4:
                                            restitution = ((Board) this).startY;
                                            break;
                                        case (byte) 8:
                                            restitution = ((Board) this).edgeLimit;
                                            break;
                                        case (byte) 16:
                                            restitution = ((Board) this).startTime;
                                            break;
                                        case (byte) 32:
                                            restitution = ((Board) this).wallLimit;
                                            break;
                                        default:
                                            restitution = ((Board) this).startTime;
                                            break;
                                    }
                                } else {
                                    // Without a zOrder 1 layer, a first layer of 16 defers to the
                                    // second; for example zOrders 16 and 2 give baseX, and 16 and
                                    // 16 give startX.
                                    if (friction7 == (byte) 16) {
                                        friction7 = friction8;
                                    }
                                    switch (friction7) {
                                        case (byte) 2:
                                        case (byte) 4:
                                            restitution = ((Board) this).baseX;
                                            break;
                                        case (byte) 8:
                                            restitution = ((Board) this).baseXCopy;
                                            break;
                                        case (byte) 16:
                                            restitution = ((Board) this).startX;
                                            break;
                                        case (byte) 32:
                                            restitution = ((Board) this).angle;
                                            break;
                                        default:
                                            restitution = ((Board) this).startX;
                                            break;
                                    }
                                }
                                int prevVal = restitution;
                                Layer layer = trackPair.track;
                                Layer layer2 = trackPair.target;
                                int lAx = layer.zOrder;
                                // The OR of both zOrders. The checks below run in a fixed order of
                                // precedence, so zOrders 16 and 8 give 24 and choose turnRate,
                                // while 16 and 1 choose tickCount before any other bit is tested.
                                lAx |= layer2.zOrder;
                                int impulseScale;
                                if ((lAx & 16) != 0) {
                                    if ((lAx & 1) != 0) {
                                        impulseScale = ((Board) this).tickCount;
                                    } else if ((lAx & 2) != 0) {
                                        int tLid2;
                                        // The layer whose zOrder is exactly 16 is read as an
                                        // ObstacleMover; if its upAxis.y is above settings.depth
                                        // minus settings.x, drag is chosen instead of friction.
                                        if (layer.zOrder == 16) {
                                            tLid2 = ((ObstacleMover) layer).upAxis.y;
                                        } else {
                                            tLid2 = ((ObstacleMover) layer2).upAxis.y;
                                        }
                                        if (tLid2 > ((Board) this).settings.depth - ((Board) this).settings.x) {
                                            impulseScale = ((Board) this).drag;
                                        } else {
                                            impulseScale = ((Board) this).friction;
                                        }
                                    } else if ((lAx & 8) != 0) {
                                        impulseScale = ((Board) this).turnRate;
                                    } else if ((lAx & 32) != 0) {
                                        impulseScale = ((Board) this).speedCap;
                                    } else if ((lAx & 4) != 0) {
                                        impulseScale = ((Board) this).friction;
                                    } else {
                                        impulseScale = ((Board) this).gravityScale;
                                    }
                                } else if ((lAx & 2) != 0) {
                                    impulseScale = ((Board) this).jumpHeight;
                                } else if ((lAx & 4) != 0) {
                                    impulseScale = ((Board) this).fallback;
                                } else if ((lAx & 32) != 0) {
                                    impulseScale = ((Board) this).maxSpeed;
                                } else {
                                    impulseScale = ((Board) this).minSpeed;
                                }
                                int friction8Var = impulseScale;
                                int weightA = trackPair.track.getMinWidth();
                                int weightB = trackPair.target.getMinWidth();
                                int spinWeightA = trackPair.track.getMinHeight();
                                int spinWeightB = trackPair.target.getMinHeight();
                                // With all four weights under 10, the denominators below could be
                                // zero and the long divisions would throw ArithmeticException;
                                // setting both linear weights to 65536 gives each denominator a
                                // 131072 base.
                                if (weightA < 10 && weightB < 10 && spinWeightA < 10 && spinWeightB < 10) {
                                    weightA = 65536;
                                    weightB = 65536;
                                }
                                // For the normal (the frame's z axis) the angular term is |r × z|²
                                // = rx² + ry², times the spin weight; for the tangent (x) it is
                                // ry² + rz², which is why the y squares are shared. Example:
                                // anchorA (65536, 0, 0) with spinWeightA 65536 adds 65536 to
                                // substepSq0 and nothing to substepSq1.
                                int anchorYSq = (int) ((long) this.anchorA.y * this.anchorA.y >> 16);
                                int velocityYSq = (int) ((long) this.velocity.y * this.velocity.y >> 16);
                                // effective masses along the normal and the tangent
                                int substepSq0 = (int) ((long) ((int) ((long) this.anchorA.x * this.anchorA.x >> 16) + anchorYSq) * spinWeightA >> 16) + (weightA + weightB)
                                        + (int) ((long) ((int) ((long) this.velocity.x * this.velocity.x >> 16) + velocityYSq) * spinWeightB >> 16);
                                int substepSq1 = weightA + weightB + (int) ((long) (anchorYSq + (int) ((long) this.anchorA.z * this.anchorA.z >> 16)) * spinWeightA >> 16)
                                        + (int) ((long) (velocityYSq + (int) ((long) this.velocity.z * this.velocity.z >> 16)) * spinWeightB >> 16);
                                // The target is −restitution × stage, capped so it is never above
                                // −settings.threshold.
                                int targetDepth = (int) ((long) trackPair.stage * -prevVal >> 16);
                                int maxDepth = -((Board) this).settings.threshold;
                                if (targetDepth > maxDepth) {
                                    targetDepth = maxDepth;
                                }
                                // Normal impulse needed to move stage to targetDepth; for example
                                // stage 65536, restitution 32768 and threshold 655 give
                                // targetDepth -32768, and with substepSq0 131072, normalImpulse is
                                // (-98304 << 16) / 131072 = -49152.
                                int normalImpulse = (int) (((long) (targetDepth - trackPair.stage) << 16) / substepSq0);
                                // Friction is the normal impulse times the impulseScale chosen
                                // above. It is raised to minFriction, which is -normalDist over
                                // the tangent denominator, when it falls below it. Continuing the
                                // example with scale 32768 and normalDist 6554: -24576 is below
                                // -3277 ((-6554 << 16) / 131072), so frictionImpulse becomes
                                // -3277.
                                int frictionImpulse = (int) ((long) normalImpulse * friction8Var >> 16);
                                int minFriction = (int) (((long) -normalDist << 16) / substepSq1);
                                if (frictionImpulse < minFriction) {
                                    frictionImpulse = minFriction;
                                }
                                // The impulse in the contact frame is (frictionImpulse, 0,
                                // normalImpulse); the terms multiplied by 0L are the cross-product
                                // parts from its zero middle component and always evaluate to 0.
                                int zeroTerm = (int) (this.velocity.x * 0L >> 16);
                                // The target receives the opposite impulse, so its torque is r2 ×
                                // (-frictionImpulse, 0, -normalImpulse), each component scaled by
                                // spinWeightB.
                                int negFriction = -frictionImpulse;
                                int crossB0 = (int) ((long) negFriction * this.velocity.z >> 16);
                                int negNormal = -normalImpulse;
                                int crossB1 = crossB0 - (int) ((long) this.velocity.x * negNormal >> 16);
                                int crossB2 = zeroTerm - (int) ((long) negFriction * this.velocity.y >> 16);
                                // Torque on the track is r1 × (frictionImpulse, 0, normalImpulse)
                                // scaled by spinWeightA, which works out to (ay·N, az·f − ax·N,
                                // −ay·f).
                                int angularA0 = (int) ((long) ((int) ((long) this.anchorA.y * normalImpulse >> 16) - (int) (this.anchorA.z * 0L >> 16)) * spinWeightA
                                        >> 16);
                                int angularA1 = (int) ((long) ((int) ((long) this.anchorA.z * frictionImpulse >> 16) - (int) ((long) this.anchorA.x * normalImpulse >> 16))
                                        * spinWeightA >> 16);
                                int angularA2 = (int) ((long) ((int) (this.anchorA.x * 0L >> 16) - (int) ((long) this.anchorA.y * frictionImpulse >> 16)) * spinWeightA
                                        >> 16);
                                int angularB0 = (int) ((long) ((int) ((long) negNormal * this.velocity.y >> 16) - (int) (this.velocity.z * 0L >> 16)) * spinWeightB >> 16);
                                int angularB2 = (int) ((long) crossB2 * spinWeightB >> 16);
                                // savedFrame becomes the transpose of localFrame
                                ColorMatrix frame = this.localFrame;
                                // The transpose takes the frame-space impulse and torques back to
                                // world axes; provided the normal is unit length, the rows built
                                // above are unit and perpendicular, so the transpose is the
                                // frame's inverse.
                                ColorMatrix transposed = this.savedFrame;
                                transposed.redFromA = frame.redFromA;
                                transposed.redFromB = frame.greenFromA;
                                transposed.redFromC = frame.blueFromA;
                                transposed.greenFromA = frame.redFromB;
                                transposed.greenFromB = frame.greenFromB;
                                transposed.greenFromC = frame.blueFromB;
                                transposed.blueFromA = frame.redFromC;
                                transposed.blueFromB = frame.greenFromC;
                                transposed.blueFromC = frame.blueFromC;
                                this.savedFrame.transform(this.tmpA, frictionImpulse, 0, normalImpulse, 16);
                                // The linear change for the track is the world impulse times
                                // weightA; tmpB and tmpC are overwritten for the target only after
                                // the track's layout call has received them.
                                this.tmpB.x = (int) ((long) this.tmpA.x * weightA >> 16);
                                this.tmpB.y = (int) ((long) this.tmpA.y * weightA >> 16);
                                this.tmpB.z = (int) ((long) this.tmpA.z * weightA >> 16);
                                this.savedFrame.transform(this.tmpC, angularA0, angularA1, angularA2, 16);
                                trackPair.track.layout(this.tmpB, this.tmpC);
                                // The target gets the negated world impulse times weightB, so the
                                // two layers receive opposite changes.
                                this.tmpB.x = (int) ((long) -this.tmpA.x * weightB >> 16);
                                this.tmpB.y = (int) ((long) -this.tmpA.y * weightB >> 16);
                                this.tmpB.z = (int) ((long) -this.tmpA.z * weightB >> 16);
                                this.savedFrame.transform(this.tmpC, angularB0, (int) ((long) crossB1 * spinWeightB >> 16), angularB2, 16);
                                trackPair.target.layout(this.tmpB, this.tmpC);
                                layer = trackPair.track;
                                layer2 = trackPair.target;
                                // stage is read before any recomputation, so stats.pending below
                                // adds the pre-impulse value; the pair was marked inactive above
                                // and gets a new stage on its next check.
                                int contactDepth = trackPair.stage;
                                // Both layers are marked selected whenever an impulse is applied
                                // to their pair.
                                layer.setSelected(true);
                                layer2.setSelected(true);
                                if (layer.zOrder == 16 || layer2.zOrder == 16) {
                                    ((Board) this).contact = true;
                                    // Only pairs involving zOrder 16 whose stage is above twice
                                    // settings.threshold add to stats.pending.
                                    if (contactDepth > ((Board) this).settings.threshold << 1) {
                                        this.stats.pending += contactDepth;
                                    }
                                }
                            }
                            // Restarting from the first pair after any hit means earlier pairs are
                            // rechecked against the new motion.
                            unresolved = true;
                            break;
                        }
                    }
                }
                // Reached once a scan finds nothing or the cap is hit; the accepted step length
                // adds to elapsed.
                this.elapsed += this.position;
                // snapshot the current state of the body and all wheels
                Orientation body = ((Board) this).body;
                // Copies position, smoothed, velocity, quat and dirty into the saved fields one by
                // one; the wheels below get the same copy for indices 0 to 9, so wheels must hold
                // at least ten entries.
                body.savedPosX = body.position.x;
                body.savedPosY = body.position.y;
                body.savedPosZ = body.position.z;
                body.savedCurX = body.smoothed.x;
                body.savedCurY = body.smoothed.y;
                body.savedCurZ = body.smoothed.z;
                body.savedVelX = body.velocity.x;
                body.savedVelY = body.velocity.y;
                body.savedVelZ = body.velocity.z;
                body.savedQuat.sin = body.quat.sin;
                body.savedQuat.dy = body.quat.dy;
                body.savedQuat.dx = body.quat.dx;
                body.savedQuat.cos = body.quat.cos;
                body.savedDirty = body.dirty;
                ((Board) this).wheels[0].savedPosX = ((Board) this).wheels[0].position.x;
                ((Board) this).wheels[0].savedPosY = ((Board) this).wheels[0].position.y;
                ((Board) this).wheels[0].savedPosZ = ((Board) this).wheels[0].position.z;
                ((Board) this).wheels[0].savedCurX = ((Board) this).wheels[0].smoothed.x;
                ((Board) this).wheels[0].savedCurY = ((Board) this).wheels[0].smoothed.y;
                ((Board) this).wheels[0].savedCurZ = ((Board) this).wheels[0].smoothed.z;
                ((Board) this).wheels[0].savedVelX = ((Board) this).wheels[0].velocity.x;
                ((Board) this).wheels[0].savedVelY = ((Board) this).wheels[0].velocity.y;
                ((Board) this).wheels[0].savedVelZ = ((Board) this).wheels[0].velocity.z;
                ((Board) this).wheels[0].savedQuat.sin = ((Board) this).wheels[0].quat.sin;
                ((Board) this).wheels[0].savedQuat.dy = ((Board) this).wheels[0].quat.dy;
                ((Board) this).wheels[0].savedQuat.dx = ((Board) this).wheels[0].quat.dx;
                ((Board) this).wheels[0].savedQuat.cos = ((Board) this).wheels[0].quat.cos;
                ((Board) this).wheels[0].savedDirty = ((Board) this).wheels[0].dirty;
                ((Board) this).wheels[1].savedPosX = ((Board) this).wheels[1].position.x;
                ((Board) this).wheels[1].savedPosY = ((Board) this).wheels[1].position.y;
                ((Board) this).wheels[1].savedPosZ = ((Board) this).wheels[1].position.z;
                ((Board) this).wheels[1].savedCurX = ((Board) this).wheels[1].smoothed.x;
                ((Board) this).wheels[1].savedCurY = ((Board) this).wheels[1].smoothed.y;
                ((Board) this).wheels[1].savedCurZ = ((Board) this).wheels[1].smoothed.z;
                ((Board) this).wheels[1].savedVelX = ((Board) this).wheels[1].velocity.x;
                ((Board) this).wheels[1].savedVelY = ((Board) this).wheels[1].velocity.y;
                ((Board) this).wheels[1].savedVelZ = ((Board) this).wheels[1].velocity.z;
                ((Board) this).wheels[1].savedQuat.sin = ((Board) this).wheels[1].quat.sin;
                ((Board) this).wheels[1].savedQuat.dy = ((Board) this).wheels[1].quat.dy;
                ((Board) this).wheels[1].savedQuat.dx = ((Board) this).wheels[1].quat.dx;
                ((Board) this).wheels[1].savedQuat.cos = ((Board) this).wheels[1].quat.cos;
                ((Board) this).wheels[1].savedDirty = ((Board) this).wheels[1].dirty;
                ((Board) this).wheels[2].savedPosX = ((Board) this).wheels[2].position.x;
                ((Board) this).wheels[2].savedPosY = ((Board) this).wheels[2].position.y;
                ((Board) this).wheels[2].savedPosZ = ((Board) this).wheels[2].position.z;
                ((Board) this).wheels[2].savedCurX = ((Board) this).wheels[2].smoothed.x;
                ((Board) this).wheels[2].savedCurY = ((Board) this).wheels[2].smoothed.y;
                ((Board) this).wheels[2].savedCurZ = ((Board) this).wheels[2].smoothed.z;
                ((Board) this).wheels[2].savedVelX = ((Board) this).wheels[2].velocity.x;
                ((Board) this).wheels[2].savedVelY = ((Board) this).wheels[2].velocity.y;
                ((Board) this).wheels[2].savedVelZ = ((Board) this).wheels[2].velocity.z;
                ((Board) this).wheels[2].savedQuat.sin = ((Board) this).wheels[2].quat.sin;
                ((Board) this).wheels[2].savedQuat.dy = ((Board) this).wheels[2].quat.dy;
                ((Board) this).wheels[2].savedQuat.dx = ((Board) this).wheels[2].quat.dx;
                ((Board) this).wheels[2].savedQuat.cos = ((Board) this).wheels[2].quat.cos;
                ((Board) this).wheels[2].savedDirty = ((Board) this).wheels[2].dirty;
                ((Board) this).wheels[3].savedPosX = ((Board) this).wheels[3].position.x;
                ((Board) this).wheels[3].savedPosY = ((Board) this).wheels[3].position.y;
                ((Board) this).wheels[3].savedPosZ = ((Board) this).wheels[3].position.z;
                ((Board) this).wheels[3].savedCurX = ((Board) this).wheels[3].smoothed.x;
                ((Board) this).wheels[3].savedCurY = ((Board) this).wheels[3].smoothed.y;
                ((Board) this).wheels[3].savedCurZ = ((Board) this).wheels[3].smoothed.z;
                ((Board) this).wheels[3].savedVelX = ((Board) this).wheels[3].velocity.x;
                ((Board) this).wheels[3].savedVelY = ((Board) this).wheels[3].velocity.y;
                ((Board) this).wheels[3].savedVelZ = ((Board) this).wheels[3].velocity.z;
                ((Board) this).wheels[3].savedQuat.sin = ((Board) this).wheels[3].quat.sin;
                ((Board) this).wheels[3].savedQuat.dy = ((Board) this).wheels[3].quat.dy;
                ((Board) this).wheels[3].savedQuat.dx = ((Board) this).wheels[3].quat.dx;
                ((Board) this).wheels[3].savedQuat.cos = ((Board) this).wheels[3].quat.cos;
                ((Board) this).wheels[3].savedDirty = ((Board) this).wheels[3].dirty;
                ((Board) this).wheels[4].savedPosX = ((Board) this).wheels[4].position.x;
                ((Board) this).wheels[4].savedPosY = ((Board) this).wheels[4].position.y;
                ((Board) this).wheels[4].savedPosZ = ((Board) this).wheels[4].position.z;
                ((Board) this).wheels[4].savedCurX = ((Board) this).wheels[4].smoothed.x;
                ((Board) this).wheels[4].savedCurY = ((Board) this).wheels[4].smoothed.y;
                ((Board) this).wheels[4].savedCurZ = ((Board) this).wheels[4].smoothed.z;
                ((Board) this).wheels[4].savedVelX = ((Board) this).wheels[4].velocity.x;
                ((Board) this).wheels[4].savedVelY = ((Board) this).wheels[4].velocity.y;
                ((Board) this).wheels[4].savedVelZ = ((Board) this).wheels[4].velocity.z;
                ((Board) this).wheels[4].savedQuat.sin = ((Board) this).wheels[4].quat.sin;
                ((Board) this).wheels[4].savedQuat.dy = ((Board) this).wheels[4].quat.dy;
                ((Board) this).wheels[4].savedQuat.dx = ((Board) this).wheels[4].quat.dx;
                ((Board) this).wheels[4].savedQuat.cos = ((Board) this).wheels[4].quat.cos;
                ((Board) this).wheels[4].savedDirty = ((Board) this).wheels[4].dirty;
                ((Board) this).wheels[5].savedPosX = ((Board) this).wheels[5].position.x;
                ((Board) this).wheels[5].savedPosY = ((Board) this).wheels[5].position.y;
                ((Board) this).wheels[5].savedPosZ = ((Board) this).wheels[5].position.z;
                ((Board) this).wheels[5].savedCurX = ((Board) this).wheels[5].smoothed.x;
                ((Board) this).wheels[5].savedCurY = ((Board) this).wheels[5].smoothed.y;
                ((Board) this).wheels[5].savedCurZ = ((Board) this).wheels[5].smoothed.z;
                ((Board) this).wheels[5].savedVelX = ((Board) this).wheels[5].velocity.x;
                ((Board) this).wheels[5].savedVelY = ((Board) this).wheels[5].velocity.y;
                ((Board) this).wheels[5].savedVelZ = ((Board) this).wheels[5].velocity.z;
                ((Board) this).wheels[5].savedQuat.sin = ((Board) this).wheels[5].quat.sin;
                ((Board) this).wheels[5].savedQuat.dy = ((Board) this).wheels[5].quat.dy;
                ((Board) this).wheels[5].savedQuat.dx = ((Board) this).wheels[5].quat.dx;
                ((Board) this).wheels[5].savedQuat.cos = ((Board) this).wheels[5].quat.cos;
                ((Board) this).wheels[5].savedDirty = ((Board) this).wheels[5].dirty;
                ((Board) this).wheels[6].savedPosX = ((Board) this).wheels[6].position.x;
                ((Board) this).wheels[6].savedPosY = ((Board) this).wheels[6].position.y;
                ((Board) this).wheels[6].savedPosZ = ((Board) this).wheels[6].position.z;
                ((Board) this).wheels[6].savedCurX = ((Board) this).wheels[6].smoothed.x;
                ((Board) this).wheels[6].savedCurY = ((Board) this).wheels[6].smoothed.y;
                ((Board) this).wheels[6].savedCurZ = ((Board) this).wheels[6].smoothed.z;
                ((Board) this).wheels[6].savedVelX = ((Board) this).wheels[6].velocity.x;
                ((Board) this).wheels[6].savedVelY = ((Board) this).wheels[6].velocity.y;
                ((Board) this).wheels[6].savedVelZ = ((Board) this).wheels[6].velocity.z;
                ((Board) this).wheels[6].savedQuat.sin = ((Board) this).wheels[6].quat.sin;
                ((Board) this).wheels[6].savedQuat.dy = ((Board) this).wheels[6].quat.dy;
                ((Board) this).wheels[6].savedQuat.dx = ((Board) this).wheels[6].quat.dx;
                ((Board) this).wheels[6].savedQuat.cos = ((Board) this).wheels[6].quat.cos;
                ((Board) this).wheels[6].savedDirty = ((Board) this).wheels[6].dirty;
                ((Board) this).wheels[7].savedPosX = ((Board) this).wheels[7].position.x;
                ((Board) this).wheels[7].savedPosY = ((Board) this).wheels[7].position.y;
                ((Board) this).wheels[7].savedPosZ = ((Board) this).wheels[7].position.z;
                ((Board) this).wheels[7].savedCurX = ((Board) this).wheels[7].smoothed.x;
                ((Board) this).wheels[7].savedCurY = ((Board) this).wheels[7].smoothed.y;
                ((Board) this).wheels[7].savedCurZ = ((Board) this).wheels[7].smoothed.z;
                ((Board) this).wheels[7].savedVelX = ((Board) this).wheels[7].velocity.x;
                ((Board) this).wheels[7].savedVelY = ((Board) this).wheels[7].velocity.y;
                ((Board) this).wheels[7].savedVelZ = ((Board) this).wheels[7].velocity.z;
                ((Board) this).wheels[7].savedQuat.sin = ((Board) this).wheels[7].quat.sin;
                ((Board) this).wheels[7].savedQuat.dy = ((Board) this).wheels[7].quat.dy;
                ((Board) this).wheels[7].savedQuat.dx = ((Board) this).wheels[7].quat.dx;
                ((Board) this).wheels[7].savedQuat.cos = ((Board) this).wheels[7].quat.cos;
                ((Board) this).wheels[7].savedDirty = ((Board) this).wheels[7].dirty;
                ((Board) this).wheels[8].savedPosX = ((Board) this).wheels[8].position.x;
                ((Board) this).wheels[8].savedPosY = ((Board) this).wheels[8].position.y;
                ((Board) this).wheels[8].savedPosZ = ((Board) this).wheels[8].position.z;
                ((Board) this).wheels[8].savedCurX = ((Board) this).wheels[8].smoothed.x;
                ((Board) this).wheels[8].savedCurY = ((Board) this).wheels[8].smoothed.y;
                ((Board) this).wheels[8].savedCurZ = ((Board) this).wheels[8].smoothed.z;
                ((Board) this).wheels[8].savedVelX = ((Board) this).wheels[8].velocity.x;
                ((Board) this).wheels[8].savedVelY = ((Board) this).wheels[8].velocity.y;
                ((Board) this).wheels[8].savedVelZ = ((Board) this).wheels[8].velocity.z;
                ((Board) this).wheels[8].savedQuat.sin = ((Board) this).wheels[8].quat.sin;
                ((Board) this).wheels[8].savedQuat.dy = ((Board) this).wheels[8].quat.dy;
                ((Board) this).wheels[8].savedQuat.dx = ((Board) this).wheels[8].quat.dx;
                ((Board) this).wheels[8].savedQuat.cos = ((Board) this).wheels[8].quat.cos;
                ((Board) this).wheels[8].savedDirty = ((Board) this).wheels[8].dirty;
                ((Board) this).wheels[9].savedPosX = ((Board) this).wheels[9].position.x;
                ((Board) this).wheels[9].savedPosY = ((Board) this).wheels[9].position.y;
                ((Board) this).wheels[9].savedPosZ = ((Board) this).wheels[9].position.z;
                ((Board) this).wheels[9].savedCurX = ((Board) this).wheels[9].smoothed.x;
                ((Board) this).wheels[9].savedCurY = ((Board) this).wheels[9].smoothed.y;
                ((Board) this).wheels[9].savedCurZ = ((Board) this).wheels[9].smoothed.z;
                ((Board) this).wheels[9].savedVelX = ((Board) this).wheels[9].velocity.x;
                ((Board) this).wheels[9].savedVelY = ((Board) this).wheels[9].velocity.y;
                ((Board) this).wheels[9].savedVelZ = ((Board) this).wheels[9].velocity.z;
                ((Board) this).wheels[9].savedQuat.sin = ((Board) this).wheels[9].quat.sin;
                ((Board) this).wheels[9].savedQuat.dy = ((Board) this).wheels[9].quat.dy;
                ((Board) this).wheels[9].savedQuat.dx = ((Board) this).wheels[9].quat.dx;
                ((Board) this).wheels[9].savedQuat.cos = ((Board) this).wheels[9].quat.cos;
                ((Board) this).wheels[9].savedDirty = ((Board) this).wheels[9].dirty;
                // Once the Board's contact flag is set, the growth cap moves from baseStep to
                // sizeMark; this file only ever sets contact to true, and reset leaves it as is.
                if (((Board) this).contact) {
                    this.limit = ((Board) this).sizeMark;
                }
                // A step that bisection shortened below currentStep makes the next try shorter; a
                // full-length step makes it longer. For example currentStep 16384 with growFactor
                // 98304 (1.5) becomes 24576 before the limit cap, and with shrinkFactor 49152
                // (0.75) it becomes 12288 before the minStep floor.
                if (this.position < this.currentStep) {
                    this.currentStep = LaneScreen.max((int) ((((long) this.currentStep) * ((long) this.shrinkFactor)) >> 16), this.minStep);
                } else {
                    this.currentStep = LaneScreen.min((int) ((((long) this.currentStep) * ((long) this.growFactor)) >> 16), this.limit);
                }
                // stats receives the accepted length before position is reset for the next try.
                this.stats.advance(this.position);
                // The next try starts at the new currentStep with a full-size bisection increment
                // and no earlier collision recorded.
                this.position = this.currentStep;
                this.stepSize = this.position;
                this.hadContact = false;
                // A beat count of exactly 160 ends the run at once, without reading the clock.
                if (this.stats.beatCount == 160) {
                    this.finished = true;
                    return;
                } else {
                    // The remaining budget is the budget computed at the start minus the
                    // wall-clock milliseconds since simulate began, so one slow resolution pass
                    // can end the loop.
                    timeLeft = timeElapsed - ((int) System.currentTimeMillis() - systemTimeBegin);
                }
            }
        }
    }

    // Computes (once until invalidated) the separation of the pair along its normal
    public final boolean checkContact(TrackState trackPair, int contactCheckMargin) {
        // Only an inactive pair is recomputed; an active one reuses its cached stage, which stays
        // in use until simulate marks the pair inactive after an impulse on either of its layers.
        if (!trackPair.active) {
            // After clearRects, origin, offset and gravity describe the track layer, and the point
            // value computed is offset + gravity × (pivot − origin), the form v + w × r.
            trackPair.track.clearRects(this.origin, this.quat, this.offset, this.gravity);
            Vec3 pivot = trackPair.pivot;
            int dyA = pivot.y - this.origin.y;
            int dxA = pivot.x - this.origin.x;
            int crossA = (int) ((long) dxA * this.gravity.z >> 16);
            int dzA = pivot.z - this.origin.z;
            int relYA = crossA - (int) ((long) this.gravity.x * dzA >> 16);
            int relZA = (int) ((long) this.gravity.x * dyA >> 16) - (int) ((long) dxA * this.gravity.y >> 16);
            int pointXA = this.offset.x + ((int) ((long) dzA * this.gravity.y >> 16) - (int) ((long) dyA * this.gravity.z >> 16));
            int pointYA = relYA + this.offset.y;
            int pointZA = relZA + this.offset.z;
            // The target uses the same expression with accel as its point; this must come after
            // the track's math because clearRects overwrites the shared vectors.
            trackPair.target.clearRects(this.origin, this.quat, this.offset, this.gravity);
            Vec3 accel = trackPair.accel;
            int dyB = accel.y - this.origin.y;
            int dxB = accel.x - this.origin.x;
            int crossB = (int) ((long) dxB * this.gravity.z >> 16);
            int dzB = accel.z - this.origin.z;
            int relYB = crossB - (int) ((long) this.gravity.x * dzB >> 16);
            int pointZB = (int) ((long) this.gravity.x * dyB >> 16) - (int) ((long) dxB * this.gravity.y >> 16) + this.offset.z;
            // trackPair.origin receives the track's value minus the target's, and stage is its
            // 16.16 dot product with the normal.
            Vec3 separation = trackPair.origin;
            separation.x = pointXA - (this.offset.x + ((int) ((long) dzB * this.gravity.y >> 16) - (int) ((long) dyB * this.gravity.z >> 16)));
            separation.y = pointYA - (relYB + this.offset.y);
            separation.z = pointZA - pointZB;
            Vec3 normal = trackPair.normal;
            trackPair.stage = (int) ((long) separation.x * normal.x >> 16) + (int) ((long) separation.y * normal.y >> 16)
                    + (int) ((long) separation.z * normal.z >> 16);
            trackPair.active = true;
        }
        // Returns true when stage is above -margin; for example with margin 655, a stage of -600
        // is in range and -700 is not, and a margin of 0 accepts only positive stages.
        if (trackPair.stage > -contactCheckMargin) {
            return true;
        }
        return false;
    }

    /**
     * Returns the step state to baseStep and clears finished. states, stats and Board fields
     * are left unchanged.
     */
    public final void reset() {
        this.finished = false;
        this.collided = false;
        this.flags = (short) 0;
        this.hadContact = false;
        this.limit = this.baseStep;
        this.currentStep = this.baseStep;
        // position and stepSize follow currentStep in the same way simulate starts each try, so a
        // run after reset begins with a full baseStep try.
        this.position = this.currentStep;
        this.stepSize = this.position;
        this.elapsed = 0;
    }
}
