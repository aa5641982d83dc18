/*
 * Monitors a FragmentActivity through its support fragment manager by adding a UI-less
 * SupportMonitorFragment, tagged "com.jijiancode.monitorfragment", with a fresh MonitorState.
 * verify attaches it, and finishVerify calls detach, which removes the fragment with that tag.
 */
package cn.net.solvono.jijiancodesdk.b;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class SupportFragmentMonitor implements MonitorDelegate {

    public FragmentActivity activity;

    @Override
    public void detach() {
        if(activity != null){
            FragmentManager manager = activity.getSupportFragmentManager();
            SupportMonitorFragment fragment = (SupportMonitorFragment) manager.findFragmentByTag("com.jijiancode.monitorfragment");
            if(fragment != null){
                manager
                        .beginTransaction().remove(fragment).commitAllowingStateLoss();
            }

        }
    }

    @Override
    public void attach(Context context) {
        // Any other context throws a RuntimeException, so the activity field is set only for a
        // FragmentActivity.
        if(!(context instanceof FragmentActivity)){
            throw new RuntimeException("context must be instanceof FragmentActivity");
        }

        activity = (FragmentActivity) context;

        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        // The previous fragment with the same tag is dropped before the new one is added.
        // commitAllowingStateLoss keeps both transactions from throwing after the activity has
        // saved its state.
        SupportMonitorFragment fragment = (SupportMonitorFragment) supportFragmentManager.findFragmentByTag("com.jijiancode.monitorfragment");
        if (fragment != null) {
            supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        //添加空的Fragment用来监听activity状态
        SupportMonitorFragment supportMonitorFragment = new SupportMonitorFragment(new MonitorState());
        supportFragmentManager.beginTransaction()
                .add(supportMonitorFragment, "com.jijiancode.monitorfragment")
                .commitAllowingStateLoss();
    }
}
