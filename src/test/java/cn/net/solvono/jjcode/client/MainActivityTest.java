/*
 * Starts MainActivity under Robolectric and expects its Flutter engine to hold a FluwxPlugin once
 * onCreate has run.
 */
package cn.net.solvono.jjcode.client;

import static org.junit.Assert.assertNotNull;

import com.galrenor.fluwx.FluwxPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start: README's start command runs this. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherActivityStartsAndRegistersThePlugins() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.getFlutterEngine().getPlugins().get(FluwxPlugin.class));
    }
}
