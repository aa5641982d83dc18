/*
 * Public entry point of the SDK. init saves the application and the two ids, either passed in or
 * read from manifest meta-data. verify records a new verification in the shared
 * VerifyStateManager, attaches a monitor that notices when the user comes back to the app,
 * optionally shows a loading dialog, and asks the server for a code id. handleWXResp stores the
 * state that the WeChat mini program hands back. verify depends on a successful init first,
 * because its lifecycle path and its request use the application and ids that init saves. The
 * result reaches the caller later through VerifyCallback.
 */
package cn.net.solvono.jijiancodesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import cn.net.solvono.jijiancodesdk.a.SdkInitializer;
import cn.net.solvono.jijiancodesdk.b.ActivityFragmentMonitor;
import cn.net.solvono.jijiancodesdk.b.ActivityLifecycleMonitor;
import cn.net.solvono.jijiancodesdk.b.AndroidXFragmentMonitor;
import cn.net.solvono.jijiancodesdk.b.MonitorDelegate;
import cn.net.solvono.jijiancodesdk.b.SupportFragmentMonitor;
import cn.net.solvono.jijiancodesdk.b.VerifyStateManager;
import cn.net.solvono.jijiancodesdk.net.ManifestReader;
import cn.net.solvono.jijiancodesdk.dialog.TipDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class JJCode {

    /**
     * 处理微信启动小程序后的信息返回
     * @param extraData 小程序返回的附加数据
     * @return 是否包含验证状态
     */
    public static boolean handleWXResp(String extraData){
        Log.e("JJCode","extraData:"+extraData);
        // Null or empty data returns false and leaves the stored state unchanged.
        if(TextUtils.isEmpty(extraData)){
            Log.e("JJCode", "Parse verify state from extra data error: extra data is empty");
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(extraData);
            // getInt throws JSONException when the value can't be read as an int, which leads to
            // the false return below; for '{"state":3}' the stored state becomes 3.
            if (jsonObject.has("state")) {
                int state = jsonObject.getInt("state");
                final VerifyStateManager stateManager = VerifyStateManager.getInstance();
                // The state is stored only while a verification is recorded, yet the method still
                // returns true whenever the key is present.
                if (stateManager.info != null) {
                    VerifyStateManager.getInstance().checkInitialized();
                    stateManager.info.state = state;
                } else {
                    Log.e("JJCode", "Parse verify state from extra data error: no state");
                }
                return true;
            }
            Log.e("JJCode", "Parse verify state from extra data error: no state");
        } catch (JSONException e) {
            Log.e("JJCode", "Parse verify state from extra data error.");
        }
        return false;
    }


    /**
     * SDK初始化
     * @param appId  SDK的AppId
     * @param wxAppId   微信AppID
     */
    public static void init(Application context, String appId, String wxAppId){
        SdkInitializer.init(context, appId, wxAppId);
    }

    /**
     * 从清单文件作初始化，AndroidManifest.xml
     * <meta-data
     *             android:name="com.jijiancode.WX_APP_ID"
     *             android:value="@string/wx_app_id" />
     *         <meta-data
     *             android:name="com.jijiancode.APP_ID"
     *             android:value="@string/jjcode_app_id" />
     */
    public static void init(Application context){
        if(context == null) {
            Log.e("JJCode", "Context must be not null, JJCode init error.");
            return;
        }
        // The two keys match the meta-data names in the comment above; both ids are checked for
        // emptiness later in SdkInitializer.init.
        String appId = ManifestReader.readMetaData(context, "com.jijiancode.APP_ID");
        String wxAppId = ManifestReader.readMetaData(context, "com.jijiancode.WX_APP_ID");
        init(context, appId, wxAppId);
    }

    /**
     * 验证手机号的入口方法，使用回调方法返回结果，使用默认的对话框
     * @param mobile     手机号
     * @param callback   回调
     */
    public static void verify(Context context, String mobile, VerifyCallback callback){
        verify(context, mobile, callback, true);
    }

    /**
     * 验证手机号的入口方法，使用回调方法返回结果
     * @param mobile     手机号
     * @param callback   回调
     * @param showLoadingDialog   是否显示对话框
     */
    public static void verify(Context context, String mobile, VerifyCallback callback, boolean showLoadingDialog){
        // A null context is the only argument that throws; an empty mobile or a null callback only
        // logs and returns, so the callback is never called in those cases.
        if(context == null) throw new IllegalStateException("Context must be not null!");

        final SdkInitializer sdk = SdkInitializer.SingletonHolder.instance;

        if(TextUtils.isEmpty(mobile)){
            Log.e("JJCode", context.getString(R.string.jjcode_mobile_is_empty));
            return;
        }
        if(callback == null) {
            Log.e("JJCode", context.getString(R.string.jjcode_callback_is_null));
            return;
        }

        final VerifyStateManager stateManager = VerifyStateManager.getInstance();
        // Each call replaces the recorded verification with a fresh one that starts at State.INIT.
        // This has to happen before fetchCodeId, whose response handler writes the code id into
        // it.
        stateManager.info = new VerifyStateManager.VerifyInfo();

        //记录此次验证信息
        VerifyStateManager.getInstance().checkInitialized();
        stateManager.info.mobile = mobile;
        stateManager.checkInitialized();
        stateManager.info.callback = callback;

        MonitorDelegate fragmentDelegate = null;
        ActivityLifecycleMonitor lifecycleCallback = null;

        // A FragmentActivity gets a SupportFragmentMonitor only when the AndroidX class can be
        // loaded; a failed probe throws ClassNotFoundException, which is caught, so a missing
        // library just leaves the delegate null.
        try{
            Class.forName("androidx.fragment.app.FragmentActivity");
            if(context instanceof FragmentActivity){
                fragmentDelegate = new SupportFragmentMonitor();
            }
        }catch (ClassNotFoundException cnf){}

        if(fragmentDelegate == null) {
            try{
                Class.forName("androidx.fragment.app.FragmentActivity");
                if(context instanceof FragmentActivity){
                    fragmentDelegate = new AndroidXFragmentMonitor();
                }
            }catch (ClassNotFoundException cnf){}
        }

        // A plain Activity falls back to the framework fragment monitor.
        if(fragmentDelegate == null && context instanceof Activity) {
            fragmentDelegate = new ActivityFragmentMonitor();
        }

        // With no Activity to host a monitor fragment, an ActivityLifecycleMonitor is registered
        // on the application that init saved. finishVerify later detaches or unregisters whichever
        // monitor is stored in the info here.
        if(fragmentDelegate != null) {
            fragmentDelegate.attach(context);

            VerifyStateManager.getInstance().checkInitialized();
            stateManager.info.fragmentDelegate = fragmentDelegate;
        } else {
            //使用生命周期方法
            lifecycleCallback = new ActivityLifecycleMonitor();
            sdk.application.registerActivityLifecycleCallbacks(lifecycleCallback);
            stateManager.info.lifecycleCallback = lifecycleCallback;
        }

        // The dialog is kept on SdkInitializer so that finishVerify can dismiss it; it is created
        // only for an Activity context.
        if(showLoadingDialog && context instanceof Activity) {
            sdk.loadingDialog = new TipDialog(context);
            sdk.loadingDialog.show();
        }

        // The response arrives asynchronously in SdkInitializer.handleCodeIdResponse, which either
        // launches WeChat or reports a failure.
        sdk.fetchCodeId(context, mobile);
    }

}
