/*
 * Opens a store page for the running app, for its full edition, or for the developer's whole
 * catalogue. It chooses the Amazon store when ManufacturerUtil reports an Amazon flavor and Google
 * Play otherwise. Each path first tries the store app's own URI scheme. If no activity handles
 * that URI, it opens the same page in a browser through AppUtil.openBrowser.
 */
package com.zennedex.therappylib.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppStoreUtil {
    /**
     * Package-name suffix of the lite edition; openStoreForFull strips it to reach the full app's
     * listing.
     */
    private static final String LITE_SUFFIX = ".lite";

    // Publisher names used to show only the developer's apps in the store
    // %20 is an encoded space
    public static final String DEVELOPER_ID = "Example%20Publisher%20Ltd.";
    public static final String DEVELOPER_ID_AMAZON = "Example%20Publisher";

    public static void openStore(Context context) {
        openStore(context, context.getPackageName());
    }

    /**
     * Passes packageId as the p or id query parameter. An ActivityNotFoundException means no store
     * app can take the URI, so the web page is opened instead.
     */
    private static void openStore(Context context, String packageId) {
        if (ManufacturerUtil.isAmazonDevice()) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("amzn://apps/android?p=" + packageId)));
            } catch (ActivityNotFoundException e) {
                AppUtil.openBrowser("http://www.amazon.com/gp/mas/dl/android?p="
                        + packageId, context);
            }
        } else {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageId)));
            } catch (ActivityNotFoundException e) {
                AppUtil.openBrowser(
                        "https://play.google.com/store/apps/details?id="
                                + packageId, context);
            }
        }
    }

    /**
     * Example: a package named a.b.lite becomes a.b. A name without the suffix is used unchanged,
     * so the full app opens its own listing.
     */
    public static void openStoreForFull(Context context) {
        String packageId = context.getPackageName();
        if (packageId.endsWith(LITE_SUFFIX))
            packageId = packageId.substring(0, packageId.length()
                    - LITE_SUFFIX.length());
        openStore(context, packageId);
    }

    /**
     * Searches by publisher rather than by package. The IDs already hold %20 for spaces, so they
     * are appended to the URIs without further encoding.
     */
    public static void openStoreAllApps(Context context) {
        if (ManufacturerUtil.isAmazonDevice()) {
            try {
                context.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("amzn://apps/android?s="
                                + DEVELOPER_ID_AMAZON)));
            } catch (ActivityNotFoundException e) {
                AppUtil.openBrowser("http://www.amazon.com/gp/mas/dl/android?s="
                        + DEVELOPER_ID_AMAZON, context);
            }
        } else {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://search?q=pub:" + DEVELOPER_ID)));
            } catch (ActivityNotFoundException e) {
                AppUtil.openBrowser("http://play.google.com/store/search?q=pub:"
                        + DEVELOPER_ID, context);
            }
        }
    }
}
