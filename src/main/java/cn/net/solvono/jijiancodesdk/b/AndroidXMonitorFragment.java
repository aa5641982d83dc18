/*
 * Adds no behaviour: its constructor passes the MonitorState up, and the inherited onResume and
 * onStop do all the work.
 */
package cn.net.solvono.jijiancodesdk.b;

/**
 * The androidx monitor fragment that AndroidXFragmentMonitor adds; it watches the activity
 * exactly as SupportMonitorFragment does.
 */
public class AndroidXMonitorFragment extends SupportMonitorFragment {

    public AndroidXMonitorFragment(MonitorState state) {
        super(state);
    }
}
