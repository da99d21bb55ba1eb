/*
 * A ComboSet built with the argument 7 and no behaviour of its own.
 */
package unnamed;

public class HelpPanel extends ComboSet {

    public HelpPanel() {
        super(7);
    }
}
