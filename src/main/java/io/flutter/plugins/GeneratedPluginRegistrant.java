/*
 * Attaches each plugin to the engine inside its own try, so a plugin that throws while attaching
 * is only logged under this tag and engine start-up goes on.
 */
package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's Flutter plugins, registered on its engine at start.
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new com.galrenor.fluwx.FluwxPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin fluwx, com.galrenor.fluwx.FluwxPlugin", e);
        }
    }
}
