// Stand-in for the Baidu map and location SDK (com.baidu.*), not the real library.
package com.baidu.location;

/** Stand-in for Baidu's location listener (not the real library): receives each location report. */
public abstract class BDAbstractLocationListener {

    /** Called on the main thread with each report of a started {@link LocationClient}. */
    public abstract void onReceiveLocation(BDLocation location);
}
