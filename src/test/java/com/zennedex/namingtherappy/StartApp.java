package com.zennedex.namingtherappy;

import android.app.Activity;

import advertserver.AdvertServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the advert server's stand-in at the app's advert address,
 * launches the app from its launcher icon under Robolectric, lets the splash and the first-run
 * media unpacking finish, and prints the screen reached, its buttons and whether Other apps shows
 * its new-advert badge.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AdvertServer advertServer = new AdvertServer(Phone.context().getString(R.string.advert_url));
        try {
            Activity screen = Phone.startApp();
            System.out.println("Screen: " + screen.getClass().getName());
            System.out.println("Buttons: " + Phone.labels(screen.getWindow().getDecorView()));
            System.out.println("Other apps new-advert badge: "
                    + (Phone.advertBadgeShown(screen) ? "shown" : "not shown"));
        } finally {
            advertServer.stop();
        }
    }
}
