/*
 * Runs a fixed-point (16.16) collision pass for one body and ten wheels against two boxes, three
 * axis planes and each other. testPosition first refreshes bounds and returns true once nothing is
 * moving. Otherwise it steps dirty movers and tests their bounding-sphere trees through
 * collideWithBox, collideWithPlane and collideSpheres. Every contact goes to recordHit: kind 2
 * sets collided and unwinds the pass with false, and kind 1 appends a TrackState. reset and
 * collisionMask use the same ten-bit layout, where bit i refers to wheels[i], and spawnShot sets
 * the body moving and marks it dirty for the next pass.
 */
package unnamed;

public class Board extends ContactSolver {
    public int wallLimit;
    public int edgeLimit;
    public int fallback;
    public int startTime;
    public int startY;
    public int startX;
    public int baseY;
    public int baseX;
    public int baseXCopy;
    public int angle;
    public int gravityScale;
    public int speedCap;
    public int minSpeed;
    public int maxSpeed;
    public int turnRate;
    public int friction;
    public int drag;
    /**
     * anchorLeft and anchorRight differ only in the sign of x; spawnShot scales one of them by its
     * power to get the body's launch velocity.
     */
    public Vec3 anchorLeft;
    public Vec3 anchorRight;
    public int tickCount;
    /**
     * Set in collideWithBox when a mover with zOrder 1 hits a box with zOrder 4; airborne is set
     * there only while contact is false, and reset clears both.
     */
    public boolean grounded;
    /**
     * Scratch result shared by collideWithBox and collideWithPlane: timer or state holds the
     * distance, velocity the normal, position the contact point and target the projected point.
     * Every test overwrites it, and recordHit copies the vectors out, so nothing here lasts past
     * one test.
     */
    public Motion collisionInfo;
    /**
     * Scratch for collideSpheres. contactA and contactB hold the surface points, and torque holds
     * the unit normal from the first centre to the second; all three are overwritten on every leaf
     * contact.
     */
    public Vec3 contactA;
    public Vec3 contactB;
    public Vec3 torque;
    /**
     * forceB and forceA are passed, in that order, to resetVectors and applyDrag for every dirty
     * mover that testPosition steps.
     */
    public Vec3 forceA;
    public Vec3 forceB;
    /**
     * When true, testPosition steps dirty wheels and tests wheels against the static shapes and
     * each other; when false, only the body is stepped and tested.
     */
    public boolean contact;
    public boolean airborne;
    public DirectedMotion rearBrake;
    public DirectedMotion spring;
    public DirectedMotion frontBrake;
    public TrailSprite rearAxle;
    public TrailSprite frontAxle;
    /**
     * Ten entries; every loop in this class is hard-coded to 10, so the array size and those
     * bounds must change together.
     */
    public CameraSprite[] wheels;
    public ScaledPiece body;
    /**
     * Recomputed from the body's height on every dirty body step in testPosition; reset sets it to
     * 0.
     */
    public int jumpHeight;
    public Theme settings;
    public int massRatio;
    public int sizeMark;
    
    /**
     * Returns true only in the settled case: hadContact false, body not dirty, no wheel trailing
     * and no wheel moving. Every other path steps the dirty movers, runs the collision tests and
     * returns false, both when a test aborts early and when all of them pass.
     */
    public final boolean testPosition(int ticksLeft) {
        int aheadCount = 0;
        boolean trailing = false;
        if(!this.hadContact) {
            this.body.tickBounds();
            for(int index = 0; index < 10; index++) {
                CameraSprite wheel = this.wheels[index];
                wheel.tickBounds();
                // Once one trailing wheel has been seen, the later wheels still get tickBounds but
                // are not checked again.
                if(trailing) {
                    continue;
                }
                trailing = wheel.isTrailing();
                aheadCount += wheel.isAhead();
            }
            if(!this.body.dirty && !(trailing)) {
                boolean moving = false;
                // Two stop rules. If fewer than ten wheels report ahead, any single wheel at or
                // over its own speedLimit keeps the scene moving. If all ten are ahead, their
                // speeds added onto settings.baseLimit must exceed settings.threshold.
                if(aheadCount != 10) {
                    for(int index = 0; index < 10; index++) {
                        ObstacleMover mover = this.wheels[index];
                        if(mover.currentSpeed() >= mover.speedLimit) {
                            moving = true;
                            break;
                        }
                    }
                }
                else {
                    int totalSpeed = this.settings.baseLimit;
                    for(int index = 0; index < 10; index++) {
                        totalSpeed += this.wheels[index].currentSpeed();
                    }

                    if(totalSpeed > this.settings.threshold) {
                        moving = true;
                    }
                }

                if(!moving) {
                    return true;
                }
            }
        }

        // Each dirty wheel is reset, pushed by the shared force vectors for ticksLeft, and has its
        // up axis rotated by its quaternion before any test below reads its position.
        if(this.contact) {
            for(int index = 0; index < 10; index++) {
                CameraSprite wheel = this.wheels[index];
                if(wheel.dirty) {
                    wheel.resetVectors(this.forceB, this.forceA);
                    wheel.bounding.reset();
                    wheel.applyDrag(this.forceB, this.forceA, ticksLeft);
                    wheel.quat.applyTo(wheel.upAxis, 16);
                }
            }
        }

        if(this.body.dirty) {
            this.body.resetVectors(this.forceB, this.forceA);
            this.body.bounding.reset();
            this.body.applyDrag(this.forceB, this.forceA, ticksLeft);
            // jumpHeight tracks the body's z. Above nearLimit it is baseY; at or below farLimit it
            // is fallback; in between it grows from baseY by massRatio (about 0.157) per unit
            // below nearLimit. Example: 1.0 (65536) below nearLimit gives 10271 + 1311 = 11582.
            int height = this.body.position.z;
            if(height > this.settings.nearLimit) {
                this.jumpHeight = this.baseY;
            }
            else if(height > this.settings.farLimit) {
                this.jumpHeight = (((int)(((((long)(this.settings.nearLimit - height))) * (((long)this.massRatio))) >> 16))) + this.baseY;
            }
            else {
                this.jumpHeight = this.fallback;
            }

            ScaledPiece piece = this.body;
            // A mover whose y is under theme.groundY is left out of every test in this pass.
            boolean belowGround = piece.position.y < piece.theme.groundY;
            if(!(belowGround)) {
                BoundingNode node = this.body.bounding;
                // Node centre is position + upAxis * radiusSq; active marks it as computed so
                // later tests in this pass reuse it.
                if(!node.active) {
                    Vec3 position = this.body.position;
                    Vec3 offset = this.body.upAxis;
                    int radius = node.radiusSq;
                    node.bounds.x = (((int)(((((long)offset.x)) * (((long)radius)) >> 16)))) + position.x;
                    node.bounds.y = (((int)(((((long)offset.y)) * (((long)radius)) >> 16)))) + position.y;
                    node.bounds.z = (((int)(((((long)offset.z)) * (((long)radius)) >> 16)))) + position.z;
                    node.active = true;
                }

                // Tests run in this fixed order and stop at the first false, which is how a kind 2
                // hit ends the pass; the remaining shapes are then not tested.
                if(!(this.collideWithBox(node, this.body, this.frontAxle)) || !(this.collideWithBox(node, this.body, this.rearAxle)) || !(this.collideWithPlane(node, this.body, this.frontBrake)) || !(this.collideWithPlane(node, this.body, this.rearBrake)) || !(this.collideWithPlane(node, this.body, this.spring))) {
                    return false;
                }

                piece = this.body;
                // Body-against-wheel tests run only while the body's z is under its offset. A
                // wheel is included once the body node intersects its bounds, which sets its
                // active flag.
                if(piece.position.z < piece.offset) {
                    for(int index = 0; index < 10; index++) {
                        CameraSprite wheel = this.wheels[index];
                        boolean wheelBelowGround = wheel.position.y < wheel.theme.groundY;
                        if(!(wheelBelowGround)) {
                            if((!wheel.active) && (node.intersects(wheel.bounds))) {
                                wheel.active = true;
                            }

                            if((wheel.active) && !(this.collideSpheres(wheel.bounding, wheel, node, this.body))) {
                                return false;
                            }
                        }
                    }
                }
            }
        }

        if(this.contact) {
            for(int index = 0; index < 10; index++) {
                CameraSprite wheel = this.wheels[index];
                boolean belowGround = wheel.position.y < wheel.theme.groundY;
                if(!(belowGround)) {
                    BoundingNode node = wheel.bounding;
                    // Only dirty wheels are tested against the boxes and planes.
                    if(wheel.dirty) {
                        if(!node.active) {
                            Vec3 position = wheel.position;
                            Vec3 offset = wheel.upAxis;
                            int radius = node.radiusSq;
                            node.bounds.x = (((int)(((((long)offset.x)) * (((long)radius)) >> 16)))) + position.x;
                            node.bounds.y = (((int)(((((long)offset.y)) * (((long)radius)) >> 16)))) + position.y;
                            node.bounds.z = (((int)(((((long)offset.z)) * (((long)radius)) >> 16)))) + position.z;
                            node.active = true;
                        }

                        if(!(this.collideWithBox(node, wheel, this.frontAxle)) || !(this.collideWithBox(node, wheel, this.rearAxle)) || !(this.collideWithPlane(node, wheel, this.frontBrake)) || !(this.collideWithPlane(node, wheel, this.rearBrake)) || !(this.collideWithPlane(node, wheel, this.spring))) {
                            return false;
                        }
                    }

                    // Pairs start at index + 1, so each pair is tested once; a pair in which
                    // neither wheel is dirty is skipped.
                    for(int otherIndex = index + 1; otherIndex < 10; otherIndex++) {
                        CameraSprite other = this.wheels[otherIndex];
                        if((!wheel.dirty) && (!other.dirty)) {
                            continue;
                        }

                        boolean otherBelowGround = other.position.y < other.theme.groundY;
                        if(!(otherBelowGround)) {
                            if((!other.active) && (node.intersects(other.bounds))) {
                                other.active = true;
                            }

                            if((other.active) && !(this.collideSpheres(node, wheel, other.bounding, other))) {
                                return false;
                            }
                        }
                    }
                }
            }
        }

        // Reaching here means no test aborted, but the result is still false, because only the
        // settled case returns true.
        return false;
    }
    
    /**
     * Tests one bounding-sphere node, and through recursion its children, against the axis-aligned
     * box box.path. Returns false only when a leaf records a kind 2 hit, and true otherwise. A
     * node with children records nothing itself; its overlap only decides whether its children are
     * tested.
     */
    private boolean collideWithBox(BoundingNode node, ObstacleMover mover, TrailSprite box) {
        boolean result = true;
        int hit = 0;
        int childCount = node.childIndex;
        // Quick reject on y alone: the bottom of the node's outer sphere must be no more than
        // hitMargin above the top of the box. If it is higher, hit stays 0 and no child is
        // visited.
        if(node.bounds.y - node.fullSize <= box.path.max.y + this.settings.hitMargin) {
            Segment path = box.path;
            Motion info = this.collisionInfo;
            Vec3 max = path.max;
            Vec3 min = path.min;
            Vec3 center = node.bounds;
            int centerX = center.x;
            int centerY = center.y;
            int centerZ = center.z;
            // Each delta keeps baseLimit unless the centre lies outside the box on that axis. In
            // that case the delta is the signed distance to the nearer face, and its square is
            // added. Example: a centre 2.0 (131072) past max.x adds 131072 * 131072 >> 16 = 262144
            // (4.0).
            int deltaX = this.settings.baseLimit;
            int deltaY = this.settings.baseLimit;
            int deltaZ = this.settings.baseLimit;
            int distSq = this.settings.baseLimit;
            if(centerX > max.x) {
                deltaX = centerX - max.x;
                distSq += (((int)(((((long)deltaX)) * (((long)deltaX)) >> 16))));
            }
            else if(centerX < min.x) {
                deltaX = centerX - min.x;
                distSq += (((int)(((((long)deltaX)) * (((long)deltaX)) >> 16))));
            }

            if(centerY > max.y) {
                deltaY = centerY - max.y;
                distSq += (((int)(((((long)deltaY)) * (((long)deltaY)) >> 16))));
            }
            else if(centerY < min.y) {
                deltaY = centerY - min.y;
                distSq += (((int)(((((long)deltaY)) * (((long)deltaY)) >> 16))));
            }

            if(centerZ > max.z) {
                deltaZ = centerZ - max.z;
                distSq += (((int)(((((long)deltaZ)) * (((long)deltaZ)) >> 16))));
            }
            else if(centerZ < min.z) {
                deltaZ = centerZ - min.z;
                distSq += (((int)(((((long)deltaZ)) * (((long)deltaZ)) >> 16))));
            }

            // A hit when the squared distance is within fullSizeSq; timer keeps that squared
            // distance for the leaf check below.
            if(distSq <= node.fullSizeSq) {
                info.timer = distSq;
                // The normal and contact point are computed only for a leaf whose distance is past
                // maxDistSq. At or under maxDistSq the leaf records kind 2, which uses neither.
                if((node.childIndex == 0) && (distSq > node.maxDistSq)) {
                    // 16.16 fixed-point inverse of the distance
                    int inverseLength = ((int)(0x4000000000000000L / (((long)LaneScreen.fixedSqrt(16, distSq))) >> 30));
                    // The normal is the negated delta scaled by the inverse length, so it points
                    // from the centre toward the box. Example: if fixedSqrt returns 131072 (2.0),
                    // then 2^62 / 2^17 = 2^45, and >> 30 gives 32768 (0.5); a delta of 2.0 then
                    // becomes -1.0.
                    int normalX = -(((int)(((((long)deltaX)) * (((long)inverseLength)) >> 16))));
                    int normalY = -(((int)(((((long)deltaY)) * (((long)inverseLength)) >> 16))));
                    int normalZ = -(((int)(((((long)deltaZ)) * (((long)inverseLength)) >> 16))));
                    info.velocity.x = normalX;
                    info.velocity.y = normalY;
                    info.velocity.z = normalZ;
                    int radius = node.halfSize;
                    Vec3 contactPoint = info.position;
                    // contactPoint is the node's surface at halfSize along the normal. target is
                    // the centre moved back by the normal's own length, away from the box.
                    contactPoint.x = (((int)(((((long)normalX)) * (((long)radius)) >> 16)))) + centerX;
                    contactPoint.y = (((int)(((((long)normalY)) * (((long)radius)) >> 16)))) + centerY;
                    contactPoint.z = (((int)(((((long)normalZ)) * (((long)radius)) >> 16)))) + centerZ;
                    Vec3 target = info.target;
                    target.x = centerX - normalX;
                    target.y = centerY - normalY;
                    target.z = centerZ - normalZ;
                }

                hit = 1;
            }
        }

        if(childCount == 0) {
            if(hit != 0) {
                // A leaf at or within maxDistSq is a kind 2 hit: recordHit sets collided, and the
                // false result unwinds the whole pass.
                if(this.collisionInfo.timer <= node.maxDistSq) {
                    this.recordHit((byte)2, mover, box, this.collisionInfo.position, this.collisionInfo.target, this.collisionInfo.velocity);
                    return false;
                }

                if((mover.zOrder == 1) && (box.zOrder == 4)) {
                    if(!this.contact) {
                        this.airborne = true;
                    }

                    this.grounded = true;
                }

                if(!(this.recordHit((byte)1, mover, box, this.collisionInfo.position, this.collisionInfo.target, this.collisionInfo.velocity))) {
                    return false;
                }
            }
        }
        else if(hit != 0) {
            // A child whose centre is not active is first placed at the mover's position plus
            // upAxis scaled by its radiusSq. The first false result from a child is passed
            // straight up, and later children are skipped.
            for(int child = 0; child < childCount; child++) {
                BoundingNode childNode = node.children[child];
                if(!(childNode.active)) {
                    Vec3 position = mover.position;
                    Vec3 offset = mover.upAxis;
                    int radius = childNode.radiusSq;
                    childNode.bounds.x = (((int)(((((long)offset.x)) * (((long)radius)) >> 16)))) + position.x;
                    childNode.bounds.y = (((int)(((((long)offset.y)) * (((long)radius)) >> 16)))) + position.y;
                    childNode.bounds.z = (((int)(((((long)offset.z)) * (((long)radius)) >> 16)))) + position.z;
                    childNode.active = true;
                }

                result = this.collideWithBox(childNode, mover, box);
                if(!(result)) {
                    return result;
                }
            }
        }

        return result;
    }

    /**
     * Tests a node tree against an axis plane, with the same leaf and recursion rules as
     * collideWithBox, but here halfSize is the kind 2 limit. axis 0, 1 or 2 picks x, y or z; any
     * other value leaves distance at 0 and target unchanged.
     */
    private boolean collideWithPlane(BoundingNode node, ObstacleMover mover, DirectedMotion plane) {
        boolean result = true;
        Motion info = this.collisionInfo;
        Vec3 center = node.bounds;
        Vec3 target = info.target;
        int distance = 0;
        // distance is signed (centre minus axisOffset), and target is the centre projected onto
        // the plane.
        switch(plane.axis) {
            case 0: {
                distance = center.x - plane.axisOffset;
                target.x = plane.axisOffset;
                target.y = center.y;
                target.z = center.z;
                break;
            }
            case 1: {
                distance = center.y - plane.axisOffset;
                target.x = center.x;
                target.y = plane.axisOffset;
                target.z = center.z;
                break;
            }
            case 2: {
                distance = center.z - plane.axisOffset;
                target.x = center.x;
                target.y = center.y;
                target.z = plane.axisOffset;
                break;
            }
        }

        int hit = 1;
        // This branch covers the side beyond frames: at or above it when inverted, at or below it
        // otherwise. It counts as a hit with state set to frames, and it writes neither the normal
        // nor the contact point.
        if(((distance >= plane.frames) && (plane.inverted)) || ((distance <= plane.frames) && !(plane.inverted))) {
            this.collisionInfo.state = plane.frames;
        }
        else {
            // On the other side the absolute distance is used, and it hits only while under
            // fullSize. Example: a non-inverted plane with frames 0, a centre 2.0 (131072) off the
            // plane and fullSize 3.0 (196608). The distance is above frames and under fullSize, so
            // it hits, and as a leaf it aborts if 131072 <= halfSize.
            if(distance < 0) {
                distance = -distance;
            }

            this.collisionInfo.state = distance;
            if(this.collisionInfo.state < node.fullSize) {
                Vec3 normal = this.collisionInfo.velocity;
                // The normal takes x from shiftY and y from shiftX, and the contact point below
                // uses the same pairing, so the two must be changed together.
                normal.x = plane.shiftY;
                normal.y = plane.shiftX;
                normal.z = plane.shiftZ;
                int radius = node.halfSize;
                Vec3 contactPoint = this.collisionInfo.position;
                contactPoint.x = (((int)(((((long)plane.shiftY)) * (((long)radius)) >> 16)))) + center.x;
                contactPoint.y = (((int)(((((long)plane.shiftX)) * (((long)radius)) >> 16)))) + center.y;
                contactPoint.z = (((int)(((((long)plane.shiftZ)) * (((long)radius)) >> 16)))) + center.z;
            }
            else {
                hit = 0;
            }
        }

        int childCount = node.childIndex;
        if(childCount == 0) {
            if(hit != 0) {
                if(this.collisionInfo.state <= node.halfSize) {
                    this.recordHit((byte)2, mover, plane, this.collisionInfo.position, this.collisionInfo.target, this.collisionInfo.velocity);
                    return false;
                }

                if(!(this.recordHit((byte)1, mover, plane, this.collisionInfo.position, this.collisionInfo.target, this.collisionInfo.velocity))) {
                    return false;
                }
            }
        }
        else if(hit != 0) {
            for(int child = 0; child < childCount; child++) {
                BoundingNode childNode = node.children[child];
                if(!(childNode.active)) {
                    Vec3 position = mover.position;
                    Vec3 offset = mover.upAxis;
                    int radius = childNode.radiusSq;
                    childNode.bounds.x = (((int)(((((long)offset.x)) * (((long)radius)) >> 16)))) + position.x;
                    childNode.bounds.y = (((int)(((((long)offset.y)) * (((long)radius)) >> 16)))) + position.y;
                    childNode.bounds.z = (((int)(((((long)offset.z)) * (((long)radius)) >> 16)))) + position.z;
                    childNode.active = true;
                }

                result = this.collideWithPlane(childNode, mover, plane);
                if(!(result)) {
                    return result;
                }
            }
        }

        return result;
    }

    /**
     * Tests two node trees for sphere overlap, filling in centres that are not yet active as the
     * other tests do. For two leaves: within the sum of halfSizes is a kind 2 hit that returns
     * false; within the sum of fullSizes is a kind 1 contact; farther apart nothing is recorded
     * and the result is true.
     */
    private boolean collideSpheres(BoundingNode first, ObstacleMover firstMover, BoundingNode second, ObstacleMover secondMover) {
        boolean result = true;
        if(!first.active) {
            Vec3 position = firstMover.position;
            Vec3 offset = firstMover.upAxis;
            int radius = first.radiusSq;
            first.bounds.x = (((int)(((((long)offset.x)) * (((long)radius)) >> 16)))) + position.x;
            first.bounds.y = (((int)(((((long)offset.y)) * (((long)radius)) >> 16)))) + position.y;
            first.bounds.z = (((int)(((((long)offset.z)) * (((long)radius)) >> 16)))) + position.z;
            first.active = true;
        }

        if(!second.active) {
            Vec3 position = secondMover.position;
            Vec3 offset = secondMover.upAxis;
            int radius = second.radiusSq;
            second.bounds.x = (((int)(((((long)offset.x)) * (((long)radius)) >> 16)))) + position.x;
            second.bounds.y = (((int)(((((long)offset.y)) * (((long)radius)) >> 16)))) + position.y;
            second.bounds.z = (((int)(((((long)offset.z)) * (((long)radius)) >> 16)))) + position.z;
            second.active = true;
        }

        Vec3 firstCenter = first.bounds;
        Vec3 secondCenter = second.bounds;
        int firstRadius = first.halfSize;
        int secondRadius = second.halfSize;
        int radiusSum = firstRadius + secondRadius;
        int outerSum = first.fullSize + second.fullSize;
        int firstChildren = first.childIndex;
        int secondChildren = second.childIndex;
        int deltaX = secondCenter.x - firstCenter.x;
        int deltaY = secondCenter.y - firstCenter.y;
        int deltaZ = secondCenter.z - firstCenter.z;
        // Each squared term fits an int only while its delta stays under about 181.0, since 2^23.5
        // squared and shifted by 16 reaches 2^31.
        int distSq = (((int)(((((long)deltaX)) * (((long)deltaX)) >> 16)))) + (((int)(((((long)deltaY)) * (((long)deltaY)) >> 16)))) + (((int)(((((long)deltaZ)) * (((long)deltaZ)) >> 16))));
        if((firstChildren == 0) && (secondChildren == 0)) {
            // Example: halfSizes summing to 1.0 (65536) give a limit of 65536 * 65536 >> 16 =
            // 65536, so centres 1.0 apart or closer end the pass.
            if(distSq <= (((int)(((((long)radiusSum)) * (((long)radiusSum)) >> 16))))) {
                this.recordHit((byte)2, firstMover, secondMover, this.contactA, this.contactB, this.torque);
                result = false;
            }
            else {
                if(distSq < (((int)(((((long)outerSum)) * (((long)outerSum)) >> 16))))) {
                    // 16.16 fixed-point inverse of the distance
                    int inverseLength = ((int)(0x4000000000000000L / (((long)LaneScreen.fixedSqrt(16, distSq))) >> 30));
                    // contactA is the first sphere's surface point and contactB the second's,
                    // both on the normal.
                    int normalX = (((int)(((((long)deltaX)) * (((long)inverseLength)) >> 16))));
                    int normalY = (((int)(((((long)deltaY)) * (((long)inverseLength)) >> 16))));
                    int normalZ = (((int)(((((long)deltaZ)) * (((long)inverseLength)) >> 16))));
                    this.contactA.x = (((int)(((((long)normalX)) * (((long)firstRadius)) >> 16)))) + firstCenter.x;
                    this.contactA.y = (((int)(((((long)normalY)) * (((long)firstRadius)) >> 16)))) + firstCenter.y;
                    this.contactA.z = (((int)(((((long)normalZ)) * (((long)firstRadius)) >> 16)))) + firstCenter.z;
                    this.contactB.x = secondCenter.x - (((int)(((((long)normalX)) * (((long)secondRadius)) >> 16))));
                    this.contactB.y = secondCenter.y - (((int)(((((long)normalY)) * (((long)secondRadius)) >> 16))));
                    this.contactB.z = secondCenter.z - (((int)(((((long)normalZ)) * (((long)secondRadius)) >> 16))));
                    this.torque.x = normalX;
                    this.torque.y = normalY;
                    this.torque.z = normalZ;
                    if(!(this.recordHit((byte)1, firstMover, secondMover, this.contactA, this.contactB, this.torque))) {
                        result = false;
                    }
                }
            }
        }
        else if(distSq < (((int)(((((long)outerSum)) * (((long)outerSum)) >> 16))))) {
            // Branches are split within the outer sum, where a leaf pair may still record a
            // contact. When first is a leaf, second is split instead. The child is passed first, so
            // contacts from this branch have the movers swapped and the normal reversed.
            if(firstChildren == 0) {
                for(int child = 0; child < secondChildren; child++) {
                    result = this.collideSpheres(second.children[child], secondMover, first, firstMover);
                    if(!(result)) {
                        return result;
                    }
                }

                return result;
            }

            for(int child = 0; child < firstChildren; child++) {
                result = this.collideSpheres(first.children[child], firstMover, second, secondMover);
                if(!(result)) {
                    return result;
                }
            }

            return result;
        }

        return result;
    }

    /**
     * Resets the base state and the body, switches each wheel from mask, places the body from
     * anchor and clears the per-shot flags and jumpHeight. A set bit i passes false to
     * wheels[i].setActive.
     */
    public final void reset(int anchor, short mask) {
        super.reset();
        this.body.reset();
        int bit = 0;
        boolean pattern;
        // pattern is true only when bits 0 to 5 are all set and bits 6 to 9 read, in order, 0110,
        // 0101 or 1010. Example: 0x1BF (bits 0 to 5, 7 and 8) gives true, while any clear bit
        // below 6 gives false at once.
        while(true) {
            if(bit >= 6) {
                pattern = ((!LaneScreen.isBitSet(mask, 6)) && (LaneScreen.isBitSet(mask, 7)) && (LaneScreen.isBitSet(mask, 8)) && !(LaneScreen.isBitSet(mask, 9))) || ((!LaneScreen.isBitSet(mask, 6)) && (LaneScreen.isBitSet(mask, 7)) && !(LaneScreen.isBitSet(mask, 8)) && (LaneScreen.isBitSet(mask, 9))) || ((LaneScreen.isBitSet(mask, 6)) && !(LaneScreen.isBitSet(mask, 7)) && (LaneScreen.isBitSet(mask, 8)) && !(LaneScreen.isBitSet(mask, 9)));
                break;
            }

            if(!LaneScreen.isBitSet(mask, bit)) {
                pattern = false;
                break;
            }

            ++bit;
        }

        for(int index = 0; index < 10; index++) {
            this.wheels[index].setActive(!LaneScreen.isBitSet(mask, index), pattern);
        }

        // Scales anchor by 69075 (about 1.054), so an anchor of 1.0 (65536) puts the body at x
        // 69075; spawnShot uses the same factor for its target x.
        this.body.position.x = (((int)(((((long)anchor)) * (((long)69075)) >> 16))));
        this.airborne = false;
        this.grounded = false;
        this.contact = false;
        this.jumpHeight = 0;
        this.stats.reset();
    }

    /**
     * Aims the body from where it stands toward (speed * 1.054, 0, -6.0), gives it a velocity and
     * marks it dirty, so the next testPosition steps it instead of treating it as settled.
     */
    public final void spawnShot(int response, int restitution, int speed, int arc) {
        Vec3 start = new Vec3(this.body.position);
        Vec3 target = new Vec3((((int)(((((long)speed)) * (((long)69075)) >> 16)))), 0, -393216);
        Vec3 delta = LaneScreen.obtainVector(target.x - start.x, target.y - start.y, target.z - start.z);
        Vec3 direction;
        // Takes a pooled vector while LaneScreen.poolTop is 0 or more, and a new copy otherwise;
        // either way it holds delta's values before it is normalised.
        if(LaneScreen.poolTop >= 0) {
            direction = LaneScreen.vectorPool[LaneScreen.poolTop--];
            direction.copyFrom(delta);
        }
        else {
            direction = new Vec3(delta);
        }

        int dirX = direction.x;
        int dirY = direction.y;
        int dirZ = direction.z;
        // inverseLength is 1 / |direction| in 16.16, and the three multiplies below turn direction
        // into a unit vector.
        int inverseLength = ((int)(0x4000000000000000L / (((long)LaneScreen.fixedSqrt(16, (((int)(((((long)dirX)) * (((long)dirX)) >> 16)))) + (((int)(((((long)dirY)) * (((long)dirY)) >> 16)))) + (((int)(((((long)dirZ)) * (((long)dirZ)) >> 16))))))) >> 30));
        direction.x = (((int)(((((long)direction.x)) * (((long)inverseLength)) >> 16))));
        direction.y = (((int)(((((long)direction.y)) * (((long)inverseLength)) >> 16))));
        direction.z = (((int)(((((long)direction.z)) * (((long)inverseLength)) >> 16))));
        Vec3 unit = new Vec3(direction);
        // The length is 5.0 (327680) plus about 4.834 (316801) times restitution; a restitution of
        // 1.0 (65536) gives 644481, about 9.83.
        Vec3 scaledDirection = unit.scaled((((int)(((((long)316801)) * (((long)restitution)) >> 16)))) + 327680, 16);
        Vec3 smoothed = new Vec3(scaledDirection);
        // power = (2.0 * restitution + 1.0) * arc * 20.0. Example: restitution 0.5 and arc 0.5
        // give (1.0 + 1.0) * 0.5 = 1.0, and so 1310720 (20.0).
        int power = (((int)(((((long)((((int)(((((long)((((int)(((((long)restitution)) * (((long)131072)) >> 16)))) + 65536)))) * (((long)arc)) >> 16)))) * (((long)1310720)) >> 16))))));
        Vec3 launch = new Vec3();
        // An arc below settings.baseLimit takes anchorLeft, otherwise anchorRight; either one is
        // scaled by power.
        if(arc < this.settings.baseLimit) {
            launch.copyFrom(this.anchorLeft.scaled(power, 16));
        }
        else {
            launch.copyFrom(this.anchorRight.scaled(power, 16));
        }

        Orientation piece = this.body;
        piece.position.copyFrom(start);
        piece.smoothed.copyFrom(smoothed);
        piece.velocity.copyFrom(launch);
        piece.dirty = true;
    }

    /**
     * Bit index is set for every wheel except one at or above the pit line (bodyColor), at or
     * above groundY and with depth (1.0) - upAxis.y <= theme.x. Ten bits fit in a short.
     */
    public final short collisionMask() {
        short mask = 0;
        for(short index = 0; index < 10; index++) {
            CameraSprite wheel = this.wheels[index];
            boolean belowCeiling = wheel.position.z < wheel.theme.bodyColor;
            if(!(belowCeiling)) {
                boolean belowGround = wheel.position.y < wheel.theme.groundY;
                // Example: with theme.x at 0.1 (6554), a wheel counts as upright only while
                // upAxis.y is at least 65536 - 6554 = 58982 (0.9).
                if(!(belowGround) && wheel.theme.depth - wheel.upAxis.y <= wheel.theme.x) {
                    continue;
                }
            }

            mask = ((short)(mask | (1 << index)));
        }

        return mask;
    }

    /**
     * Calls restore on the body first, then on each wheel in index order.
     */
    public final void onStep() {
        this.body.restore();
        for(int index = 0; index < 10; index++) {
            this.wheels[index].restore();
        }
    }

    /**
     * kind 2 sets the inherited collided flag and returns false without storing anything. kind 1
     * copies the three vectors into the next TrackState and returns true, so the shared scratch
     * can be reused at once. Any other kind returns true and does nothing. flags must stay below
     * states.length, or indexing states throws ArrayIndexOutOfBoundsException.
     */
    private boolean recordHit(byte kind, Layer first, Layer second, Vec3 pivot, Vec3 accel, Vec3 normal) {
        if(kind == 2) {
            this.collided = true;
            return false;
        }

        if(kind == 1) {
            // flags counts records written and indexes states; each kind 1 hit takes the next
            // slot.
            TrackState state = this.states[this.flags];
            state.track = first;
            state.target = second;
            state.pivot.copyFrom(pivot);
            state.accel.copyFrom(accel);
            state.normal.copyFrom(normal);
            state.active = false;
            ++this.flags;
        }

        return true;
    }

    /**
     * settings is created before the body and wheels, which take it as their theme, and before the
     * axle boxes, which read settings.groundY.
     */
    public Board() {
        super(524, 7864, 66, 30, 111411, 32768, 5899);
        this.wheels = new CameraSprite[10];
        sizeMark = 262;
        startY = 45875;
        startTime = 45875;
        edgeLimit = 655;
        startX = 45220;
        baseX = 36045;
        baseXCopy = 36045;
        wallLimit = 655;
        angle = 26214;
        gravityScale = 32768;
        tickCount = 3277;
        drag = 19661;
        friction = 11796;
        turnRate = 7864;
        speedCap = 7864;
        baseY = 1311;
        fallback = 29491;
        minSpeed = 9830;
        maxSpeed = 9830;
        anchorLeft = new Vec3(16712, -11403, -62325);
        anchorRight = new Vec3(-16712, -11403, -62325);
        massRatio = 10271;
        settings = new Theme();
        collisionInfo = new Motion();
        jumpHeight = 0;
        contactA = new Vec3();
        contactB = new Vec3();
        torque = new Vec3();
        forceA = new Vec3();
        forceB = new Vec3();
        stats = new BeatTracker(50, this);
        body = new ScaledPiece(5767, 1311, 476447, 1476, new Vec3(34537, 7734, 0), LaneScreen.obtainRotation(), 1198522, settings);
        Vec3 origin = new Vec3(34537, 9568, -1198522);
        Vec3 slot = new Vec3(origin);
        int rowStart = 0;
        int offsetX = 0;
        int offsetZ = 0;
        // The slot offsets form rows of 1, 2, 3 and 4 centred on origin.x, 19922 apart in x and
        // 17302 apart in z. Row two is at -9961 and 9961, row three at -19922, 0 and 19922, and
        // row four from -29883 to 29883. The row change after index 9 moves slot, but no entry is
        // left to use it.
        for(int index = 0; index < 10; index++) {
            this.wheels[index] = new CameraSprite(((short)(index + 1)), 100270, 1303, slot, LaneScreen.obtainRotation(), this.settings);
            // after the 1st, 3rd, 6th and 10th entry the next one starts a new row
            if((index == 0) || (index == 2) || (index == 5) || (index == 9)) {
                offsetX = rowStart -= 9961;
                offsetZ -= 17302;
            }
            else {
                offsetX += 19922;
            }

            slot.x = origin.x + offsetX;
            slot.z = origin.z + offsetZ;
        }

        Vec3 base = new Vec3(0, -7537, 0);
        this.frontAxle = new TrailSprite(base.plus(new Vec3(0, this.settings.groundY, -1255427)), base.plus(new Vec3(69075, 7537, 299631)), (byte)2);
        this.rearAxle = new TrailSprite(base.plus(new Vec3(-14811, this.settings.groundY, -1255427)), base.plus(new Vec3(83886, 0, 299631)), (byte)4);
        // The numbers -14811 and 83886 given to the two brakes also appear as the x values of
        // rearAxle's corners, so keep them matched when editing either.
        this.frontBrake = new DirectedMotion(-14811, (byte)0, true, (byte)8);
        this.rearBrake = new DirectedMotion(83886, (byte)0, false, (byte)8);
        this.spring = new DirectedMotion(-1305365, (byte)2, true, (byte)32);
    }
}
