/*
 * Checks the three outcomes of JJCode.init by reading back the process-wide singletons it writes:
 * the initializer's application and VerifyConfig's two ids.
 */
package cn.net.solvono.jijiancodesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import java.util.List;

import cn.net.solvono.jijiancodesdk.a.SdkInitializer;
import cn.net.solvono.jijiancodesdk.b.VerifyConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JJCodeInitTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final VerifyConfig config = VerifyConfig.ConfigHolder.instance;
    private final SdkInitializer sdk = SdkInitializer.SingletonHolder.instance;

    @Before
    public void forgetEarlierInit() {
        // Cleared before each test because the holders outlive it, and the null checks below would
        // otherwise see an earlier test's values.
        sdk.application = null;
        config.appId = null;
        config.wxAppId = null;
    }

    @Test
    public void initStoresTheApplicationAndBothIds() {
        JJCode.init(app, "app-1", "wx-1");
        assertSame(app, sdk.application);
        assertEquals("app-1", config.appId);
        assertEquals("wx-1", config.wxAppId);
    }

    @Test
    public void initWithAnEmptyIdLogsAndStoresNothing() {
        // A missing id, empty here and null below, makes init log a message under the JJCode tag
        // and store none of the three values.
        JJCode.init(app, "", "wx-1");
        assertEquals(app.getString(R.string.jjcode_app_id_manifest_not_found), lastLog());
        JJCode.init(app, "app-1", null);
        assertEquals(app.getString(R.string.jjcode_wx_app_id_manifest_not_found), lastLog());
        assertNull(sdk.application);
        assertNull(config.appId);
        assertNull(config.wxAppId);
    }

    @Test
    public void initFromTheManifestReadsItsMetaData() {
        // Without ids, init reads them from the manifest meta-data; the test expects those entries
        // to equal these two string resources.
        JJCode.init(app);
        assertSame(app, sdk.application);
        assertEquals(app.getString(R.string.jjcode_app_id), config.appId);
        assertEquals(app.getString(R.string.wx_app_id), config.wxAppId);
    }

    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JJCode");
        // Only the latest entry is compared, so each check must follow its own init call directly.
        return logs.get(logs.size() - 1).msg;
    }
}
