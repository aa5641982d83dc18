/*
 * A method-channel handler that is also a coroutine scope, with DefaultImpls holding the bodies
 * that implementers call. The scope joins the main dispatcher with the delegate's Job, so all its
 * coroutines are that Job's children, and detach stops them all by cancelling it.
 */
package com.galrenor.fluwx.handler;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.InputStream;
import java.util.concurrent.CancellationException;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

/**
 * A handler of the plugin's method channel that works on its own coroutine scope: the main
 * dispatcher plus its job, so that cancelling the job ends its work.
 */
public interface PluginDelegate extends CoroutineScope, MethodChannel.MethodCallHandler {

    Function1<String, AssetFileDescriptor> getAssetLoader();

    Job getJob();

    Context getContext();

    EventSink getEventSink();

    void setEventSink(EventSink eventSink);

    void detach();

    /**
     * The defaults that a delegate hands its calls to.
     */
    final class DefaultImpls {

        /**
         * Rebuilt on each access, so getJob must return the same Job every time, or detach misses
         * coroutines launched under an earlier one.
         */
        public static CoroutineContext getCoroutineContext(PluginDelegate delegate) {
            return Dispatchers.getMain().plus(delegate.getJob());
        }

        /**
         * "loadAsset" names a Flutter asset by its URI ("?package=" for a package's asset). It is
         * opened through the asset loader and read off the main thread; the call is answered on
         * the main thread with its bytes, or with an error when it cannot be opened.
         */
        public static void onMethodCall(PluginDelegate delegate, MethodCall call, MethodChannel.Result result) {
            if (!"loadAsset".equals(call.method)) {
                result.notImplemented();
                return;
            }
            final String uri = (String) call.arguments;
            // Dispatchers.IO moves the read off the main thread while the delegate's Job stays the
            // parent; a load launched after that Job is cancelled never starts.
            BuildersKt.launch(delegate, Dispatchers.getIO(), CoroutineStart.DEFAULT, (scope, continuation) -> {
                // Result is only called later, from a main-dispatcher coroutine, because Flutter
                // expects channel replies on the platform thread.
                Runnable answer;
                // A null descriptor fails here with a NullPointerException, which the catch turns
                // into ASSET_NOT_FOUND like any other failure.
                try (AssetFileDescriptor afd = delegate.getAssetLoader().invoke(uri);
                     InputStream in = afd.createInputStream()) {
                    final byte[] bytes = in.readAllBytes();
                    answer = () -> result.success(bytes);
                } catch (Exception e) {
                    answer = () -> result.error("ASSET_NOT_FOUND", uri + ": " + e.getMessage(), null);
                }
                // answer is assigned in two branches and so is not effectively final; this copy
                // can be captured by the lambda below.
                final Runnable reply = answer;
                // EmptyCoroutineContext adds nothing, so the reply runs on the scope's main
                // dispatcher under the same Job.
                BuildersKt.launch(delegate, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (mainScope, mainContinuation) -> {
                    reply.run();
                    return Unit.INSTANCE;
                });
                return Unit.INSTANCE;
            });
        }

        public static void detach(PluginDelegate delegate) {
            delegate.getJob().cancel((CancellationException) null);
        }
    }
}
