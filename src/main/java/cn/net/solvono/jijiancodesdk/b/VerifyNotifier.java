/*
 * Delivers the outcome of a verification to the caller and releases what the verification holds.
 * resumeVerify runs once a monitor sees the user return. A state still at INIT or PASSED is
 * confirmed by asking the server with the stored code id, and any other state is reported at once.
 * notifyResult and notifyFailure post the callback to the main thread and call finishVerify.
 * finishVerify dismisses the loading dialog, removes the monitor and clears the shared VerifyInfo.
 */
package cn.net.solvono.jijiancodesdk.b;

import android.util.Log;

import cn.net.solvono.jijiancodesdk.VerifyCallback;
import cn.net.solvono.jijiancodesdk.a.SdkInitializer;
import cn.net.solvono.jijiancodesdk.model.Response;
import cn.net.solvono.jijiancodesdk.net.ApiClient;
import cn.net.solvono.jijiancodesdk.net.MainThreadHandler;
import cn.net.solvono.jijiancodesdk.utils.State;

import java.util.HashMap;

/**
 * <p>类描述：SDK验证通知者</p>
 */
public class VerifyNotifier {

    public static final class NotifierHolder {
        public static final VerifyNotifier instance = new VerifyNotifier();
    }


    /**
     * 通知交易方验证失败
     *
     * @param code 错误码
     * @param msg 错误描述
     */
    public void notifyFailure(int code, String msg) {
        //取出记录的信息
        final VerifyStateManager stateManager = VerifyStateManager.getInstance();
        VerifyStateManager.VerifyInfo verifyInfo = stateManager.cloneInfo();
        final VerifyCallback callback = verifyInfo.callback;
        // Without a recorded callback nothing is delivered and finishVerify is not called here.
        if (callback != null) {
            MainThreadHandler.runOnMainThread(() ->
                    callback.onFailure(code, msg)
            );
            this.finishVerify();
        }
    }


    /**
     * 结束验证：关闭对话框，移除监听，并清除验证信息
     */
    public final void finishVerify() {
        final VerifyStateManager stateManager = VerifyStateManager.getInstance();
        // Works on a copy, so the delegate and the lifecycle monitor are still at hand after the
        // shared info is cleared below; with no verification recorded it does nothing.
        VerifyStateManager.VerifyInfo verifyInfo = stateManager.cloneInfo();
        if (verifyInfo == null) return;
        final SdkInitializer sdk = SdkInitializer.SingletonHolder.instance;
        if(sdk.loadingDialog != null && sdk.loadingDialog.isShowing()) {
            sdk.loadingDialog.dismiss();
        }
        MonitorDelegate fragmentDelegate = verifyInfo.fragmentDelegate;
        if (fragmentDelegate != null) {
            // detach removes the tagged monitor fragment, so no further resume checks come from
            // it.
            fragmentDelegate.detach();
        }
        ActivityLifecycleMonitor lifecycleCallback = verifyInfo.lifecycleCallback;
        if (lifecycleCallback != null) {
            sdk.application.unregisterActivityLifecycleCallbacks(lifecycleCallback);
        }

        //清除验证信息
        VerifyStateManager.VerifyInfo currentInfo = VerifyStateManager.getInstance().info;
        if (currentInfo != null) {
            currentInfo.callback = null;
            currentInfo.lifecycleCallback = null;
            currentInfo.fragmentDelegate = null;
            // Once info is null, resumeVerify logs an error and returns, and the next verify call
            // starts from a fresh record.
            stateManager.info = null;
        }
    }

    /**
     * 返回Activity后检查验证结果
     */
    public void resumeVerify() {
        Log.e("JJCode","verifyNotify start....");
        final VerifyStateManager stateManager = VerifyStateManager.getInstance();
        VerifyStateManager.VerifyInfo verifyInfo = stateManager.cloneInfo();
        if (verifyInfo == null) {
            Log.e("JJCode","verifyNotify error: verifyInfo is NULL.");
            return;
        }

        // INIT, the value a new record starts with, and PASSED are confirmed with the server. Any
        // other state written by handleWXResp ends the verification without a server request.
        if(verifyInfo.state == State.INIT.getCode() || verifyInfo.state == State.PASSED.getCode()){
            this.checkVerifyId();
        } else {
            this.notifyResult(verifyInfo);
        }
    }

    /**
     * 开始检测验证结果
     * 使用获取到的codeId请求验证状态，完成后回调给交易方
     */
    public final void checkVerifyId() {
        HashMap<String, String> params = new HashMap<>();
        final VerifyStateManager stateManager = VerifyStateManager.getInstance();
        // Sends the code id that handleCodeIdResponse saved; the response data is read as an
        // Integer state code.
        params.put("id", stateManager.cloneInfo().codeId);
        params.put("app_id", VerifyConfig.ConfigHolder.instance.appId);
        ApiClient.postAsync(VerifyConfig.ConfigHolder.instance.host + "/api/c/third/check_id",
                                    params, response -> handleVerifyResponse(response),Integer.class);
    }


    private void handleVerifyResponse(Response<Integer> response){
        if (response != null) {
            if(response.getCode() == 200) {
                int state = response.getData();
                // Server state 1 returns without notifying or finishing, which leaves the
                // verification open for a later resumeVerify. Other values map to State codes: -1
                // expired, 2 cancel, 3 reject, 4 passed, 5 inconsistent, anything else INIT. For
                // example, data 4 stores PASSED and leads to onSuccess(mobile, codeId), while data
                // 7 stores INIT and leads to onFailure.
                if(state == 1) return;
                if(state == -1) {
                    state = State.EXPIRED.getCode();
                } else if(state == 2) {
                    state = State.CANCEL.getCode();
                } else if(state == 3) {
                    state = State.REJECT.getCode();
                } else if(state == 4) {
                    state = State.PASSED.getCode();
                } else if(state == 5) {
                    state = State.INCONSISTENT.getCode();
                } else {
                    state = State.INIT.getCode();
                }
                final VerifyStateManager stateManager = VerifyStateManager.getInstance();
                stateManager.checkInitialized();
                stateManager.info.state = state;
                // A fresh copy is passed along, so its callback survives finishVerify clearing the
                // shared info.
                this.notifyResult(VerifyStateManager.getInstance().cloneInfo());
            } else {
                NotifierHolder.instance.notifyFailure(response.getCode(), response.getMsg());
            }
        } else {
            // A null response becomes code -1002 with a fixed message.
            NotifierHolder.instance.notifyFailure(-1002, "请求验证状态失败");
        }
    }


    /**
     * Only PASSED produces onSuccess; every other state, INIT included, goes to onFailure with the
     * state as the error code and State.getStateMessage as the text. The posted callback may run
     * after finishVerify has cleared the shared info, which is why it reads the copy passed in.
     */
    public final void notifyResult(VerifyStateManager.VerifyInfo verifyInfo) {
        Runnable runnableItem;
        if (verifyInfo.state == State.PASSED.getCode()){
            Log.e("JJCode","verifyNotify success.");
            //调用成功
            runnableItem = () -> verifyInfo.callback.onSuccess(verifyInfo.mobile,verifyInfo.codeId);
        } else {
            Log.e("JJCode","verifyNotify error: state:"+verifyInfo.state);
            //调用失败
            runnableItem = () -> verifyInfo.callback.onFailure(verifyInfo.state, State.getStateMessage(verifyInfo.state));
        }
        MainThreadHandler.runOnMainThread(runnableItem);

        this.finishVerify();
    }

}
