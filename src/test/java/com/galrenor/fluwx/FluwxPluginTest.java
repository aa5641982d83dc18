/*
 * Plays the Dart side of the fluwx channel against a started MainActivity: each call goes through
 * the engine's messenger to the registered handler, and the test waits until the reply reaches the
 * main looper. It covers app and package assets, a missing asset, an unknown method, and the
 * delegate's job being cancelled when the activity is destroyed.
 */
package com.galrenor.fluwx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrenor.fluwx.handler.AssetsDelegate;

import java.nio.charset.StandardCharsets;

import cn.net.solvono.jijiancodesdk.Await;
import cn.net.solvono.jjcode.client.MainActivity;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FluwxPluginTest {

    private ActivityController<MainActivity> controller;
    private BinaryMessenger messenger;

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        messenger = controller.get().getFlutterEngine().getDartExecutor();
    }

    /** What the Dart side gets back for a call. */
    private String call(String method, Object arguments) {
        // A one-element array lets the anonymous Result store the reply that this method polls
        // for.
        final String[] answer = new String[1];
        messenger.send(FluwxPlugin.CHANNEL, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = new String((byte[]) result, StandardCharsets.UTF_8);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer[0] = "error " + errorCode;
            }

            @Override
            public void notImplemented() {
                answer[0] = "not implemented";
            }
        });
        // The load and its reply run in coroutines, so the looper must be idled until the answer
        // lands.
        Await.until(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void loadsAppAndPackageAssetsUntilDetached() {
        assertEquals("app asset\n", call("loadAsset", "assets/hello.txt"));
        assertEquals("package asset\n", call("loadAsset", "assets/hello.txt?package=fluwx_demo"));

        // The messenger's public handler map exposes the delegate the plugin registered.
        AssetsDelegate delegate = (AssetsDelegate) messenger.handlers.get(FluwxPlugin.CHANNEL);
        assertFalse(delegate.getJob().isCancelled());
        // Destroying the activity destroys its engine, which detaches the plugin and so cancels
        // the job.
        controller.pause().stop().destroy();
        assertTrue(delegate.getJob().isCancelled());
    }

    @Test
    public void missingAssetAndUnknownMethodAnswerSo() {
        assertEquals("error ASSET_NOT_FOUND", call("loadAsset", "assets/missing.txt"));
        assertEquals("not implemented", call("shareText", "hello"));
    }
}
