/*
 * Holds the process-wide SDK state and performs the first network step of a verification. init
 * checks that it runs in the main process and that both ids are non-empty, then saves the
 * application and the ids into VerifyConfig. fetchCodeId sends the phone number, app id, package
 * name and the SHA-1 of the signing certificate to the server. handleCodeIdResponse stores the
 * returned code id in the shared VerifyInfo and launches the WeChat mini program with it. A failed
 * request becomes a VerifyNotifier failure, which calls the caller's callback and ends the
 * verification.
 */
package cn.net.solvono.jijiancodesdk.a;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Log;

import cn.net.solvono.jijiancodesdk.R;
import cn.net.solvono.jijiancodesdk.b.VerifyConfig;
import cn.net.solvono.jijiancodesdk.b.VerifyNotifier;
import cn.net.solvono.jijiancodesdk.b.VerifyStateManager;
import cn.net.solvono.jijiancodesdk.model.CodeId;
import cn.net.solvono.jijiancodesdk.model.Response;
import cn.net.solvono.jijiancodesdk.net.ApiClient;
import cn.net.solvono.jijiancodesdk.dialog.TipDialog;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

public class SdkInitializer {

    /**
     * Set only when init passes all its checks and stays null otherwise. verify's lifecycle path
     * and finishVerify use it to register and unregister the lifecycle monitor.
     */
    public Application application;
    /**
     * Created by verify for Activity contexts and dismissed by VerifyNotifier.finishVerify.
     */
    public TipDialog loadingDialog;

    public static final class SingletonHolder {
        public static final SdkInitializer instance = new SdkInitializer();
    }


    public static void init(Application context, String appId, String wxAppId){
        if(context == null) {
            Log.e("JJCode", "Context must be not null, JJCode init error.");
            return;
        }

        //只在主进程处理
        int myPid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isMainProcess = false;
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pid == myPid && process.processName.equals(context.getPackageName())) {
                        isMainProcess = true;
                        break;
                    }
                }
            }
        }
        if (!isMainProcess) {
            return;
        }

        // The application and ids are saved only after both ids pass, so any early return leaves
        // the SDK unconfigured.
        if(TextUtils.isEmpty(appId)){
            Log.e("JJCode", context.getString(R.string.jjcode_app_id_manifest_not_found));
            return;
        }
        if(TextUtils.isEmpty(wxAppId)){
            Log.e("JJCode", context.getString(R.string.jjcode_wx_app_id_manifest_not_found));
            return;
        }

        SingletonHolder.instance.application = context;

        VerifyConfig config = VerifyConfig.ConfigHolder.instance;
        config.appId = appId;
        config.wxAppId = wxAppId;
    }

    /**
     * 使用mobile作为参数请求获取codeId
     */
    public final void fetchCodeId(final Context context, String mobile) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("app_id", VerifyConfig.ConfigHolder.instance.appId);
        params.put("os", "1");
        params.put("sdk_code", String.valueOf(1003003L));
        params.put("sdk_ver", "1.3.3");
        params.put("package_name", context.getPackageName());

        //应用签名证书的SHA1
        String packageName = context.getPackageName();
        // Only the first signature is hashed; an empty signature array leaves sha null.
        String certSha1 = null;
        Signature[] signatures;
        try {
            signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            signatures = null;
        }
        assert signatures != null;
        if (signatures.length > 0) {
            byte[] cert = signatures[0].toByteArray();
            try {
                byte[] digest = MessageDigest.getInstance("SHA1").digest(cert);
                StringBuilder builder = new StringBuilder();
                for (byte b : digest) {
                    // Masking with 0xff turns the signed byte into 0–255, OR-ing 0x100 forces
                    // three hex digits, and substring(1, 3) keeps the last two, giving zero-padded
                    // lowercase hex: byte 0x0A becomes 0x10a, "10a", "0a"; byte -1 becomes 0x1ff,
                    // "1ff", "ff".
                    builder.append(Integer.toHexString(b & 0xff | 0x100).substring(1, 3));
                }
                certSha1 = builder.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                // If SHA1 isn't available, the text "error!" is sent in place of a digest.
                certSha1 = "error!";
            }
        }

        params.put("sha", certSha1);
        // r carries the current time in milliseconds, so the parameters differ from request to
        // request.
        params.put("r", String.valueOf(System.currentTimeMillis()));
        // The handler receives the same context, which it needs to create the WeChat API and to
        // load error strings.
        ApiClient.postAsync(VerifyConfig.ConfigHolder.instance.host + "/api/c/third/get_id",
                params, response -> handleCodeIdResponse(context,response),CodeId.class);
    }


    /**
     * A 200 response leads to the mini program launch. Any other code reaches the caller as
     * onFailure with the server's code and message, and a null response becomes code -1000.
     */
    private void handleCodeIdResponse(final Context context, Response<CodeId> response){
        if (response != null) {
            if(response.getCode() == 200) {
                //保存verifyId
                CodeId codeId = response.getData();
                final VerifyStateManager stateManager = VerifyStateManager.getInstance();
                String id = codeId.getId();
                stateManager.checkInitialized();
                // The id is stored before WeChat opens, because checkVerifyId later sends it back
                // to the server to ask for the result.
                stateManager.info.codeId = id;
                final IWXAPI wxApi = WXAPIFactory.createWXAPI(context, VerifyConfig.ConfigHolder.instance.wxAppId);

                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "MINI_PROGRAM_ORIGINAL_ID"; // 填小程序原始 id
                // The mini program receives the code id through this path; after the user returns,
                // resumeVerify checks the result with the same stored id.
                req.path = "?ft=android&id=" + codeId.getId(); //拉起的小程序的路径
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                wxApi.sendReq(req);
            } else {
                VerifyNotifier.NotifierHolder.instance.notifyFailure(response.getCode(), response.getMsg());
            }
        } else {
            VerifyNotifier.NotifierHolder.instance.notifyFailure(-1000, context.getString(R.string.jjcode_get_codeid_err));
        }
    }
}
