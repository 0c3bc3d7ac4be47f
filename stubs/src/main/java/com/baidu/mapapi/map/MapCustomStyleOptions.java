// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which Maven Central does not serve.
package com.baidu.mapapi.map;

public final class MapCustomStyleOptions {
    String localCustomStylePath;
    String customStyleId;

    public MapCustomStyleOptions localCustomStylePath(String path) {
        localCustomStylePath = path;
        return this;
    }

    public MapCustomStyleOptions customStyleId(String id) {
        customStyleId = id;
        return this;
    }
}
