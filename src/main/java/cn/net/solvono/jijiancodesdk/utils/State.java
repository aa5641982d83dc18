/*
 * Verification outcomes, each pairing a numeric code with a localized message. The messages are
 * looked up through SdkInitializer's application when the enum class first loads, so that
 * application must be set before State is first touched. The setters change these shared constants
 * for every user of the enum.
 */
package cn.net.solvono.jijiancodesdk.utils;

import cn.net.solvono.jijiancodesdk.R;
import cn.net.solvono.jijiancodesdk.a.SdkInitializer;

public enum State {
    INIT(100, SdkInitializer.SingletonHolder.instance.application.getString(R.string.jjcode_verify_init)),
    PASSED(200, SdkInitializer.SingletonHolder.instance.application.getString(R.string.jjcode_verify_mobile_passed)),
    CANCEL(201, SdkInitializer.SingletonHolder.instance.application.getString(R.string.jjcode_verify_user_cancel)),
    REJECT(202, SdkInitializer.SingletonHolder.instance.application.getString(R.string.jjcode_verify_user_reject)),
    INCONSISTENT(203, SdkInitializer.SingletonHolder.instance.application.getString(R.string.jjcode_verify_mobile_inconsistent)),
    EXPIRED(204, SdkInitializer.SingletonHolder.instance.application.getString(R.string.jjcode_verify_expired));

    private int code;
    private String msg;

    State(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * The change is seen everywhere, and getStateMessage matches against the new code from then
     * on.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Searches the constants in order by their current code. For example, 203 gives the
     * INCONSISTENT message, while an unknown code such as 999 falls back to the init text rather
     * than null.
     */
    public static String getStateMessage(int state) {
        for (State value : State.values()) {
            if (state == value.code) {
                return value.msg;
            }
        }
        return SdkInitializer.SingletonHolder.instance.application.getString(R.string.jjcode_verify_init);
    }
}
