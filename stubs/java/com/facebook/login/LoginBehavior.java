// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): login behaviours.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
