/*
 * Wraps the FlurryAgent analytics library behind a user opt-out stored in default shared
 * preferences under collect_data. init must run first: it initialises the agent and caches the
 * preference in sEnabled, which every logging and session call checks. setCollectData writes the
 * preference and updates that cache together, so the change applies without a restart.
 */
package com.zennedex.therappylib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.flurry.android.FlurryAgent;

public class Flurry {
    private static final String COLLECT_DATA_TOGGLE = "collect_data";
    /**
     * False until init or setCollectData runs, so events sent before then are dropped.
     */
    private static boolean sEnabled;

    public static void init(Context context, String projectId) {
        // The agent is initialised even when the user has opted out; only the later calls are
        // gated.
        FlurryAgent.init(context, projectId);
        sEnabled = isCollectData(context);
    }

    public static void logEvent(String eventId) {
        if (sEnabled) {
            FlurryAgent.logEvent(eventId);
        }
    }

    /**
     * The event supplies its own name and its parameter map.
     */
    public static void logEvent(FlurryEvent event) {
        if (sEnabled) {
            FlurryAgent.logEvent(event.getName(), event.generateParams());
        }
    }

    public static boolean isCollectData(Context context) {
        // Defaults to true, so collection is on until the user turns it off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(COLLECT_DATA_TOGGLE, true);
    }

    public static void setCollectData(Context context, boolean collectData) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes to disk synchronously before sEnabled is updated.
        prefs.edit().putBoolean(COLLECT_DATA_TOGGLE, collectData).commit();
        sEnabled = collectData;
    }

    public static void startSession(Context context) {
        if (sEnabled) {
            FlurryAgent.onStartSession(context);
        }
    }

    public static void stopSession(Context context) {
        if (sEnabled) {
            FlurryAgent.onEndSession(context);
        }
    }
}
