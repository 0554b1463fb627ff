// Stand-in for okdownload (com.liulishuo.okdownload): type only, as the app names it.
package com.liulishuo.okdownload.core.breakpoint;

public class BlockInfo {
}
