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
    /** The verification server that both requests go to; tests and runs point it at a local one. */
    public String host = "https://api.verify-service.example";
}
