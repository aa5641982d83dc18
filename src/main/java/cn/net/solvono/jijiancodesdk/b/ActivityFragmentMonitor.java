/*
 * Monitors a plain Activity by adding a UI-less framework fragment, tagged
 * "com.jijiancode.monitorfragment", that carries a fresh MonitorState. attach replaces any earlier
 * fragment with that tag by a new one, and detach removes the fragment with that tag when the
 * verification ends.
 */
package cn.net.solvono.jijiancodesdk.b;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;

public class ActivityFragmentMonitor implements MonitorDelegate {

    public Activity activity;

    @Override
    public void detach() {
        if(activity != null){
            FragmentManager fragmentManager = activity.getFragmentManager();
            FrameworkMonitorFragment fragment = (FrameworkMonitorFragment) fragmentManager.findFragmentByTag("com.jijiancode.monitorfragment");
            if(fragment != null){
                fragmentManager
                        .beginTransaction()
                        .remove(fragment)
                        .commitAllowingStateLoss();
            }

        }
    }

    @Override
    public void attach(Context context) {
        // Any other context throws a RuntimeException before anything is added to a fragment
        // manager.
        if(!(context instanceof Activity)){
            throw new RuntimeException("context must be instanceof Activity");
        }

        activity = (Activity) context;

        FragmentManager fragmentManager = activity.getFragmentManager();
        FrameworkMonitorFragment fragment = (FrameworkMonitorFragment) fragmentManager.findFragmentByTag("com.jijiancode.monitorfragment");
        if (fragment != null) {
            // The earlier fragment is removed before the new one is added, so a monitor left from
            // a previous verification isn't kept beside it. commitAllowingStateLoss lets both
            // transactions go through even after the activity has saved its state, where a plain
            // commit would throw.
            fragmentManager
                    .beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }
        //添加空的Fragment用来监听activity状态
        FrameworkMonitorFragment frameworkMonitorFragment = new FrameworkMonitorFragment(new MonitorState());
        activity.getFragmentManager()
                .beginTransaction()
                .add(frameworkMonitorFragment, "com.jijiancode.monitorfragment")
                .commitAllowingStateLoss();

    }
}
