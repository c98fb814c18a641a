/*
 * Checks the Connect dialog on the home screen: its title and five rows, the link each row opens,
 * and that backing out starts nothing and logs a close event. choose opens the dialog afresh for
 * each row, clicks that row, asserts the dialog closed, and returns the opened link through
 * HomeTest.opened.
 */
package com.zennedex.namingtherappy;

import android.app.AlertDialog;
import android.net.Uri;

import com.zennedex.namingtherappy.screens.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    /**
     * Idles after the click so the dialog is showing before it is read.
     */
    private static AlertDialog openConnect(Main main) {
        main.findViewById(R.id.connect_button).performClick();
        Phone.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks a row of the Connect dialog and returns the link it opened. */
    private static String choose(Main main, int row) {
        AlertDialog dialog = openConnect(main);
        shadowOf(dialog).clickOnItem(row);
        Phone.idle();
        assertFalse(dialog.isShowing());
        return HomeTest.opened(main);
    }

    @Test
    public void eachRowOpensItsTargetAndCancelCloses() {
        Main main = (Main) Phone.startApp();
        AlertDialog dialog = openConnect(main);
        assertEquals(main.getString(R.string.tl_connect_social_title), shadowOf(dialog).getTitle());
        assertEquals(5, shadowOf(dialog).getAdapter().getCount());
        dialog.dismiss();

        assertEquals("http://www.facebook.com/sampleapps", choose(main, 0));
        assertEquals("http://www.twitter.com/sampleapps", choose(main, 1));
        // This row's link is checked by its path and query parameters, each of which must match a
        // string resource, rather than as one whole string.
        Uri pin = Uri.parse(choose(main, 2));
        assertEquals("/pin/create/button/", pin.getPath());
        assertEquals(main.getString(R.string.pin_url), pin.getQueryParameter("url"));
        assertEquals(main.getString(R.string.pin_image_url), pin.getQueryParameter("media"));
        assertEquals(main.getString(R.string.pin_description), pin.getQueryParameter("description"));
        assertEquals("http://sampleapps.example/newsletter/", choose(main, 3));
        assertEquals("market://details?id=" + main.getPackageName(), choose(main, 4));

        // With the Facebook and Twitter apps on the phone, their rows open the apps.
        HomeTest.install("com.facebook.katana", "com.twitter.android");
        // Once the two social apps are installed, their rows open app links instead of web pages.
        assertEquals("fb://page/FACEBOOK_PAGE_ID", choose(main, 0));
        assertEquals("twitter://user?screen_name=ExamplePublisher", choose(main, 1));

        dialog = openConnect(main);
        // Back cancels the dialog instead of choosing a row, so no screen may start.
        dialog.onBackPressed();
        Phone.idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        // The close event must be the last analytics line logged.
        assertEquals("logEvent CONNECT CLOSE", ShadowLog.getLogsForTag("FlurryAgent")
                .get(ShadowLog.getLogsForTag("FlurryAgent").size() - 1).msg);
    }
}
