// Stand-in for okdownload (com.liulishuo.okdownload): only what the app calls; carries no speed data.
package com.liulishuo.okdownload;

public class SpeedCalculator {
}
