package cn.net.solvono.jijiancodesdk.b;

/**
 * Ids stored by SdkInitializer.init. Both stay null until init succeeds.
 */
public class VerifyConfig {

    public static final class ConfigHolder {
        public static final VerifyConfig instance = new VerifyConfig();
    }

    public String appId;
    public String wxAppId;
}
