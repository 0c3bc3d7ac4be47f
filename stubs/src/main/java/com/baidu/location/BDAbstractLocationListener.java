// Stand-in for the Baidu Location SDK (com.baidu.location), which Maven Central does not serve.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
