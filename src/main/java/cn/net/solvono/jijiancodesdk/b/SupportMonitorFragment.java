/*
 * Passes the androidx lifecycle of its FragmentActivity on to a MonitorState it shares with its
 * creator; the fragment holds nothing else.
 */
package cn.net.solvono.jijiancodesdk.b;

import androidx.fragment.app.Fragment;

/**
 * Headless androidx fragment that SupportFragmentMonitor adds to a FragmentActivity. The first
 * resume only marks it attached; once the activity has stopped, the next resume posts
 * resumeVerify through MonitorState.checkReady.
 */
public class SupportMonitorFragment extends Fragment {

    private final MonitorState state;

    public SupportMonitorFragment(MonitorState state) {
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
        // Without this flag every resume would look alike to checkReady, including the first one
        // right after the fragment is added.
        state.ready = true;
    }
}
