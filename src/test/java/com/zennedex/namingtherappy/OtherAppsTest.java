package com.zennedex.namingtherappy;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.zennedex.namingtherappy.screens.Main;
import com.zennedex.therappylib.ui.view.OtherApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest {

    private static final String PUBLISHER_APPS = "search?q=pub:Example%20Publisher%20Ltd.";
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    @Test
    public void withNoAdvertServerItOpensThePublishersAppsInTheStore() {
        Main main = (Main) Phone.startApp();
        View otherApps = main.findViewById(R.id.other_apps);
        otherApps.performClick();
        assertEquals("market://" + PUBLISHER_APPS, HomeTest.opened(main));
        assertEquals(View.INVISIBLE, otherApps.findViewById(R.id.otherAppsAlert).getVisibility());

        // No store app on the phone: the store's web page opens in the browser.
        shadowOf(main.getApplication()).checkActivities(true);
        HomeTest.installAppFor("http");
        otherApps.performClick();
        assertEquals("http://play.google.com/store/" + PUBLISHER_APPS, HomeTest.opened(main));
    }

    /** Taps Other apps and returns the advert dialog it shows. */
    private static Dialog tapForAdvert(OtherApps otherApps) {
        otherApps.performClick();
        Phone.idle();
        Dialog advert = ShadowDialog.getLatestDialog();
        assertTrue(advert.isShowing());
        return advert;
    }

    @Test
    public void aNewAdvertShowsTheBadgeAndTheAdvertDialog() throws Exception {
        final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            byte[] body = exchange.getRequestURI().getPath().equals("/advert")
                    ? ("ad7;" + base + "/ad.png;" + base + "/ad_tablet.png;http://company.example/promo").getBytes("UTF-8")
                    : PNG;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Main main = (Main) Phone.startApp();
            // Home's Other apps view as its layout makes it, with the advert URL of this machine's server.
            View original = main.findViewById(R.id.other_apps);
            ViewGroup bar = (ViewGroup) original.getParent();
            OtherApps otherApps = new OtherApps(main, Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.advertUrl, base + "/advert").build());
            bar.addView(otherApps, bar.indexOfChild(original), original.getLayoutParams());
            bar.removeView(original);

            View badge = otherApps.findViewById(R.id.otherAppsAlert);
            for (int i = 0; i < 1000 && badge.getVisibility() != View.VISIBLE; i++) {
                Phone.idle();
                Thread.sleep(10);
            }
            assertEquals(View.VISIBLE, badge.getVisibility());
            assertEquals("[/advert, /ad.png]", asked.toString());

            Dialog advert = tapForAdvert(otherApps);
            assertEquals(View.INVISIBLE, badge.getVisibility());
            ImageView image = (ImageView) advert.findViewById(R.id.image);
            assertNotNull(image.getDrawable());
            image.performClick();
            Phone.idle();
            assertFalse(advert.isShowing());
            assertEquals("http://company.example/promo", HomeTest.opened(main));

            advert = tapForAdvert(otherApps);
            advert.findViewById(R.id.otherAppsButton).performClick();
            Phone.idle();
            assertFalse(advert.isShowing());
            assertEquals("market://" + PUBLISHER_APPS, HomeTest.opened(main));

            advert = tapForAdvert(otherApps);
            advert.findViewById(R.id.doneButton).performClick();
            Phone.idle();
            assertFalse(advert.isShowing());
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            server.stop(0);
        }
    }
}
