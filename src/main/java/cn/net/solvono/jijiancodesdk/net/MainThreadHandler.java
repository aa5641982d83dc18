/*
 * Holds two static resources shared across the SDK: a cached thread pool that background requests
 * run on, and a single main-Looper Handler for posting results back, created on first use under
 * the lock.
 */
package cn.net.solvono.jijiancodesdk.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background executor that requests run on, and the main-thread handler that their results
 * and the callbacks are posted to.
 */
public class MainThreadHandler {

    public static final Object lock = new Object();

    public static ExecutorService executor = Executors.newCachedThreadPool();

    private static Handler handler;

    public static Handler getHandler() {
        synchronized (lock) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            return handler;
        }
    }

    /**
     * Runs the runnable now when called on the main thread, else posts it there.
     */
    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable has finished before this method returns; from any other
        // thread it runs later, in the main looper's order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getHandler().post(runnable);
        }
    }
}
