// Stand-in for the Facebook SDK's app events (an analytics service, not rebuilt): logs what it
// gets and keeps it so a test can read it via getLoggedEvents() and getLastUserData().
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";
    private static final List<LoggedEvent> EVENTS = new ArrayList<>();
    private static Bundle lastUserData;

    /** One event as logged: its name and parameters. */
    public static class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "logEvent " + eventName + " " + parameters);
        synchronized (EVENTS) {
            EVENTS.add(new LoggedEvent(eventName, parameters));
        }
    }

    public static void setUserData(String email, String firstName, String lastName, String phone,
                                   String dateOfBirth, String gender, String city, String state,
                                   String zip, String country) {
        Bundle data = new Bundle();
        data.putString("email", email);
        data.putString("firstName", firstName);
        data.putString("lastName", lastName);
        data.putString("phone", phone);
        data.putString("dateOfBirth", dateOfBirth);
        data.putString("gender", gender);
        data.putString("city", city);
        data.putString("state", state);
        data.putString("zip", zip);
        data.putString("country", country);
        Log.i(TAG, "setUserData " + data);
        synchronized (EVENTS) {
            lastUserData = data;
        }
    }

    /** A copy of the events logged so far, oldest first. */
    public static List<LoggedEvent> getLoggedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    /** The last setUserData call, keyed email, firstName, lastName, phone, dateOfBirth, gender,
     *  city, state, zip, country; null if never called. */
    public static Bundle getLastUserData() {
        synchronized (EVENTS) {
            return lastUserData;
        }
    }
}
