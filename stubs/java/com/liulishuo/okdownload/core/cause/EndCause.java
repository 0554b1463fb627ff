// Stand-in for okdownload (com.liulishuo.okdownload): only what the app calls.
package com.liulishuo.okdownload.core.cause;

public enum EndCause {
    COMPLETED, ERROR
}
