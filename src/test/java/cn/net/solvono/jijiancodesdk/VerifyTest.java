/*
 * Runs JJCode's verification end to end against a local VerifyServer: the test posts the mini
 * program's report itself, passes WeChat's response to handleWXResp, and imitates the return from
 * WeChat through the activity lifecycle. The callback stores its outcome as one string, prefixed
 * whenever it ran off the main thread, so every equality check also proves main-thread delivery.
 * setUp resets the shared host and verification state, since both outlive a test.
 */
package cn.net.solvono.jijiancodesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import cn.net.solvono.jijiancodesdk.b.VerifyConfig;
import cn.net.solvono.jijiancodesdk.b.VerifyStateManager;
import cn.net.solvono.jijiancodesdk.net.MainThreadHandler;
import verifyserver.VerifyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** From JJCode's public calls to the host's callback, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VerifyTest {

    /**
     * The mobile that is both verified and reported; reporting any other number yields the
     * mismatch failure.
     */
    private static final String MOBILE = "13800138000";
    /**
     * Tag of the SDK's monitor fragment: present while a verification runs, gone once it ends.
     */
    private static final String TAG = "com.jijiancode.monitorfragment";

    private final Application app = RuntimeEnvironment.getApplication();
    private VerifyServer server;
    private String result;

    private final VerifyCallback callback = new VerifyCallback() {
        @Override
        public void onSuccess(String mobile, String codeId) {
            result = onMain() + "success " + mobile + " " + codeId;
        }

        @Override
        public void onFailure(int code, String msg) {
            result = onMain() + code + " " + msg;
        }

        private String onMain() {
            // A wrong thread shows up as this prefix in result and so fails the string
            // comparisons.
            return Looper.myLooper() == Looper.getMainLooper() ? "" : "off the main thread: ";
        }
    };

    @Before
    public void setUp() throws Exception {
        // Every installed app is signed; Robolectric's package carries no certificate of its own.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.signatures = new Signature[]{new Signature("30820122300d06092a864886f70d01010105")};
        shadowOf(app.getPackageManager()).installPackage(info);
        server = new VerifyServer(0);
        JJCode.init(app);
        // Set after JJCode.init, so it replaces any host init configured and points requests at
        // this server's port.
        VerifyConfig.ConfigHolder.instance.host = "http://127.0.0.1:" + server.port();
        // Drops a verification that a previous test may have left in the shared state manager.
        VerifyStateManager.getInstance().info = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void fragmentActivityVerificationSucceeds() throws Exception {
        // setup() takes the activity to resumed and visible, so the SDK can show a dialog and add
        // its fragment.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        JJCode.verify(activity, MOBILE, callback);
        String codeId = awaitCodeId();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(TAG));

        // Reported before the return from WeChat, so the server already has the answer when the
        // SDK asks after the resume.
        report(codeId, "mobile=" + MOBILE);
        assertTrue(JJCode.handleWXResp("{\"state\":200}"));
        comeBackFromWeChat(controller);

        assertEquals("success " + MOBILE + " " + codeId, result);
        // Success also dismisses the dialog and removes the monitor fragment from the activity.
        assertFalse(dialog.isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(TAG));
    }

    @Test
    public void plainActivityVerificationSucceeds() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        JJCode.verify(controller.get(), MOBILE, callback);
        String codeId = awaitCodeId();
        // A plain Activity gets the framework fragment, looked up through getFragmentManager
        // rather than the support manager.
        assertNotNull(controller.get().getFragmentManager().findFragmentByTag(TAG));

        report(codeId, "mobile=" + MOBILE);
        JJCode.handleWXResp("{\"state\":200}");
        comeBackFromWeChat(controller);

        assertEquals("success " + MOBILE + " " + codeId, result);
        assertNull(controller.get().getFragmentManager().findFragmentByTag(TAG));
    }

    /** Without an Activity the Application's lifecycle is watched; a server still waiting keeps the verification going. */
    @Test
    public void applicationContextVerificationWaitsForTheServerThenSucceeds() throws Exception {
        // The activity only supplies lifecycle events; verify itself receives the Application.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        JJCode.verify(app, MOBILE, callback);
        String codeId = awaitCodeId();
        assertNull(ShadowDialog.getLatestDialog());

        JJCode.handleWXResp("{\"state\":200}");
        // Newly completed executor tasks mark that the status request sent after this resume has
        // finished; idle() then runs what it posted back.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) MainThreadHandler.executor;
        long done = requests.getCompletedTaskCount();
        controller.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Await.until(() -> requests.getCompletedTaskCount() > done);
        shadowOf(Looper.getMainLooper()).idle();
        // The server has no report yet, so nothing is called back and the same codeId stays in
        // place for a later check.
        assertNull(result);
        assertEquals(codeId, VerifyStateManager.getInstance().info.codeId);

        report(codeId, "mobile=" + MOBILE);
        // Once the report is in, a further resume triggers another check, which now finds the
        // user's answer.
        controller.pause().resume();
        Await.until(() -> result != null);
        assertEquals("success " + MOBILE + " " + codeId, result);
    }

    @Test
    public void cancelInTheMiniProgramFailsWithoutAskingTheServer() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        JJCode.verify(controller.get(), MOBILE, callback);
        awaitCodeId();
        // With the server down any request would end in a -101 failure, so the 201 must come from
        // the WeChat response alone.
        server.stop();
        JJCode.handleWXResp("{\"state\":201}");
        comeBackFromWeChat(controller);
        assertEquals("201 " + app.getString(R.string.jjcode_verify_user_cancel), result);
    }

    /** The server's states 5, 2 and 3 reach the host as 203, 201 and 202. */
    @Test
    public void serverStatesMapToFailures() throws Exception {
        String[][] cases = {
                {"mobile=13900139000", "203 " + app.getString(R.string.jjcode_verify_mobile_inconsistent)},
                {"refuse=cancel", "201 " + app.getString(R.string.jjcode_verify_user_cancel)},
                {"refuse=reject", "202 " + app.getString(R.string.jjcode_verify_user_reject)},
        };
        for (String[] c : cases) {
            result = null;
            // Each case gets a fresh activity for lifecycle events, while verify again receives
            // the Application.
            ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
            JJCode.verify(app, MOBILE, callback);
            report(awaitCodeId(), c[0]);
            JJCode.handleWXResp("{\"state\":200}");
            comeBackFromWeChat(controller);
            assertEquals(c[1], result);
            // Each failure clears the state, so the next case starts from nothing.
            assertNull(VerifyStateManager.getInstance().info);
        }
    }

    @Test
    public void failedRequestsReachOnFailureAndEndTheVerification() throws Exception {
        // The server does not know the id it is asked about.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        JJCode.verify(controller.get(), MOBILE, callback);
        awaitCodeId();
        // A second, fresh server never issued this id, so the status request sent to it is
        // answered with 404.
        VerifyServer other = new VerifyServer(0);
        VerifyConfig.ConfigHolder.instance.host = "http://127.0.0.1:" + other.port();
        JJCode.handleWXResp("{\"state\":200}");
        comeBackFromWeChat(controller);
        // Stopped only after the result, because the status request has to reach it.
        other.stop();
        assertEquals("404 unknown id", result);
        assertNull(VerifyStateManager.getInstance().info);

        // No server listens: the client's own code.
        result = null;
        // With both servers stopped the very first request fails, so verify itself ends in the
        // client-side -101 and no dialog is left showing.
        server.stop();
        JJCode.verify(controller.get(), MOBILE, callback);
        Await.until(() -> result != null);
        assertTrue(result, result.startsWith("-101 "));
        assertNull(VerifyStateManager.getInstance().info);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void verifyChecksItsArguments() {
        // A null context throws at once; an empty mobile or a null callback returns quietly and
        // starts nothing.
        assertThrows(IllegalStateException.class, () -> JJCode.verify(null, MOBILE, callback));
        JJCode.verify(app, "", callback);
        JJCode.verify(app, MOBILE, null);
        assertNull(VerifyStateManager.getInstance().info);
    }

    @Test
    public void handleWXRespNeedsAState() {
        // Only a JSON object carrying state counts: empty text, JSON without state and query-style
        // text all give false.
        assertFalse(JJCode.handleWXResp(""));
        assertFalse(JJCode.handleWXResp("{\"errCode\":0}"));
        assertFalse(JJCode.handleWXResp("state=200"));
        assertTrue(JJCode.handleWXResp("{\"state\":200}"));
    }

    private String awaitCodeId() {
        // info alone is not enough; the wait lasts until the server's id has been stored in it.
        Await.until(() -> VerifyStateManager.getInstance().info != null && VerifyStateManager.getInstance().info.codeId != null);
        return VerifyStateManager.getInstance().info.codeId;
    }

    /** The user leaves for WeChat and comes back; the check runs 300 ms after the resume. */
    private void comeBackFromWeChat(ActivityController<?> controller) {
        controller.pause().stop().restart().resume();
        // idleFor moves the paused clock past the delay; the status request then runs on the
        // executor, so Await keeps idling until its answer is posted back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Await.until(() -> result != null);
    }

    /** What the mini program tells the server once the user has acted in WeChat. */
    private void report(String codeId, String what) throws Exception {
        URL url = new URL(VerifyConfig.ConfigHolder.instance.host + "/api/c/third/report?id=" + codeId + "&" + what);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
