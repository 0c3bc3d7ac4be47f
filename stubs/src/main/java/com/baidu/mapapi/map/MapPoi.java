// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which Maven Central does not serve.
package com.baidu.mapapi.map;

/** A base-map place tapped by the user; this stand-in's map draws none, so none is ever made. */
public final class MapPoi {
    private MapPoi() {
    }
}
