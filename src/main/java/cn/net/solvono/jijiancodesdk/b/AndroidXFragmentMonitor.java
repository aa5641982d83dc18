/*
 * Monitors a FragmentActivity through its support fragment manager. attach replaces any fragment
 * tagged "com.jijiancode.monitorfragment" with a new AndroidXMonitorFragment that carries a fresh
 * MonitorState, and detach removes the fragment with that tag once the verification finishes.
 */
package cn.net.solvono.jijiancodesdk.b;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class AndroidXFragmentMonitor implements MonitorDelegate {

    public FragmentActivity activity;

    @Override
    public void detach() {
        if(activity != null){
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            AndroidXMonitorFragment fragment = (AndroidXMonitorFragment) fragmentManager.findFragmentByTag("com.jijiancode.monitorfragment");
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
        // A context that isn't a FragmentActivity throws a RuntimeException before any fragment is
        // touched.
        if(!(context instanceof FragmentActivity)){
            throw new RuntimeException("context must be instanceof FragmentActivity");
        }

        activity = (FragmentActivity) context;

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // The old fragment is removed first, so a monitor left from an earlier verification isn't
        // kept beside the new one. Both commits allow state loss, so they don't throw after the
        // activity has saved its state.
        AndroidXMonitorFragment fragment = (AndroidXMonitorFragment) fragmentManager.findFragmentByTag("com.jijiancode.monitorfragment");
        if (fragment != null) {
            fragmentManager
                    .beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }
        //添加空的Fragment用来监听activity状态
        AndroidXMonitorFragment androidXMonitorFragment = new AndroidXMonitorFragment(new MonitorState());
        fragmentManager
                .beginTransaction()
                .add(androidXMonitorFragment, "com.jijiancode.monitorfragment")
                .commitAllowingStateLoss();

    }
}
