package com.zennedex.namingtherappy.utils;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Collector
{
    /**
     * Every event with parameters passes through this check, so nothing is sent unless
     * shouldCollectData allows it.
     */
    private static void collect(String eventName, Map<String, String> articleParams, Context c)
    {
        if (Util.shouldCollectData(c))
        {
            FlurryAgent.logEvent(eventName, articleParams);
        }
    }
    public static void collectSession(Context c, String activityType, String numOfTrials,
        String numOfSyll, String describeModeCues, String childFriendly)
    {
        String eventName = "Start new Session";
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("Activity Type", activityType);
        articleParams.put("Number of trials", numOfTrials);
        articleParams.put("Number of syllables", numOfSyll);
        articleParams.put("Describe mode cues", describeModeCues);
        articleParams.put("Child friendly mode", childFriendly);

        collect(eventName, articleParams, c);
    }

    /**
     * Logs an event without parameters, behind the same data-collection check.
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
        // Event names and parameter keys reach Flurry exactly as written, including the trailing
        // space in one key. Any change logs them as a separate event or parameter.
        String eventName = "Custommisation Info";
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("Number of custom categories", numOfCustomCategories);
        articleParams.put("Total number of custom items ", totalCustomItems);
        articleParams.put("Max number of custom items in a custom category",
            maxNumberOfCustomItems);

        collect(eventName, articleParams, c);
    }
}
