/*
 * Common contract of the fragment monitors, which verify attaches and finishVerify detaches.
 */
package cn.net.solvono.jijiancodesdk.b;

import android.content.Context;

public interface MonitorDelegate {

    void detach();

    void attach(Context context);
}
