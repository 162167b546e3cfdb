/*
 * Stand-in for the set-top box's CA system: the over-the-air facts of the card.
 */
package org.dtvmx.ca.udrmca;

public class UDRMCaOTAInfo {

    public int nAreaId;
}
