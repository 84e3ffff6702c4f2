// Stand-in for the Baidu map and location SDK (com.baidu.*), not the real library.
package com.baidu.mapapi.map;

/**
 * Stand-in for a Baidu map point of interest (not the real library). The stand-in map shows no
 * points of interest, so none is ever reported.
 */
public final class MapPoi {

    private MapPoi() {
    }
}
