/*
 * Holds one boolean flag, false until some code sets it.
 */
package unnamed;

public class StateFlag {
    public boolean enabled;
}
