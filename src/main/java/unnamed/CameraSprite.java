/*
 * Moving body with a tree of bounding nodes stacked along its up axis. The constructor builds that
 * tree and a wide box. layout adds each frame's deltas into smoothed and velocity, with a one-shot
 * blend toward a sideways target that setActive(true, true) arms. getFollowPoint projects the top
 * node along the up axis and caches the result in that node; isTrailing and isAhead compare its
 * height with theme.sliceWidth. resetVectors brings the body to rest, or gives it a sideways push,
 * once it settles slowly near its start; otherwise the base class handles it. When the body is
 * switched off or falls low, its position is moved far from the track.
 */
package unnamed;

public class CameraSprite extends ObstacleMover {

   // class fields
   public BoundingNode followTarget;
   /**
    * Size of the x component in layout's blend target; its sign comes from comparing
    * velocityDelta.x with theme.marker.
    */
   public int maxSpeed;
   /**
    * Weight of the target in layout's blend, in 16.16 fixed point: 65536 would take the target
    * alone and 0 would keep the raw delta.
    */
   public int damping = 58982;
   /**
    * Lower limit of velocityDelta.z for the blend; below it, layout adds the raw delta and also
    * adds offsetX to y.
    */
   public int floorY = -327680;
   /**
    * Amount that layout adds to smoothed.y when a pending delta has z below floorY.
    */
   public int offsetX;
   public Segment bounds;
   /**
    * Highest position.y at which resetVectors still treats the body as settled.
    */
   public int limitX;
   public int phase;
   /**
    * One-shot flag armed by setActive(true, true) and cleared by the next layout call.
    */
   public boolean pending;
   public boolean active;

   // overrides
   public final void reset() {
      // setActive(true, ...) calls this before it arms pending, so arming always follows a full
      // base reset.
      this.active = false;
      super.reset();
   }

   // constructor
   public CameraSprite(short kind, int mode, int variant, Vec3 origin, Rotation initialRotation, Theme theme) {
      super(mode, variant, origin, initialRotation, theme);
      this.maxSpeed = 131072;
      this.offsetX = 131072;
      this.phase = 0;
      this.bounds = new Segment();
      this.limitX = 0;
      // Fresh copy of the (0, 1.0, 0) axis; each node centre is this axis scaled by a height in
      // 16.16.
      Vec3 up = new Vec3(LaneScreen.obtainVector(0, 65536, 0));
      // Overwrites the 0 set above with the root node's height.
      this.phase = 12484 - this.theme.gap;
      // Rest ceiling for resetVectors: the spawn height plus a small margin.
      this.limitX = this.position.y + 2622;
      // Each node sits on the up axis at a fixed height minus theme.gap (centre-of-mass height).
      BoundingNode nodeTop = new BoundingNode(813, 1311, 0, up.scaled(22413 - this.theme.gap, 16));
      BoundingNode nodeUpper = new BoundingNode(354, 1311, 0, up.scaled(19137 - this.theme.gap, 16));
      BoundingNode nodeMiddle = new BoundingNode(354, 1311, 0, up.scaled(16450 - this.theme.gap, 16));
      BoundingNode nodeCenter = new BoundingNode(1514, 1311, 0, up.scaled(13107 - this.theme.gap, 16));
      BoundingNode nodeLower = new BoundingNode(2654, 1311, 0, up.scaled(7471 - this.theme.gap, 16));
      BoundingNode nodeBottom = new BoundingNode(1514, 1311, 0, up.scaled(2818 - this.theme.gap, 16));
      this.bounding = new BoundingNode(13795, 1311, 2, up.scaled(12484 - this.theme.gap, 16));
      // Each group node is made by spanBetween from the two outermost nodes of its half of the
      // stack.
      BoundingNode lowerGroup = LaneScreen.spanBetween(nodeBottom, nodeCenter, 3);
      BoundingNode upperGroup = LaneScreen.spanBetween(nodeMiddle, nodeTop, 3);
      // Tree: bounding holds a lower group (center, lower, bottom) and an upper group (top, upper,
      // middle).
      this.bounding.addChild(lowerGroup);
      this.bounding.addChild(upperGroup);
      lowerGroup.addChild(nodeCenter);
      lowerGroup.addChild(nodeLower);
      lowerGroup.addChild(nodeBottom);
      upperGroup.addChild(nodeTop);
      upperGroup.addChild(nodeUpper);
      upperGroup.addChild(nodeMiddle);
      // getFollowPoint projects this node, so isTrailing and isAhead track the top of the stack.
      this.followTarget = nodeTop;
      // Box very wide in x and z, running in y from -gap to a fixed height minus gap.
      Vec3 minCorner = new Vec3(-173933856, -this.theme.gap, -173933856);
      Vec3 maxCorner = new Vec3(173933856, 24969 - this.theme.gap, 173933856);
      Segment target = this.bounds;
      Segment box = new Segment(minCorner, maxCorner);
      // Copies into the existing min and max vectors, so bounds keeps its own Vec3 objects.
      target.min.copyFrom(box.min);
      target.max.copyFrom(box.max);
      this.zOrder = 16;
   }

   // methods
   public final void tickBounds() {
      // Once dirty and below theme.tint (-0.5), dirty is dropped and the sprite is parked
      // off-track.
      if (this.dirty && this.position.y < this.theme.tint) {
         // Clearing dirty makes this fire once, because the parked y stays below the threshold.
         this.dirty = false;
         this.setActive(false, false);
      }

   }

   /**
    * True only while dirty and with the top point above sliceWidth; isAhead makes the opposite
    * height test without checking dirty.
    */
   public final boolean isTrailing() {
      return this.dirty && this.getFollowPoint().y > this.theme.sliceWidth;
   }

   /**
    * smoothed takes velocityDelta and velocity takes accelerationDelta on every call; only the
    * pending branch changes how the delta is applied.
    */
   public final void layout(Vec3 velocityDelta, Vec3 accelerationDelta) {
      if (this.pending) {
         this.pending = false;
         // The blend applies only when z lies in [floorY, theme.marker]; the other cases add the
         // delta as it is.
         if (velocityDelta.z >= this.floorY && velocityDelta.z <= this.theme.marker) {
            int speed;
            if (velocityDelta.x >= this.theme.marker) {
               speed = this.maxSpeed;
            } else {
               speed = -this.maxSpeed;
            }

            // Target is (±maxSpeed, the delta's own y, theme.marker), so the y blend leaves y
            // unchanged.
            Vec3 target = LaneScreen.obtainVector(speed, velocityDelta.y, this.theme.marker);
            int weight = this.damping;
            Vec3 blended;
            // Takes a vector from the shared pool when one is left, and allocates one otherwise.
            if (LaneScreen.poolTop >= 0) {
               blended = LaneScreen.vectorPool[LaneScreen.poolTop--];
            } else {
               blended = new Vec3();
            }

            int targetX = target.x;
            // Linear blend in 16.16: target*w + delta*(1 - w). With w = 32768, target.x = 131072
            // and delta.x = 0, the x gives 65536.
            int inverse = 65536 - weight;
            blended.x = (int) ((long) targetX * weight >> 16) + (int) ((long) velocityDelta.x * inverse >> 16);
            blended.y = (int) ((long) velocityDelta.y * inverse >> 16) + (int) ((long) target.y * weight >> 16);
            blended.z = (int) ((long) velocityDelta.z * inverse >> 16) + (int) ((long) target.z * weight >> 16);
            Vec3 sum = this.smoothed.plus(blended);
            this.smoothed.copyFrom(sum);
            // hand the temporaries back to the shared vector pool
            LaneScreen.vectorPool[++LaneScreen.poolTop] = target;
            LaneScreen.vectorPool[++LaneScreen.poolTop] = blended;
            LaneScreen.vectorPool[++LaneScreen.poolTop] = sum;
         } else if (velocityDelta.z < this.floorY) {
            this.smoothed.x = this.smoothed.x + velocityDelta.x;
            this.smoothed.y = this.smoothed.y + (velocityDelta.y + this.offsetX);
            this.smoothed.z = this.smoothed.z + velocityDelta.z;
         } else {
            this.smoothed.addAssign(velocityDelta);
         }
      } else {
         this.smoothed.addAssign(velocityDelta);
      }

      this.velocity.addAssign(accelerationDelta);
   }

   /**
    * Computes position + upAxis * radiusSq in 16.16 into the node's bounds and sets its active
    * flag, so later calls reuse the stored point while that flag stays set. For example, upAxis
    * (0, 65536, 0) and radiusSq r give y = position.y + r. The vector returned is the node's own
    * field, not a copy.
    */
   private Vec3 getFollowPoint() {
      if (!this.followTarget.active) {
         BoundingNode node = this.followTarget;
         Vec3 origin = this.position;
         Vec3 direction = this.upAxis;
         int radius = node.radiusSq;
         node.bounds.x = (int) ((long) direction.x * radius >> 16) + origin.x;
         node.bounds.y = (int) ((long) direction.y * radius >> 16) + origin.y;
         node.bounds.z = (int) ((long) direction.z * radius >> 16) + origin.z;
         node.active = true;
      }

      return this.followTarget.bounds;
   }

   /**
    * Returns 1 when the top point is at or below sliceWidth, and 0 otherwise.
    */
   public final int isAhead() {
      return this.getFollowPoint().y <= this.theme.sliceWidth ? 1 : 0;
   }

   /**
    * Switching on resets the body and sets pending from pendingFlag. Switching off only moves the
    * position to x = marker with large negative y and z; the vectors are left unchanged.
    */
   public final void setActive(boolean enabled, boolean pendingFlag) {
      if (enabled) {
         this.reset();
         this.pending = pendingFlag;
      } else {
         Vec3 origin = this.position;
         origin.x = this.theme.marker;
         origin.y = -6553600;
         origin.z = -6553600;
      }

   }

   public final void resetVectors(Vec3 target, Vec3 impulse) {
      // Settled region: x within [baseLimit, yScale], z at least frameColor, upAxis.y at least
      // baseLight, height at most limitX, and both squared speeds under their theme limits.
      if (this.position.x >= this.theme.baseLimit
            && this.position.x <= this.theme.yScale
            && this.position.z >= this.theme.frameColor
            && this.upAxis.y >= this.theme.baseLight
            && this.position.y <= this.limitX
            && this.smoothed.lengthSq(16) < this.theme.accentSize
            && this.velocity.lengthSq(16) <= this.theme.tileSize) {
         int dx = this.position.x - this.startPos.x;
         int dy = this.position.y - this.startPos.y;
         int dz = this.position.z - this.startPos.z;
         // Squared distance from startPos, with each product shifted back to 16.16. For example,
         // dx = 65536 (1.0) adds 65536.
         if ((int) ((long) dx * dx >> 16) + (int) ((long) dy * dy >> 16) + (int) ((long) dz * dz >> 16) <= this.theme.hitMargin) {
            // Nearly upright and slow: all four vectors take theme.font, the rotation keeps only
            // its cos term, and up becomes (0, 1.0, 0). The return skips the base class.
            if (this.theme.depth - this.upAxis.y < this.theme.fontSize && this.velocity.lengthSq(16) < this.theme.innerRadius) {
               target.copyFrom(this.theme.font);
               impulse.copyFrom(this.theme.font);
               this.velocity.copyFrom(this.theme.font);
               this.smoothed.copyFrom(this.theme.font);
               Rotation rotation = this.quat;
               rotation.cos = 268435456;
               rotation.dy = 0;
               rotation.sin = 0;
               rotation.dx = 0;
               this.upAxis.x = 0;
               this.upAxis.y = 65536;
               this.upAxis.z = 0;
               this.dirty = false;
               return;
            }

            // Otherwise the push is stepSize * (upAxis.z, 0, -upAxis.x), because the edge and
            // cross terms are multiplied by zero. For example, upAxis.x = 0.5 gives z = -0.5 *
            // stepSize.
            int edge = this.theme.marker << 8;
            int headingX = this.upAxis.x << 8;
            int headingZ = this.upAxis.z << 8;
            int cross = (int) (headingX * 0L >> 24) - (int) (0L * headingZ >> 24);
            impulse.x = (int) ((long) this.theme.stepSize
                  * ((int) ((long) headingZ * 16777216 >> 24) - (int) (edge * 0L >> 24) >> 8)
                  >> 16);
            impulse.y = (int) ((long) this.theme.stepSize * (cross >> 8) >> 16);
            impulse.z = (int) ((long) ((int) (0L * edge >> 24)
                  - (int) ((long) headingX * 16777216 >> 24) >> 8) * this.theme.stepSize >> 16);
            // Adds velocity scaled by theme.shade, then sets the target to theme.background and
            // returns without calling the base class.
            impulse.copyFrom(impulse.plus(this.velocity.scaled(this.theme.shade, 16)));
            target.copyFrom(this.theme.background);
            return;
         }
      }

      // If the body is outside the region or too far from its start, the base class decides.
      super.resetVectors(target, impulse);
   }
}
