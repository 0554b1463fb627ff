package com.lanrevik.knight.interfaces;

/**
 * Reports the outcome of binding an anonymous account as a code and a message.
 */
public interface IBindAnonymousCallback {


    /**
     * @param resultCode    结果码
     * @param resultMessage 相应的信息
     */
    void onResult(int resultCode, String resultMessage);
}
