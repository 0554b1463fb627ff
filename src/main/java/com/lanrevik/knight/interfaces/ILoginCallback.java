/*
 * Receives a login outcome: the type name, a result code and message, and LoginParcelable user
 * data.
 */
package com.lanrevik.knight.interfaces;

import com.lanrevik.knight.bundle.LoginParcelable;

public interface ILoginCallback {


    void onLoginCallback(String loginType, int resultCode, String resultMessage,
                         LoginParcelable loginData);
}
