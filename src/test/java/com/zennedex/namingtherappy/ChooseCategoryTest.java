/*
 * Exercises the lite edition's Choose categories screen through its list, its Select All box and
 * its Next button, together with the Settings screen that filters its words. Helpers find list
 * rows by their visible labels, tap them as a user would, and then read either the practice intent
 * that Next starts or the alert it shows instead. The tests cover the default Trial tick, the lock
 * on built-in categories, an untick that is kept after leaving the screen, and the child-friendly
 * and syllable settings changing both the counts and the words passed on. Each screen is built by
 * Robolectric from the intent the previous screen fired.
 */
package com.zennedex.namingtherappy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennedex.namingtherappy.screens.choosecategory.ChooseCategoryActivity;
import com.zennedex.namingtherappy.screens.namingpractice.NamingPracticeActivity;
import com.zennedex.namingtherappy.utils.Util;
import com.zennedex.namingtherappy.utils.Word;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChooseCategoryTest {

    /** Home, then Naming practice: the category screen it opens, kept so the phone can pause it. */
    static ActivityController<ChooseCategoryActivity> openCategories(Activity main) {
        // The click only queues an intent. The screen is built from that intent, and setup takes
        // it through create, start and resume.
        main.findViewById(R.id.namingPracticeBtn).performClick();
        ActivityController<ChooseCategoryActivity> screen =
                Robolectric.buildActivity(ChooseCategoryActivity.class, Phone.nextIntent(main)).setup();
        // Runs the tasks queued on the main looper before the caller reads the list.
        Phone.idle();
        return screen;
    }

    private static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.choose_category_listview);
    }

    /**
     * A row matches when any of its labels equals the name. Only rows already laid out as children
     * of the list are searched.
     */
    private static View row(Activity screen, String name) {
        ListView list = list(screen);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Phone.labels(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        // The message lists every label, so a failure shows what the screen actually held.
        throw new AssertionError("no row " + name + " in " + Phone.labels(list));
    }

    private static void tap(Activity screen, String name) {
        ListView list = list(screen);
        int position = list.indexOfChild(row(screen, name));
        // The position is also passed as the item id.
        list.performItemClick(row(screen, name), position, position);
        Phone.idle();
    }

    private static boolean ticked(Activity screen, String name) {
        return ((CheckBox) row(screen, name).findViewById(R.id.choose_category_checkBox)).isChecked();
    }

    /**
     * Asserts that Next started the given screen class, then returns the word list carried under
     * targetList in the bundle extra. A wrong screen fails before the cast is reached.
     */
    private static ArrayList<Word> next(Activity screen, Class<?> mode) {
        screen.findViewById(R.id.choose_category_nextBtn).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(mode.getName(), intent.getComponent().getClassName());
        return (ArrayList<Word>) intent.getBundleExtra("bundle").getSerializable("targetList");
    }

    /**
     * For the case where Next must refuse: no screen may start, and the latest dialog must be
     * showing.
     */
    private static String alertAfterNext(Activity screen) {
        screen.findViewById(R.id.choose_category_nextBtn).performClick();
        Phone.idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    /** Home, then Settings: taps the setting with the given title, types text into the dialog it opens if any, closes Settings. */
    static void useSetting(Activity main, String title, String text) {
        main.findViewById(R.id.action_settings).performClick();
        AppCompatActivity settings = (AppCompatActivity) Phone.follow(main);
        Phone.idle();
        RecyclerView rows = ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentByTag("nt_settings")).getListView();
        // Without a measure and layout, the RecyclerView creates no child views and the loop below
        // would find nothing. The 1000 by 5000 area lets rows down to that height be laid out.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 5000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Phone.labels(rows.getChildAt(i)).contains(title)) {
                rows.getChildAt(i).performClick();
                Phone.idle();
                // With null, only the tap is made. A string is typed into the dialog the setting
                // opens and confirmed with the positive button.
                if (text != null) {
                    android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
                    ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    Phone.idle();
                }
                // Home closes Settings, so the next screen is opened from main.
                settings.findViewById(R.id.action_home).performClick();
                return;
            }
        }
        throw new AssertionError("no setting " + title + " in " + Phone.labels(rows));
    }

    @Test
    public void trialInLiteReachesPracticeWithItsWords() {
        Activity main = Phone.startApp();
        ChooseCategoryActivity screen = openCategories(main).get();

        // Labels alternate between a category name and its item count. Trial is the only category
        // ticked on the first visit.
        assertEquals(Arrays.asList("Animals", "(2 items)", "Food", "(2 items)", "Trial", "(9 items)"),
                Phone.labels(list(screen)));
        assertTrue(ticked(screen, "Trial"));

        ArrayList<Word> targets = next(screen, NamingPracticeActivity.class);
        assertEquals(9, targets.size());
        for (Word word : targets) {
            assertEquals("*Trial*", word.getCategory());
        }
        assertTrue(screen.isFinishing());
        // The selection is saved under the same category name that the words carry.
        assertEquals(Arrays.asList("*Trial*"), Util.getSelectedCategoriesFromSharedPrefs(screen));
    }

    @Test
    public void liteLocksBuiltInCategoriesSelectAllTicksOnlyTrialAndChoiceIsKept() {
        Activity main = Phone.startApp();
        ActivityController<ChooseCategoryActivity> controller = openCategories(main);
        ChooseCategoryActivity screen = controller.get();
        CheckBox selectAll = (CheckBox) screen.findViewById(R.id.selectAllCheckBox);
        TextView selectAllText = (TextView) screen.findViewById(R.id.selectAllCheckBoxText);
        assertTrue(selectAll.isChecked());
        assertEquals("Deselect All", selectAllText.getText().toString());

        // Built-in categories are locked in lite: the tap shows the full-only alert and leaves the
        // box unticked.
        tap(screen, "Animals");
        AlertDialog lock = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(lock.isShowing());
        assertEquals(screen.getString(R.string.choose_category_full_only_message),
                shadowOf(lock).getMessage().toString());
        assertFalse(ticked(screen, "Animals"));
        lock.dismiss();

        // While Trial is ticked, the box reads Deselect All and a click unticks it. Next then
        // refuses with the nothing-selected alert.
        selectAll.performClick();
        Phone.idle();
        assertFalse(ticked(screen, "Trial"));
        assertEquals("Select All", selectAllText.getText().toString());
        assertEquals(screen.getString(R.string.alert_nothing_selected), alertAfterNext(screen));

        // Select All ticks only Trial, so Animals and Food stay unticked.
        selectAll.performClick();
        Phone.idle();
        assertTrue(ticked(screen, "Trial"));
        assertFalse(ticked(screen, "Animals"));
        assertFalse(ticked(screen, "Food"));
        assertEquals("Deselect All", selectAllText.getText().toString());

        // the user's untick is kept for the next visit
        tap(screen, "Trial");
        assertFalse(ticked(screen, "Trial"));
        screen.findViewById(R.id.action_home).performClick();
        assertTrue(screen.isFinishing());
        // The old screen is taken through the rest of its lifecycle before reopening, so the tick
        // that comes back comes from what was saved, not from this instance.
        controller.pause().stop().destroy();
        screen = openCategories(main).get();
        assertFalse(ticked(screen, "Trial"));
        assertEquals("Select All", ((TextView) screen.findViewById(R.id.selectAllCheckBoxText)).getText().toString());
    }

    @Test
    public void childFriendlyAndSyllableSettingsFilterTheWords() {
        Activity main = Phone.startApp();
        // The setting changes with a tap alone. Trial then counts 8 items instead of 9, and Next
        // passes no beer word.
        useSetting(main, "Child Friendly Mode", null);
        ChooseCategoryActivity screen = openCategories(main).get();
        assertEquals(Arrays.asList("Animals", "(2 items)", "Food", "(2 items)", "Trial", "(8 items)"),
                Phone.labels(list(screen)));
        // The log is cleared so that only analytics lines logged from here on are searched.
        ShadowLog.clear();
        ArrayList<Word> targets = next(screen, NamingPracticeActivity.class);
        assertEquals(8, targets.size());
        for (Word word : targets) {
            assertFalse(word.getKeyWord().equals("beer"));
        }
        // Every Start new Session line is joined so that the assertion message shows them all if
        // the flag is missing.
        String session = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            session += item.msg.contains("Start new Session") ? item.msg : "";
        }
        assertTrue(session, session.contains("Child friendly mode=true"));

        // Lite's Settings locks the syllable choice; this is the value the full edition's
        // Settings dialog saves through this call when the user keeps only "5+".
        Util.saveNumberOfSyllablesPref(new ArrayList<>(Arrays.asList(false, false, false, false, true)), main);
        screen = openCategories(main).get();
        // The five flags cover one syllable choice each, and only the last is set. Counts now
        // include only words in that group. Trial stays ticked with 0 items, and Next still
        // refuses.
        assertEquals(Arrays.asList("Animals", "(1 item)", "Food", "(0 item)", "Trial", "(0 item)"),
                Phone.labels(list(screen)));
        assertTrue(ticked(screen, "Trial"));
        assertEquals(screen.getString(R.string.alert_nothing_selected), alertAfterNext(screen));
    }
}
