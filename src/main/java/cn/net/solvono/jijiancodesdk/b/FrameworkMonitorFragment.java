/*
 * Feeds two lifecycle events of its Activity into a MonitorState shared with whoever created it,
 * and keeps no state of its own.
 */
package cn.net.solvono.jijiancodesdk.b;

import android.app.Fragment;

/**
 * Headless framework fragment that ActivityFragmentMonitor adds to a plain Activity. The first
 * resume only marks it attached; once the activity has stopped, the next resume posts
 * resumeVerify through MonitorState.checkReady.
 */
public class FrameworkMonitorFragment extends Fragment {

    private final MonitorState state;

    public FrameworkMonitorFragment(MonitorState state) {
        this.state = state;
    }

    @Override
    public void onResume() {
        super.onResume();
        state.checkReady();
    }

    @Override
    public void onStop() {
        super.onStop();
        // This flag lets checkReady tell a resume after leaving the activity from the first one,
        // which onResume alone cannot do.
        state.ready = true;
    }
}
