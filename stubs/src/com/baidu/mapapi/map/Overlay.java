// Stand-in for the map SDK's overlay base: anything MapView.getOverlays() holds.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
