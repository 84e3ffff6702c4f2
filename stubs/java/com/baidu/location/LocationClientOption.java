// Stand-in for the Baidu map and location SDK (com.baidu.*), not the real library.
package com.baidu.location;

/** Stand-in for Baidu's location options (not the real library): settings LocationClient uses. */
public class LocationClientOption {

    boolean openGps;
    String coorType = "gcj02";
    boolean isNeedAddress;
    int scanSpan;

    /** Whether the GPS provider is consulted, besides the network provider. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** The coordinate type reported back in BDLocation.getCoorType(). */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Whether reports carry an address text. */
    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    /** Milliseconds between reports; below 1000 the client reports once per start. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
