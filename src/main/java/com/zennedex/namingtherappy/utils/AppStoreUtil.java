/*
 * Opens a store listing either for an app package or for the publisher's catalogue. It uses the
 * Amazon appstore URI scheme when Util.isAmazonDevice() is true and the Play Store market scheme
 * otherwise. In both cases an ActivityNotFoundException, meaning no installed app handles that
 * scheme, falls back to the matching web URL through Util.openBrowser. openStoreForFull trims the
 * lite suffix from this app's package so the same lookup targets the full app.
 */
package com.zennedex.namingtherappy.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppStoreUtil
{
    /**
     * Already percent-encoded, with spaces as %20, because it is concatenated straight into the
     * search URIs with no further encoding.
     */
    public static final String DEVELOPER_ID = "Sample%20Speech%20Apps%20Co.";
    public static final String DEVELOPER_ID_AMAZON = "Sample%20Speech%20Apps";
    /**
     * Compared case-sensitively by endsWith, so a package ending in "Lite" would not be trimmed.
     */
    private static final String LITE_SUFFIX = "lite";

    /**
     * Opens the store page of this app.
     */
    public static void openStore(Context context)
    {
        // Uses the running app's own package name, so the listing shown is this build's, lite or
        // full.
        AppStoreUtil.openStore(context, context.getPackageName());
    }

    /**
     * The package name is appended unencoded as the p or id query value, so it must already be
     * URI-safe.
     */
    private static void openStore(Context context, String appPackageName)
    {
        if (Util.isAmazonDevice())
        {
            try
            {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("amzn://apps/android?p=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe)
            {
                Util.openBrowser("http://www.amazon.com/gp/mas/dl/android?p=" + appPackageName,
                    context);
            }
        }
        else
        // in Play Store
        {
            try
            {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe)
            {
                Util.openBrowser(
                    "https://play.google.com/store/apps/details?id=" + appPackageName, context);
            }
        }
    }

    public static void openStoreForFull(Context context)
    {
        // Example: "com.example.applite" becomes "com.example.app". A package without the suffix
        // passes through unchanged and opens this app's own page.
        String appPackageName = context.getPackageName(); // getPackageName()
        // from Context or
        // Activity object
        if (appPackageName.endsWith(LITE_SUFFIX))
        {
            // Removing "LITE_SUFFIX" value from package name to open full app
            // in store
            appPackageName = appPackageName.substring(0,
                appPackageName.length() - LITE_SUFFIX.length());
        }
        AppStoreUtil.openStore(context, appPackageName);
    }

    /**
     * Same store choice and browser fallback as openStore, but it searches by publisher instead of
     * opening one package.
     */
    public static void openStoreAllApps(Context context)
    {
        if (Util.isAmazonDevice())
        {
            try
            {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("amzn://apps/android?s=" + DEVELOPER_ID_AMAZON)));
            } catch (android.content.ActivityNotFoundException anfe)
            {
                Util.openBrowser("http://www.amazon.com/gp/mas/dl/android?s=" + DEVELOPER_ID_AMAZON,
                    context);
            }
        }
        else
        {
            try
            {
                // The "pub:" prefix restricts the Play Store search to apps from that publisher
                // name.
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub:" + DEVELOPER_ID)));
            } catch (android.content.ActivityNotFoundException anfe)
            {
                Util.openBrowser(
                    "http://play.google.com/store/search?q=pub:" + DEVELOPER_ID, context);
            }
        }

    }
}
