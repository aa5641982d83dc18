/*
 * Detects the user's return to the app when verify has no Activity to host a monitor fragment.
 * Registered on the application, it records the first activity that pauses, sets stopped when that
 * activity stops and started when it starts again, and on its next resume posts
 * VerifyNotifier.resumeVerify after 300 ms. From Android Q on, the post-stop and post-resume
 * callbacks are used. Below Q, where those aren't delivered, the plain stop and resume callbacks
 * do the same work.
 */
package cn.net.solvono.jijiancodesdk.b;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.net.solvono.jijiancodesdk.net.MainThreadHandler;

public class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {

    public boolean started = false;
    public boolean stopped = false;

    public String activityName;

    public final void scheduleVerifyCheck(Activity activity) {
        // For example, activity A pauses as WeChat opens, then A stops, and when the user comes
        // back A starts and resumes; only then are all three conditions true. Every later resume
        // of A posts the check again until finishVerify unregisters this monitor.
        if(started && stopped && activity.getClass().getName().equals(this.activityName)) {
            MainThreadHandler.getHandler().postDelayed(() ->{
                VerifyNotifier.NotifierHolder.instance.resumeVerify();
            },300L);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only the first activity that pauses is recorded; stopped is still false at that point,
        // and later pauses keep the name already stored.
        if(!stopped && TextUtils.isEmpty(this.activityName))
            this.activityName = activity.getClass().getName();

    }

    @Override
    public void onActivityPostResumed(Activity activity) {
        this.scheduleVerifyCheck(activity);
    }

    @Override
    public void onActivityPostStopped(Activity activity) {
        if(!stopped){
            if(activity.getClass().getName().equals(this.activityName)){
                stopped = true;
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            this.scheduleVerifyCheck(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if(!started){
            if(activity.getClass().getName().equals(this.activityName)){
                started = true;
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            if(!stopped){
                if(activity.getClass().getName().equals(this.activityName)){
                    stopped = true;
                }
            }

    }

}
