/*
 * Sends analytics events to Flurry. Nothing is logged unless Util.shouldCollectData(c) returns
 * true for the given context. The public helpers build a parameter map with fixed key names, and
 * their string values are sent as given.
 */
package com.zennedex.namingtherappy.utils;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Collector
{
    /**
     * All events that carry parameters pass through this gate, so the collect-data check applies
     * to them in one place.
     */
    private static void collect(String eventName, Map<String, String> eventParams, Context c)
    {
        if (Util.shouldCollectData(c))
        {
            FlurryAgent.logEvent(eventName, eventParams);
        }
    }
    /**
     * Every value is a String, so counts and flags must be converted by the caller before the
     * call.
     */
    public static void collectSession(Context c, String activityType, String numOfTrials,
        String numOfSyll, String describeModeCues, String childFriendly)
    {
        String eventName = "Start new Session";
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("Activity Type", activityType);
        eventParams.put("Number of trials", numOfTrials);
        eventParams.put("Number of syllables", numOfSyll);
        eventParams.put("Describe mode cues", describeModeCues);
        eventParams.put("Child friendly mode", childFriendly);

        collect(eventName, eventParams, c);
    }

    /**
     * Logs an event with no parameters. It repeats the same shouldCollectData check itself because
     * it does not go through collect.
     */
    public static void collectData(String eventName, Context c)
    {
        if (Util.shouldCollectData(c))
        {
            FlurryAgent.logEvent(eventName);
        }
    }

    public static void collectCustomisationInfo(Context c, String numOfCustomCategories,
        String totalCustomItems, String maxNumberOfCustomItems)
    {
        String eventName = "Custommisation Info";
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("Number of custom categories", numOfCustomCategories);
        // Keys are sent verbatim, so changing one, including this trailing space, creates a
        // different parameter name in the collected data.
        eventParams.put("Total number of custom items ", totalCustomItems);
        eventParams.put("Max number of custom items in a custom category",
            maxNumberOfCustomItems);

        collect(eventName, eventParams, c);
    }
}
