/*
 * An empty subclass of OverlayPanel that adds no fields or behavior.
 */
package unnamed;

public class Spacer extends OverlayPanel {}
