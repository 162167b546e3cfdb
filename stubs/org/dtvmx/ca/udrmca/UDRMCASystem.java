/*
 * Stand-in for the set-top box's CA system (its smart-card reader), which only the box has. Card
 * facts are read from the system properties udrmca.userSerialNumber and udrmca.areaId.
 */
package org.dtvmx.ca.udrmca;

public class UDRMCASystem {

    public UDRMCaInfo getCaInfo() {
        UDRMCaInfo info = new UDRMCaInfo();
        info.userSerialNumber = System.getProperty("udrmca.userSerialNumber");
        return info;
    }

    public UDRMCaOTAInfo getOTAInfo() {
        UDRMCaOTAInfo info = new UDRMCaOTAInfo();
        info.nAreaId = Integer.getInteger("udrmca.areaId", 0);
        return info;
    }
}
