// Stand-in for the Baidu Location SDK (com.baidu.location), which Maven Central does not serve.
package com.baidu.location;

/** A place near the located position. */
public final class Poi {
    private final String id;
    private final String name;

    public Poi(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
