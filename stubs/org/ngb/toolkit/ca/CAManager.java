/*
 * Stand-in for the set-top box's CA manager (its smart-card reader), which only the box has.
 */
package org.ngb.toolkit.ca;

public class CAManager {

    private static final CAManager INSTANCE = new CAManager();

    public static CAManager getCAManager() {
        return INSTANCE;
    }

    public CACard getCardInfo() {
        return new CACard();
    }
}
