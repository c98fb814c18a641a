/*
 * Tests the info screen reached from Home's info action, whose content is an HTML asset in a web
 * view. `links` reads that asset and extracts each href in page order. `tapLink` hands one link to
 * the screen's `WebViewClient` and returns whatever activity the client started. The tests check
 * where each link is routed, that installed apps switch two links to app schemes, and that
 * child-friendly mode blocks links. They also check that turning off the data-collection switch
 * stops analytics log lines across screens until it is turned back on.
 */
package com.zennedex.namingtherappy;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennedex.namingtherappy.screens.Main;
import com.zennedex.namingtherappy.screens.infoscreen.InfoScreenActivity;
import com.zennedex.namingtherappy.screens.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    private static InfoScreenActivity openInfo(Main main) {
        main.findViewById(R.id.action_info).performClick();
        return (InfoScreenActivity) Phone.follow(main);
    }

    /** The links of the page the screen's web view loaded, in page order. */
    private static List<String> links(InfoScreenActivity info) throws IOException {
        // Asserting that the loaded URL equals the resource string ties the page to the app's own
        // asset, and the substring below relies on that URL starting with the Android asset
        // prefix.
        String url = shadowOf((WebView) info.findViewById(R.id.content_webview)).getLastLoadedUrl();
        assertEquals(info.getString(R.string.nt_info_web_path), url);
        // Stripping the asset URL prefix leaves the path inside assets that `AssetManager.open`
        // expects.
        InputStream page = info.getAssets().open(url.substring("file:///android_asset/".length()));
        // The `\A` delimiter makes the `Scanner` return the whole stream as one token. The regex
        // then captures each double-quoted href value; single-quoted or unquoted hrefs would not
        // be found.
        Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(new Scanner(page, "UTF-8").useDelimiter("\\A").next());
        List<String> links = new ArrayList<>();
        while (href.find()) {
            links.add(href.group(1));
        }
        return links;
    }

    /** Taps a link of the page: the web view asks the screen's client what to do with it. */
    private static Intent tapLink(InfoScreenActivity info, String link) {
        WebView web = (WebView) info.findViewById(R.id.content_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The client is called directly and must return true for every link, meaning it handles
        // the link itself instead of letting the web view navigate.
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        // Null when the client chose to start nothing, which the child-friendly test depends on.
        return shadowOf(info).getNextStartedActivity();
    }

    @Test
    public void pageLinksGoWhereTheScreenRoutesThem() throws IOException {
        InfoScreenActivity info = openInfo((Main) Phone.startApp());
        List<String> links = links(info);
        // The page must have exactly seven links, matched by index with the expected destinations
        // below.
        assertEquals(7, links.size());
        // Each entry is a prefix of the expected data string. Null marks the mail link, which is
        // sent through a chooser instead of a VIEW intent.
        String[] opens = {"http://www.facebook.com/appmaker", "http://www.twitter.com/appmaker",
                "https://www.pinterest.com/pin/create/button/", null, "http://appmaker.example/newsletter/",
                "market://search?q=pub:Sample%20Speech%20Apps%20Co.", "http://appmaker.example/"};
        for (int i = 0; i < links.size(); i++) {
            Intent next = tapLink(info, links.get(i));
            if (opens[i] == null) {
                assertEquals("mailto:info@appmaker.example", links.get(i));
                // The started intent wraps the email in `EXTRA_INTENT`, so the SEND intent and its
                // recipients are read from that extra.
                Intent email = next.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, email.getAction());
                assertArrayEquals(new String[]{"info@appmaker.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
            } else {
                assertEquals(Intent.ACTION_VIEW, next.getAction());
                // Only a prefix is compared, so links may carry extra query parameters; the data
                // string is the failure message.
                assertTrue(next.getDataString(), next.getDataString().startsWith(opens[i]));
            }
        }

        // The text link under the page must open the same site as the page's last link.
        info.findViewById(R.id.text_url).performClick();
        assertEquals("http://appmaker.example/", shadowOf(info).getNextStartedActivity().getDataString());

        // With the Facebook and Twitter apps on the phone, their links open the apps.
        HomeTest.install("com.facebook.katana", "com.twitter.android");
        // The same two page links are tapped again; since `install` only adds packages, the new
        // app-scheme URIs show the client's choice follows which packages are present.
        assertEquals("fb://page/FACEBOOK_PAGE_ID", tapLink(info, links.get(0)).getDataString());
        assertEquals("twitter://user?screen_name=ExampleMaker", tapLink(info, links.get(1)).getDataString());
    }

    @Test
    public void childFriendlyModeBlocksTheLinksItNames() throws IOException {
        Main main = (Main) Phone.startApp();
        SettingsActivity settings = SettingsTest.openSettings(main);
        SettingsTest.tap(settings, R.string.child_friendly_mode);
        settings.findViewById(R.id.action_home).performClick();

        InfoScreenActivity info = openInfo(main);
        for (String link : links(info)) {
            // The assertion passes only when "a screen was started" equals "the link names
            // pinterest", with the link itself as the failure message.
            Intent next = tapLink(info, link);
            // Only the Pinterest branch has no child-friendly check.
            assertEquals(link, link.contains("pinterest"), next != null);
        }
        info.findViewById(R.id.text_url).performClick();
        // The text link is blocked in child-friendly mode too, so nothing is started.
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void dataCollectionOffStopsAllAnalytics() {
        Main main = (Main) Phone.startApp();
        InfoScreenActivity info = openInfo(main);
        SwitchCompat collect = (SwitchCompat) info.findViewById(R.id.data_collection);
        // Collection starts switched on; one tap turns it off.
        assertTrue(collect.isChecked());
        collect.performClick();
        assertFalse(collect.isChecked());
        // Counts the lines already logged under the analytics agent's tag; the visits below must
        // add none.
        int before = ShadowLog.getLogsForTag("FlurryAgent").size();

        // The steps visit Home's connect, other-apps and naming-practice actions, and Settings,
        // before the info screen is opened again.
        info.findViewById(R.id.action_home).performClick();
        main.findViewById(R.id.connect_button).performClick();
        Phone.idle();
        // `clickOnItem(0)` picks the connect dialog's first entry, which the final check below
        // shows logs the Facebook connect event.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        main.findViewById(R.id.other_apps).performClick();
        main.findViewById(R.id.namingPracticeBtn).performClick();
        Phone.follow(main).findViewById(R.id.action_home).performClick();
        SettingsTest.openSettings(main).findViewById(R.id.action_home).performClick();
        info = openInfo(main);
        // The off state survives leaving and reopening the info screen.
        assertFalse(((SwitchCompat) info.findViewById(R.id.data_collection)).isChecked());
        // The full log list is the failure message, so any stray analytics line is visible when
        // the counts differ.
        assertEquals(ShadowLog.getLogsForTag("FlurryAgent").toString(), before, ShadowLog.getLogsForTag("FlurryAgent").size());

        // Turned on again, the events flow again.
        ((SwitchCompat) info.findViewById(R.id.data_collection)).performClick();
        main.findViewById(R.id.connect_button).performClick();
        Phone.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FlurryAgent");
        // The most recent analytics line must be this event, showing logging resumed as soon as
        // the switch was turned back on.
        assertEquals("logEvent CONNECT FACEBOOK", logs.get(logs.size() - 1).msg);
    }
}
