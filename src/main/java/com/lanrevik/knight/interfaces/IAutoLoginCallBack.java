package com.lanrevik.knight.interfaces;

/**
 * Result of an automatic login. loginType is an int here, unlike the String in ILoginCallback.
 */
public interface IAutoLoginCallBack {


    /**
     * @param resultCode    结果码
     * @param resultMessage 相应的错误信息
     * @param loginType     登录类型
     * @param userId        登录用的identification
     * @param token         登录用的token
     * @param channel       登录用的渠道
     * @param ext           额外的data
     */
    void onResult(int resultCode, String resultMessage, int loginType,
                  String userId, String token, String channel, String ext);
}
