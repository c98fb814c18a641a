/*
 * Robolectric tests of the home screen (`Main`) that tap its buttons through `Phone`, then follow
 * or inspect the intent each tap started. The three package-level helpers are shared with
 * `InfoTest` and `OtherAppsTest`. `installAppFor` gives intent resolution a handler for one link
 * scheme. `install` makes packages present. `opened` pops the next started intent and checks that
 * it is a VIEW. The tests cover the mode buttons reaching the category chooser, the lite-version
 * dialog, the buy-now scheme choice, and child-friendly mode being applied once Settings hands
 * back its result.
 */
package com.zennedex.namingtherappy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;

import com.zennedex.namingtherappy.screens.Main;
import com.zennedex.namingtherappy.screens.choosecategory.ChooseCategoryActivity;
import com.zennedex.namingtherappy.screens.choosecategory.ChooseCategoryListItem;
import com.zennedex.namingtherappy.screens.infoscreen.InfoScreenActivity;
import com.zennedex.namingtherappy.screens.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Installs an app on the phone that opens the given scheme's links. */
    static void installAppFor(String scheme) {
        // Both component names are built from the scheme, so each scheme gets its own fake app.
        // The activity must exist in the shadow package manager before a filter can be attached to
        // it.
        ComponentName app = new ComponentName("com.example." + scheme, "com.example." + scheme + ".Open");
        shadowOf(Phone.context().getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only a scheme is set on the filter, so any VIEW link with that scheme resolves to this
        // app, whatever its host or path.
        filter.addDataScheme(scheme);
        shadowOf(Phone.context().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** Installs apps on the phone. */
    static void install(String... packageNames) {
        for (String packageName : packageNames) {
            PackageInfo app = new PackageInfo();
            app.packageName = packageName;
            // Only the package name is set; no activities or filters come with it, so the package
            // becomes present without giving any intent a handler.
            shadowOf(Phone.context().getPackageManager()).installPackage(app);
        }
    }

    /** The link the activity opened last (its VIEW intent's data). */
    static String opened(Activity activity) {
        // `getNextStartedActivity` removes the intent from the shadow's queue, so each call reads
        // one later start. If nothing was started it returns null and the next line throws instead
        // of asserting.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        return next.getDataString();
    }

    @Test
    public void modeButtonsOpenTheirFlows() {
        Main main = (Main) Phone.startApp();
        // The two arrays are paired by index: button i must open a chooser whose nextActivity
        // extra is `modes[i]`.
        int[] buttons = {R.id.namingPracticeBtn, R.id.describeBtn, R.id.flashcardsBtn};
        String[] modes = {"NamingPracticeActivity", "DescribeActivity", "FlashcardsActivity"};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // `follow` consumes the started intent, so the next pass only sees the next button's
            // start.
            Activity chooser = Phone.follow(main);
            assertTrue(chooser instanceof ChooseCategoryActivity);
            assertEquals(modes[i], chooser.getIntent().getStringExtra("nextActivity"));
        }
        main.findViewById(R.id.action_info).performClick();
        assertTrue(Phone.follow(main) instanceof InfoScreenActivity);
        main.findViewById(R.id.action_settings).performClick();
        assertTrue(Phone.follow(main) instanceof SettingsActivity);

        // This button shows a dialog rather than a screen; idling lets it come up before
        // `getLatestAlertDialog` reads it.
        main.findViewById(R.id.namingTestBtn).performClick();
        Phone.idle();
        AlertDialog lite = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.disabled_title), shadowOf(lite).getTitle());
        assertEquals(main.getString(R.string.disabled_text), shadowOf(lite).getMessage());
        // Activity checking is off in this test, so the market link is recorded even though no app
        // handles it.
        lite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertEquals("market://details?id=com.zennedex.namingtherappy", opened(main));
    }

    @Test
    public void buyNowOpensTheFullVersionsStorePageOrTheBrowser() {
        Main main = (Main) Phone.startApp();
        // With `checkActivities(true)`, starting an intent that no installed activity resolves
        // throws, so buy-now's choice of link depends on which handlers `installAppFor` has added.
        shadowOf(main.getApplication()).checkActivities(true);
        installAppFor("https");
        main.findViewById(R.id.buy_now).performClick();
        // Only an https handler exists, so the store's web page is the link expected.
        assertEquals("https://play.google.com/store/apps/details?id=com.zennedex.namingtherappy", opened(main));

        // The https app stays installed; once a market handler is added as well, the same tap must
        // prefer the market link.
        installAppFor("market");
        main.findViewById(R.id.buy_now).performClick();
        assertEquals("market://details?id=com.zennedex.namingtherappy", opened(main));
    }

    @Test
    public void childFriendlyModeIsReadAgainWhenSettingsCloses() {
        Main main = (Main) Phone.startApp();
        SettingsActivity settings = SettingsTest.openSettings(main);
        SettingsTest.tap(settings, R.string.child_friendly_mode);
        settings.findViewById(R.id.action_home).performClick();
        assertTrue(settings.isFinishing());
        // Buy now is still enabled here because the settings result has not been delivered yet.
        // The mode only takes effect once Home receives it below.
        assertTrue(main.findViewById(R.id.buy_now).isEnabled());
        // Android hands the closed screen's result back to Home.
        shadowOf(main).receiveResult(new Intent(main, SettingsActivity.class), Activity.RESULT_CANCELED, null);

        // After the result, each of the three outward-facing buttons must be disabled.
        for (int id : new int[]{R.id.buy_now, R.id.connect_button, R.id.other_apps}) {
            assertFalse(main.findViewById(id).isEnabled());
        }
        main.findViewById(R.id.namingTestBtn).performClick();
        Phone.idle();
        AlertDialog lite = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.disabled_title), shadowOf(lite).getTitle());
        // In child-friendly mode the lite dialog hides its positive (store) button, leaving only
        // the negative one to close it.
        assertEquals(View.GONE, lite.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        lite.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The word lists leave out the words that are not child-friendly (beer).
        main.findViewById(R.id.namingPracticeBtn).performClick();
        ListView categories = (ListView) Phone.follow(main).findViewById(R.id.choose_category_listview);
        int trial = 0;
        for (int i = 0; i < categories.getCount(); i++) {
            ChooseCategoryListItem row = (ChooseCategoryListItem) categories.getItemAtPosition(i);
            // Sums item counts over rows named `*Trial*`; other rows add 0, and if no row has that
            // name the total stays 0 and the check fails.
            trial += row.getName().equals("*Trial*") ? row.getNumberOfItems() : 0;
        }
        // The practice screen shows the trial category as 9 items ("1 / 9"), so 8 here is that
        // list minus the one word left out.
        assertEquals(8, trial);
    }
}
