package cn.net.solvono.jijiancodesdk.b;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Monitor for FragmentActivity contexts. It adds a headless fragment under a fixed tag, carrying a
 * fresh MonitorState.
 */
public class SupportFragmentMonitor implements MonitorDelegate {

    public FragmentActivity activity;

    @Override
    public void detach() {
        // activity is null until attach, so detach before attach does nothing.
        if(activity != null){
            FragmentManager manager = activity.p();
            SupportMonitorFragment fragment = (SupportMonitorFragment) manager.findFragmentByTag("com.jijiancode.monitorfragment");
            if(fragment != null){
                manager
                        .m().j(fragment).f();
            }

        }
    }

    @Override
    public void attach(Context context) {
        // verify creates this only for a FragmentActivity. Any other context throws.
        if(!(context instanceof FragmentActivity)){
            throw new RuntimeException("context must be instanceof FragmentActivity");
        }

        activity = (FragmentActivity) context;

        FragmentManager supportFragmentManager = activity.p();
        // A fragment left under the same tag by an earlier verification is removed first, so only
        // one monitor is present.
        SupportMonitorFragment fragment = (SupportMonitorFragment) supportFragmentManager.findFragmentByTag("com.jijiancode.monitorfragment");
        if (fragment != null) {
            supportFragmentManager.m().j(fragment).f();
        }
        //添加空的Fragment用来监听activity状态
        SupportMonitorFragment supportMonitorFragment = new SupportMonitorFragment(new MonitorState());
        supportFragmentManager.m()
                .add(supportMonitorFragment, "com.jijiancode.monitorfragment")
                .f();
    }
}
