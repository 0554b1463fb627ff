/*
 * Declares a login method that takes an ISimpleCallback typed to LoginParcelable, the login result
 * holder.
 */
package com.lanrevik.knight.handlers;

import com.lanrevik.knight.bundle.LoginParcelable;
import com.lanrevik.knight.interfaces.ISimpleCallback;

public class GPLoginHandler {

    /**
     * 调用google登录
     */
    public void login(ISimpleCallback<LoginParcelable> loginParcelableISimpleCallback) {

    }

}
