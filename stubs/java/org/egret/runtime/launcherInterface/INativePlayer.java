// Stand-in for the Egret engine (a game runtime, not rebuilt): holds the interface type through
// which the game and the app exchange messages.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
