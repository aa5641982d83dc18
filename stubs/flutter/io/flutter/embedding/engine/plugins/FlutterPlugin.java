// Stand-in for Flutter's plugin interface (the engine is not served), with the binding the engine
// hands in and the lookup of Flutter assets in the app's assets.
package io.flutter.embedding.engine.plugins;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;

public interface FlutterPlugin {

    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    /**
     * This binding carries only the context, messenger and assets; Flutter's also gives the
     * engine, texture registry and platform view registry.
     */
    class FlutterPluginBinding {
        private final Context applicationContext;
        private final BinaryMessenger binaryMessenger;
        private final FlutterAssets flutterAssets;

        public FlutterPluginBinding(Context applicationContext, BinaryMessenger binaryMessenger,
                                    FlutterAssets flutterAssets) {
            this.applicationContext = applicationContext;
            this.binaryMessenger = binaryMessenger;
            this.flutterAssets = flutterAssets;
        }

        public Context getApplicationContext() {
            return applicationContext;
        }

        public BinaryMessenger getBinaryMessenger() {
            return binaryMessenger;
        }

        public FlutterAssets getFlutterAssets() {
            return flutterAssets;
        }
    }

    /** Flutter packs an app's assets under flutter_assets/, and a package's under its packages/ folder. */
    class FlutterAssets {
        public String getAssetFilePathBySubpath(String assetSubpath) {
            return "flutter_assets/" + assetSubpath;
        }

        public String getAssetFilePathBySubpath(String assetSubpath, String packageName) {
            return getAssetFilePathBySubpath("packages/" + packageName + "/" + assetSubpath);
        }
    }
}
