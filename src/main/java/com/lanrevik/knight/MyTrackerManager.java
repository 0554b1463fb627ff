/*
 * Lazily created tracker singleton whose init, setUserInfo and reportEvent bodies are empty, so
 * calls to them, such as EgretManager passing the user id, have no effect.
 */
package com.lanrevik.knight;

import java.util.Map;

public class MyTrackerManager {
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private volatile static MyTrackerManager mMyTrackerManager = null;

    private MyTrackerManager() {

    }

    public static MyTrackerManager getInstance() {
        if (mMyTrackerManager == null) {
            synchronized (MyTrackerManager.class) {
                if (mMyTrackerManager == null) {
                    mMyTrackerManager = new MyTrackerManager();
                }
            }
        }
        return mMyTrackerManager;
    }

    public void init(MainActivity mainActivity){

    }

    public void setUserInfo(String userId){

    }

    public void reportEvent(String eventType, Map<String,String> eventValue){

    }
}
