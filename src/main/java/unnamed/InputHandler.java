/*
 * Abstract receiver of one Vec3 input.
 */
package unnamed;

public abstract class InputHandler
{
    public abstract void handleInput(Vec3 input);
}
