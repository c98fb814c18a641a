/*
 * Static helpers that check whether a package is installed and launch external apps or a browser
 * with ACTION_VIEW intents. Every launcher adds FLAG_ACTIVITY_NEW_TASK, so a non-Activity Context
 * can start them.
 */
package com.zennedex.therappylib.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

public class AppUtil {
    private static final String TAG = "AppUtil";

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, and that is the only
     * path that returns false; the miss is logged at error level.
     */
    public static boolean isAppInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "App is not installed: " + packageName, e);
        }
        return app_installed;
    }

    /**
     * Has no fallback: if nothing handles the twitter URI, startActivity throws
     * ActivityNotFoundException to the caller.
     */
    public static void openTwitterApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=ExamplePublisher"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Probes for the app's package first, so a missing app lands in the catch. Any failure there,
     * including no handler for the fb URI, is logged and swallowed rather than thrown.
     */
    public static void openFacebookApp(Context context) {
        Log.d(TAG, "Open Facebook");
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/FACEBOOK_PAGE_ID"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Failed Facebook app opening", e);
        }
    }


    /**
     * AppStoreUtil uses this as its fallback when no store app is present. It has no fallback of
     * its own, so a missing browser makes startActivity throw to the caller.
     */
    public static void openBrowser(String url, Context context) {
        Log.d(TAG, "Open  browser: " + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
