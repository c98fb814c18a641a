/*
 * Robolectric tests of the settings screen, reached from Main's settings action. The helpers find
 * preferences by the key string behind a string resource in the fragment tagged "nt_settings", and
 * tap a preference by scrolling its row into the RecyclerView and clicking it. The tests check
 * that an entered email becomes the summary and that the four locked items each open a buy dialog
 * without changing any value. They also check that recreating the screen keeps a single settings
 * list, and that choosing British English changes both the card names and the sound files.
 */
package com.zennedex.namingtherappy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zennedex.namingtherappy.screens.Main;
import com.zennedex.namingtherappy.screens.flashcards.FlashcardsActivity;
import com.zennedex.namingtherappy.screens.settings.SettingsActivity;
import com.zennedex.namingtherappy.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Clicks the settings action, then casts what Phone.follow gives for main; the cast throws if
     * any other screen opens.
     */
    static SettingsActivity openSettings(Main main) {
        main.findViewById(R.id.action_settings).performClick();
        return (SettingsActivity) Phone.follow(main);
    }

    /**
     * The key is a string resource id, turned into the preference key string before the lookup.
     */
    static Preference preference(SettingsActivity settings, int key) {
        return fragment(settings).findPreference(settings.getString(key));
    }

    private static PreferenceFragmentCompat fragment(SettingsActivity settings) {
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentByTag("nt_settings");
    }

    /** Taps the preference's row in the settings list. */
    static void tap(SettingsActivity settings, int key) {
        RecyclerView list = fragment(settings).getListView();
        // The preference adapter maps the key string to its row position in the list.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(settings.getString(key));
        // Idling the main looper after the scroll lets the list lay out the row; without it an
        // offscreen row has no view holder, and the next line throws NullPointerException.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Phone.idle();
    }

    @Test
    public void emailIsItsSummaryAndLiteItemsShowTheLiteDialog() {
        SettingsActivity settings = openSettings((Main) Phone.startApp());

        tap(settings, R.string.email_results_to);
        // The email preference opens a support AlertDialog, unlike the locked items below, which
        // open framework ones.
        android.support.v7.app.AlertDialog emailDialog =
                (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) emailDialog.findViewById(android.R.id.edit)).setText("therapist@clinic.example");
        emailDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after OK lets the saved value reach the summary before the assert.
        Phone.idle();
        assertEquals("therapist@clinic.example", preference(settings, R.string.email_results_to).getSummary().toString());

        // The default trial count is read first, so the last assert can show that tapping a locked
        // item saved nothing.
        String trials = Phone.context().getString(R.string.def_value_number_of_trials);
        int[] locked = {R.string.number_of_trials, R.string.describe_mode_cues,
                R.string.number_of_syllables, R.string.customize_word_list};
        // Each locked key must open a dialog that is showing, with the disabled title and a buy
        // button; it is dismissed before the next tap.
        for (int key : locked) {
            tap(settings, key);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
            assertEquals(settings.getString(R.string.disabled_title), shadowOf((AlertDialog) dialog).getTitle());
            assertEquals(settings.getString(R.string.buy), ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getText());
            dialog.dismiss();
        }
        // None of the taps, nor the dialogs they open, started another activity.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals(trials, ((android.support.v7.preference.ListPreference)
                preference(settings, R.string.number_of_trials)).getValue());
    }

    @Test
    public void turningThePhoneKeepsOneSettingsList() {
        Main main = (Main) Phone.startApp();
        main.findViewById(R.id.action_settings).performClick();
        // setup then recreate mimics a rotation; a second fragment added on recreate would make
        // the count below 2.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, Phone.nextIntent(main))
                .setup().recreate().get();
        Phone.idle();
        assertEquals(1, ((ViewGroup) settings.findViewById(R.id.nt_container)).getChildCount());
    }

    @Test
    public void languageSwitchesTheWordListAndTheSounds() {
        Phone.giveMediaInfo();
        Main main = (Main) Phone.startApp();
        SettingsActivity settings = openSettings(main);
        tap(settings, R.string.settings_language_key);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Phone.idle();
        assertEquals("British English", preference(settings, R.string.settings_language_key).getSummary().toString());
        settings.findViewById(R.id.action_home).performClick();
        assertTrue(settings.isFinishing());

        main.findViewById(R.id.flashcardsBtn).performClick();
        Activity chooser = Phone.follow(main);
        // Lite preselects the trial category on a first visit.
        chooser.findViewById(R.id.choose_category_nextBtn).performClick();
        FlashcardsActivity cards = (FlashcardsActivity) Phone.follow(chooser);

        List<String> names = new ArrayList<>();
        List<DataSource> sounds = new ArrayList<>();
        // Folder the media player's data sources are compared against.
        String folder = Util.getAppFolder(cards) + "/sounds/";
        // Nine cards are played; Next is pressed only after the first eight, so no tap follows the
        // last card.
        for (int i = 0; i < 9; i++) {
            cards.findViewById(R.id.naming_image).performClick();
            sounds.add(shadowOf(Util.getMediaPlayer()).getDataSource());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            cards.findViewById(R.id.flashcards_complete_word_btn).performClick();
            names.add(((TextView) cards.findViewById(R.id.flashcards_complete_word_text)).getText().toString());
            if (i < 8) {
                cards.findViewById(R.id.nextBtn).performClick();
                Phone.idle();
            }
        }
        // The names list is the failure message, so a failing run shows which words appeared.
        assertTrue(names.toString(), names.contains("Biscuit") && names.contains("Lorry"));
        assertFalse(names.contains("Cookie"));
        // The British card plays a file whose base stays nt_cookie, with the _uk suffix, even
        // though Cookie is never shown.
        assertTrue(sounds.contains(DataSource.toDataSource(folder + "nt_cookie_uk.m4a")));
    }
}
