/*
 * Stand-in for the set-top box's CA system: what the smart card says of its user.
 */
package org.dtvmx.ca.udrmca;

public class UDRMCaInfo {

    public String userSerialNumber;
}
