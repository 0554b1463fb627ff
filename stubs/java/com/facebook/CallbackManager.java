// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): routes activity results to the
// login callback registered with com.facebook.login.LoginManager for this CallbackManager.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public interface CallbackManager {

    /** Returns true only when requestCode is LoginManager.REQUEST_CODE_LOGIN (64206). */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return LoginManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
                }
            };
        }
    }
}
