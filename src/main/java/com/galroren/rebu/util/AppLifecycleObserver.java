/*
 * Records the app's latest lifecycle event as a coarse state string, held in a lazily created
 * singleton. ON_START and ON_RESUME both become "START", ON_STOP and ON_PAUSE both become "STOP",
 * and any other event is stored under its enum name. Every change is also logged, and
 * getCurrentState returns null until the first event arrives.
 */
package com.galroren.rebu.util;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.log.DebugLog;

public class AppLifecycleObserver implements LifecycleEventObserver {
    public static final String TAG = "com.galroren.rebu.util.AppLifecycleObserver";

    public static AppLifecycleObserver instance;
    private String currentState = null;
    public String getCurrentState() {
        return currentState;
    }

    private AppLifecycleObserver(){ }

    public static AppLifecycleObserver getInstance() {
        if (instance == null) {
            instance = new AppLifecycleObserver();
        }
        return instance;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START || event == Lifecycle.Event.ON_RESUME) {
            DebugLog.log("LIFECYCLE", "START");
            currentState = "START";
        } else if (event == Lifecycle.Event.ON_STOP || event == Lifecycle.Event.ON_PAUSE) {
            DebugLog.log("LIFECYCLE", "STOP");
            currentState = "STOP";
        } else {
            // Covers events such as ON_CREATE and ON_DESTROY, whose enum name is stored unchanged.
            DebugLog.log("LIFECYCLE", event.name());
            currentState = event.name();
        }
    }
}
