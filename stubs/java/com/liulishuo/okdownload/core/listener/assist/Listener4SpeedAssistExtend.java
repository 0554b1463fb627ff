// Stand-in for okdownload (com.liulishuo.okdownload): types only, as the app names them.
package com.liulishuo.okdownload.core.listener.assist;

public class Listener4SpeedAssistExtend {
    public static class Listener4SpeedModel {
    }
}
