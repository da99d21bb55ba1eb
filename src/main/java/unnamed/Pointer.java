/*
 * Moves a BallPanel marker to follow a 3D position. The marker is hidden when z is -6553600, which
 * is -100 in 16.16 fixed point; otherwise a frame is chosen from the depth, and the marker is
 * placed at the projected screen point moved 20 pixels left and up.
 */
package unnamed;

public class Pointer extends InputHandler {
    
    public Vec3 startPos = new Vec3(LaneScreen.zeroVector());

    public Vec3 endPos = new Vec3(LaneScreen.zeroVector());

    public BallPanel listener;

    public final void handleInput(Vec3 vec3) {
        this.startPos.copyFrom(vec3);
        Widget g = this.listener;
        boolean b = vec3.z == -6553600;
        g.setVisible( !b);
        if (this.listener.visible) {
            GameModel ed = (Level) ((GameFlow) LaneScreen.context.resources).getRenderer();
            int frame = 0;
            if (9 != ed.currentMode()) {
                int p = startPos.z < 0 ? -startPos.z : startPos.z;
                // 1114112 is 17 in 16.16 fixed point
                frame = 1 + ((int) (((long) (p * 14) << 16) / 1114112) >> 16);
                if (15 <= frame) {
                    frame = 14;
                }
            }
            this.listener.setFrame(frame);
            short[] j = LaneScreen.copyPair(((Level) ((GameFlow) LaneScreen.context.resources).getRenderer()).projectToScreen(this.startPos));
            j[0] -= 20;
            j[1] -= 20;
            this.listener.setPosition(j);
        }
    }
}
