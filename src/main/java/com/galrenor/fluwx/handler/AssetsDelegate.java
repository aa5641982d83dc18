/*
 * Plugin delegate that gives shared plugin logic a way to open Flutter assets from this context.
 * assetLoader turns an asset URI into a file descriptor through FlutterAssets lookup keys and the
 * context's AssetManager. The method-call, coroutine-context and detach handling all forward to
 * PluginDelegate's default implementations with this delegate. They rely on the job, the context
 * and an event sink that stays null until setEventSink is called.
 */
package com.galrenor.fluwx.handler;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public final class AssetsDelegate implements PluginDelegate {

    private final FlutterPlugin.FlutterAssets flutterAssets;
    private final Context context;

    private EventSink eventSink;

    @Override
    public Function1<String, AssetFileDescriptor> getAssetLoader() {
        return assetLoader;
    }

    @Override
    public Job getJob() {
        return job;
    }

    @Override
    public void setEventSink(EventSink eventSink) {
        this.eventSink = eventSink;
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Takes the URI path as the asset subpath and, if given, the package query parameter as the
     * owning package. For example, "images/a.png?package=foo" looks up images/a.png in package
     * foo. A missing path becomes an empty subpath, so the lookup fails inside openFd instead of
     * throwing a null error here.
     */
    private final Function1<String, AssetFileDescriptor> assetLoader = new Function1<String, AssetFileDescriptor>() {

        @Override
        public AssetFileDescriptor invoke(final String it) {
            try {
                Uri imageUri = Uri.parse(it);
                String pluginPkg = imageUri.getQueryParameter("package");
                String path = imageUri.getPath();
                String subPath;
                // A blank package counts as absent, so the asset is resolved in the app's own
                // bundle.
                if (pluginPkg == null || StringsKt.isBlank(pluginPkg)) {
                    subPath = flutterAssets.getAssetFilePathBySubpath(path != null ? path : "");
                } else {
                    subPath = flutterAssets.getAssetFilePathBySubpath(path != null ? path : "", pluginPkg);
                }

                return getContext().getAssets().openFd(subPath);
            } catch (Throwable thrown) {
                // openFd throws a checked IOException that Function1.invoke cannot declare
                throw rethrow(thrown);
            }
        }
    };

    /**
     * Created with no parent job, so its lifetime is tied to this delegate alone.
     */
    private final Job job = JobKt.Job(null);

    @Override
    public CoroutineContext getCoroutineContext() {
        return PluginDelegate.DefaultImpls.getCoroutineContext(this);
    }

    @Override
    public void onMethodCall(final MethodCall call, final MethodChannel.Result result) {
        PluginDelegate.DefaultImpls.onMethodCall(this, call, result);
    }

    @Override
    public EventSink getEventSink() {
        return this.eventSink;
    }

    @Override
    public void detach() {
        PluginDelegate.DefaultImpls.detach(this);
    }


    public AssetsDelegate(final FlutterPlugin.FlutterAssets flutterAssets, final Context context) {
        this.flutterAssets = flutterAssets;
        this.context = context;
    }

    /**
     * Type erasure makes the cast unchecked, so the original exception escapes as-is without being
     * wrapped. The RuntimeException return type only lets callers write throw rethrow(...) so the
     * compiler treats that path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
