// Stand-in for okdownload (com.liulishuo.okdownload): only what the app calls.
package com.liulishuo.okdownload.core.breakpoint;

public class BreakpointInfo {
    private final long totalLength;

    public BreakpointInfo(long totalLength) {
        this.totalLength = totalLength;
    }

    /** The Content-Length the server gave, or -1 when it gave none. */
    public long getTotalLength() {
        return totalLength;
    }
}
