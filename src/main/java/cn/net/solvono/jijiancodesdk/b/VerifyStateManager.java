/*
 * Process-wide holder of the one verification in progress. verify creates a VerifyInfo here.
 * handleWXResp and the network handlers write the code id and state into it, and VerifyNotifier
 * reads copies of it and sets it back to null when the verification ends. checkInitialized guards
 * writes by throwing when no verification is recorded.
 */
package cn.net.solvono.jijiancodesdk.b;

import android.util.Log;

import cn.net.solvono.jijiancodesdk.VerifyCallback;
import cn.net.solvono.jijiancodesdk.utils.State;

public class VerifyStateManager {

    /**
     * Logs the current process id on each call. The holder is a static field, so each process has
     * its own instance and sees only the verification recorded in that process.
     */
    public static VerifyStateManager getInstance() {
        Log.e("JJCode","current process PID:"+android.os.Process.myPid());
        return VerifyStateManager.ManagerHolder.instance;
    }

    public static final class ManagerHolder {
        public static final VerifyStateManager instance = new VerifyStateManager();
    }

    public VerifyInfo info;

    /**
     * 验证中的数据信息
     */
    public static class VerifyInfo implements Cloneable {
        /**
         * 要验证的手机号
         */
        public String mobile;
        /**
         * verify的回调方法
         */
        public VerifyCallback callback;
        /**
         * 请求获取验证码ID时返回的验证Id
         */
        public String codeId;
        /**
         * verify的代理对象，用来监听Activity的状态
         */
        public MonitorDelegate fragmentDelegate;
        /**
         * Activity生命周期对象
         */
        public ActivityLifecycleMonitor lifecycleCallback;
        /**
         * 验证通知类型
         */
        public String notifyType;

        /**
         * New records start at INIT; handleWXResp and handleVerifyResponse overwrite it.
         */
        public int state = State.INIT.getCode();

        @Override
        public VerifyInfo clone() {
            VerifyInfo verifyInfo = null;
            try {
                // super.clone() already copies every field, state included, as a shallow copy: the
                // copy shares the callback and monitor objects, but assigning a field in one
                // record doesn't change the other.
                verifyInfo = (VerifyInfo) super.clone();
                verifyInfo.mobile = this.mobile;
                verifyInfo.callback = this.callback;
                verifyInfo.notifyType = this.notifyType;
                verifyInfo.fragmentDelegate = this.fragmentDelegate;
                verifyInfo.lifecycleCallback = this.lifecycleCallback;
                verifyInfo.codeId = this.codeId;
            } catch (CloneNotSupportedException e) {
                // VerifyInfo implements Cloneable, so Object.clone doesn't throw here.
                e.printStackTrace();
            }
            return verifyInfo;
        }

        @Override
        public String toString() {
            return "VerifyInfo{" +
                    "verifyMobile='" + mobile + '\'' +
                    ", callback=" + callback +
                    ", verifyNotifyType='" + notifyType + '\'' +
                    ", fragmentManager=" + fragmentDelegate +
                    ", activityLifecycle=" + lifecycleCallback +
                    ", verifyCodeId='" + codeId + '\'' +
                    ", verifyState=" + state +
                    '}';
        }

    }

    public final void checkInitialized() {
        if (this.info == null) {
            // Called before writes to info, so that a write with no recorded verification fails
            // with this message.
            throw new IllegalStateException("VerifyInfo hasn't been initialized yet, Please invoke reset method firstly.");
        }
    }

    public VerifyInfo cloneInfo() {
        // Returns null when nothing is recorded; finishVerify and resumeVerify check for that
        // case.
        if (info != null) return info.clone();

        return null;
    }

}
