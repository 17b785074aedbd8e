// Stand-in for the Baidu location SDK (com.baidu.location.BDLocationListener): receives each fix.
package com.baidu.location;

public interface BDLocationListener {

    /** Called on the main thread with each result while the client runs. */
    void onReceiveLocation(BDLocation location);
}
