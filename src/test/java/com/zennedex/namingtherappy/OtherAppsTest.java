/*
 * Tests Home's Other apps view (`OtherApps`). When no `AdvertServer` is started, a tap opens the
 * publisher's store listing: the market scheme first, then the store's web page once
 * `checkActivities` leaves only an http handler. With an `AdvertServer` at the app's advert URL,
 * the new-advert badge appears, and each tap shows an advert dialog. The test checks that dialog's
 * image, its other-apps button and its done button, and stops the server in `finally`.
 */
package com.zennedex.namingtherappy;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import advertserver.AdvertServer;

import com.zennedex.namingtherappy.screens.Main;
import com.zennedex.therappylib.ui.view.OtherApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest {

    /**
     * One store path is shared by the market link and the store web link, which differ only in
     * what comes before it.
     */
    private static final String PUBLISHER_APPS = "search?q=pub:Example%20Publisher%20Ltd.";

    @Test
    public void withNoAdvertServerItOpensThePublishersAppsInTheStore() {
        Main main = (Main) Phone.startApp();
        View otherApps = main.findViewById(R.id.other_apps);
        otherApps.performClick();
        assertEquals("market://" + PUBLISHER_APPS, HomeTest.opened(main));
        // With no advert to show, the tap opens the store directly and the badge stays invisible.
        assertEquals(View.INVISIBLE, otherApps.findViewById(R.id.otherAppsAlert).getVisibility());

        // No store app on the phone: the store's web page opens in the browser.
        shadowOf(main.getApplication()).checkActivities(true);
        // Only an http handler is registered, so the market link no longer resolves and the
        // store's web page is opened instead.
        HomeTest.installAppFor("http");
        otherApps.performClick();
        assertEquals("http://play.google.com/store/" + PUBLISHER_APPS, HomeTest.opened(main));
    }

    /** Taps Other apps and returns the advert dialog it shows. */
    private static Dialog tapForAdvert(OtherApps otherApps) {
        otherApps.performClick();
        // Idling lets the dialog that the tap posted come up before `getLatestDialog` reads it.
        Phone.idle();
        Dialog advert = ShadowDialog.getLatestDialog();
        assertTrue(advert.isShowing());
        return advert;
    }

    @Test
    public void aNewAdvertFromTheAdvertServerShowsTheBadgeAndTheAdvertDialog() throws Exception {
        // The server is created before the app starts, so Home can reach it when it asks for
        // adverts.
        AdvertServer server = new AdvertServer(Phone.context().getString(R.string.advert_url));
        try {
            Main main = (Main) Phone.startApp();
            OtherApps otherApps = (OtherApps) main.findViewById(R.id.other_apps);
            // Polls for up to about ten seconds until the badge is visible.
            assertTrue(Phone.advertBadgeShown(main));
            View badge = otherApps.findViewById(R.id.otherAppsAlert);

            Dialog advert = tapForAdvert(otherApps);
            // Opening the advert clears the badge.
            assertEquals(View.INVISIBLE, badge.getVisibility());
            ImageView image = (ImageView) advert.findViewById(R.id.image);
            // A phone screen gets the phone image (480 wide), not the tablet one.
            assertEquals(480, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
            // Tapping the image closes the dialog and opens the advert's link.
            image.performClick();
            Phone.idle();
            assertFalse(advert.isShowing());
            assertEquals("http://company.example/apps", HomeTest.opened(main));

            advert = tapForAdvert(otherApps);
            advert.findViewById(R.id.otherAppsButton).performClick();
            Phone.idle();
            assertFalse(advert.isShowing());
            assertEquals("market://" + PUBLISHER_APPS, HomeTest.opened(main));

            advert = tapForAdvert(otherApps);
            advert.findViewById(R.id.doneButton).performClick();
            Phone.idle();
            assertFalse(advert.isShowing());
            // Done closes the dialog without starting anything.
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            // Stopping in `finally` ends the server even when an assertion above fails.
            server.stop();
        }
    }
}
