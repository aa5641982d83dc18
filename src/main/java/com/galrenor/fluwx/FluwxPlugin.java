/*
 * Connects the engine to asset loading: attaching builds an AssetsDelegate from the engine's
 * assets and application context and makes it the handler of one named channel; detaching unhooks
 * it and tells the delegate to stop.
 */
package com.galrenor.fluwx;

import com.galrenor.fluwx.handler.AssetsDelegate;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

/**
 * The plugin the Flutter engine attaches: its method channel is handled by AssetsDelegate.
 */
public class FluwxPlugin implements FlutterPlugin {

    public static final String CHANNEL = "com.galrenor/fluwx";

    private MethodChannel channel;
    private AssetsDelegate assetsDelegate;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        assetsDelegate = new AssetsDelegate(binding.getFlutterAssets(), binding.getApplicationContext());
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(assetsDelegate);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Unhooking first means no new call reaches the delegate while it is being detached.
        channel.setMethodCallHandler(null);
        assetsDelegate.detach();
    }
}
