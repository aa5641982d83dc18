package cn.net.solvono.jijiancodesdk;

/**
 * <p>类描述：用户验证手机号时，返回给交易方的验证结果回调</p>
 */
public interface VerifyCallback {

    /**
     * 验证手机号成功的回调
     * @param mobile  手机号
     * @param codeId  验证的验证码ID
     */
    void onSuccess(String mobile,String codeId);

    /**
     * 验证手机号的错误回调
     * @param code  错误码
     * @param msg  错误描述
     */
    void onFailure(int code,String msg);
}
