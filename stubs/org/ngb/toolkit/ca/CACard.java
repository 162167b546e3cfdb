/*
 * Stand-in for the set-top box's CA manager: the inserted smart card. Its numbers are read from
 * the system properties ngb.ca.serialNumber and ngb.ca.cardId.
 */
package org.ngb.toolkit.ca;

public class CACard {

    public String getSerialNumber() {
        return System.getProperty("ngb.ca.serialNumber");
    }

    public String getCardId() {
        return System.getProperty("ngb.ca.cardId");
    }
}
