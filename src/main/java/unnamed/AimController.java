/*
 * Keeps the last two 3D inputs for one ball widget and, only while the renderer's mode is 9, turns
 * them into the widget's screen position and sprite frame. transformPoint projects through
 * Level.projectToScreen; inverseTransformPoint picks a frame from two angles. Both store their
 * input first in every mode, so Level.onModeChanged can replay them after a mode switch.
 */
package unnamed;

public class AimController extends Transformable
{
    public Vec3 lastInput;
    public BallPanel ball;
    public Vec3 currentInput = new Vec3(LaneScreen.zeroVector());

    public AimController()
    {
        super();
        this.lastInput= new Vec3(LaneScreen.zeroVector());
    }

    public final void transformPoint(Vec3 input)
    {
        Level level= (Level) ((GameFlow) LaneScreen.context.resources).getRenderer();
        this.currentInput.copyFrom(input);

        if ( 9 == level.currentMode())
        {
            Widget ballWidget = this.ball;
            boolean belowHole;
            // A z of exactly -6553600 hides the ball; any other z shows it and places it.
            if (input.z == -6553600)
            {
                belowHole = true;
            }
            else
            {
                belowHole = false;
            }
            boolean visible;
            if (!belowHole)
            {
                visible = true;
            }
            else
            {
                visible = false;
            }
            ballWidget.setVisible(visible);
            if ( this.ball.visible)
            {
                short[] screenPoint = LaneScreen.copyPair(level.projectToScreen(this.currentInput));
                // The widget is placed 68 left of and 66 above the projected point.
                screenPoint[0]  -= 68;
                screenPoint[1]  -= 66;
                this.ball.setPosition(screenPoint); // place on screen
            }
        }
    }

    public final void inverseTransformPoint(Vec3 rawInput)
    {
        this.lastInput.copyFrom(rawInput);
        if ( 9 == ((GameFlow) LaneScreen.context.resources).getRenderer().currentMode())
        {
            // Frame from tilt (z) and heading (y), integer parts of toDegrees: tilt 0 gives frame
            // 0; tilt 1-71 gives bands 1-3 with eight 45-degree sectors, frames 1-24; tilt 72-90
            // gives band 4 with twelve 30-degree sectors, frames 25-36. Example: tilt 50 and
            // heading 100 give band 3, sector (100+22)/45 = 2, frame 3 + 2*3 = 9.
            int tilt= (LaneScreen.toDegrees(16, this.lastInput.z) >> 16) ;
            if ( tilt> 90) { tilt= 90; }
            int frameIndex= 0;
            if ( tilt != 0 )
            {
                int band= 1 + (tilt / 24);
                int heading= (LaneScreen.toDegrees(16, this.lastInput.y) >> 16) ;
                if ( 4 != band)
                {
                    // Adding half a sector centres each sector on its heading, so 340 becomes 2
                    // and falls in sector 0 together with 0-22.
                    heading= (heading + 22) % 360;
                    if ( heading < 0)
                        heading += 360;
                    frameIndex= band + (heading / 45) * 3;
                }
                else
                {
                    heading= (heading + 15) % 360;
                    if ( heading < 0)
                        heading += 360;
                    frameIndex= 25 + (heading / 30);
                }
            }
            ball.setFrame(frameIndex);
        }
    }
}
