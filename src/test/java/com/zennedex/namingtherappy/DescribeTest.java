/*
 * Drives Describe mode under Robolectric from the main screen and checks which picture each cue
 * button shows and which sound file it plays. Each test starts the app through Phone and reaches
 * the mode through open, which ticks the Trial category. The first test reads the expected words
 * and questions straight from the bundled US CSV. Its static helpers for tapping, finding list
 * rows, reading the playing sound and answering the end dialog are shared with FlashcardsTest.
 * played is called after every tap that starts a sound, because it lets the clip finish before the
 * next tap.
 */
package com.zennedex.namingtherappy;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zennedex.namingtherappy.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Describe mode; its static screen helpers also serve FlashcardsTest, which shares the way in. */
@RunWith(RobolectricTestRunner.class)
public class DescribeTest {
    /**
     * Fixed prompts for cues 7 to 10, in cue order, so cue7 plays descriptionstartsound.m4a and
     * cue10 plays descriptionsyllables.m4a.
     */
    private static final String[] SOUND_PROMPTS = {"startsound", "endsound", "rhyme", "syllables"};

    @Test
    public void eachCuePlaysThePromptForTheWordShownThroughToTheEndDialog() throws IOException {
        Activity main = Phone.startApp();
        Activity describe = open(main, R.id.describeBtn);
        // Trial words mapped to their six questions; n is the count the progress text must show as
        // its total.
        Map<String, String[]> questions = trialQuestions(describe);
        int n = questions.size();
        TextView progress = (TextView) describe.findViewById(R.id.progressbar_text);
        View prev = describe.findViewById(R.id.prevBtn);
        assertEquals(View.INVISIBLE, prev.getVisibility());

        Set<String> shown = new HashSet<>();
        for (int t = 1; t <= n; t++) {
            assertEquals(t + " / " + n, progress.getText().toString());
            // Each word is identified by the sound its picture plays, so the check does not depend
            // on the order in which words are shown.
            String word = wordShown(describe);
            shown.add(word);
            String[] q = questions.get(word);
            // Cues 1 to 6 depend on the word: the image must come from the resource for question
            // i, and the sound must be description plus the question lowercased, with cue i
            // reading q[i - 1].
            for (int i = 1; i <= 6; i++) {
                ImageButton cue = cue(describe, i);
                assertEquals(word + " Q" + i, Util.getResourceIdForDescribeCueImage(q[i - 1]),
                        shadowOf(cue.getDrawable()).getCreatedFromResId());
                tap(cue);
                assertEquals("description" + q[i - 1].toLowerCase() + ".m4a", played(describe));
            }
            // Cues 7 to 10 are the same on every word; SOUND_PROMPTS[i - 7] maps cue7 to index 0.
            for (int i = 7; i <= 10; i++) {
                tap(cue(describe, i));
                assertEquals("description" + SOUND_PROMPTS[i - 7] + ".m4a", played(describe));
            }
            // On the second word, Prev must return to 1 / n and hide itself again, and Next must
            // bring back the same word rather than a new one.
            if (t == 2) {
                tap(prev);
                assertEquals("1 / " + n, progress.getText().toString());
                assertEquals(View.INVISIBLE, prev.getVisibility());
                tap(describe.findViewById(R.id.nextBtn));
                assertEquals(word, wordShown(describe));
            }
            tap(describe.findViewById(R.id.nextBtn));
        }
        // Since n Next taps were made, equality with the key set shows that each trial word
        // appeared exactly once.
        assertEquals(questions.keySet(), shown);

        // Next on the last word opens the end dialog: continue stays on that word.
        AlertDialog end = endDialog();
        // The item positions used by choose below follow this order: 0 Continue, 1 Try Again, 2
        // Done.
        assertEquals(Arrays.asList("Continue", "Try Again", "Done"), Phone.labels(end.getListView()));
        choose(end, 0);
        assertFalse(end.isShowing());
        assertEquals(n + " / " + n, progress.getText().toString());
        // Back and Home are each expected to reopen the end dialog, which lets the test try Try
        // Again and then Done.
        describe.onBackPressed();
        choose(endDialog(), 1);
        assertEquals("1 / " + n, progress.getText().toString());
        assertEquals(View.INVISIBLE, prev.getVisibility());
        tap(describe.findViewById(R.id.action_home));
        choose(endDialog(), 2);
        assertTrue(describe.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(describe).getResultCode());
        assertEquals("done", shadowOf(describe).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void cueModeShowsOnlyItsGroupOnEveryWord() {
        Activity main = Phone.startApp();
        // Lite locks the cue-mode setting: its Settings item shows the full-version dialog.
        Activity settings = Phone.follow(clicked(main, R.id.action_settings));
        Phone.idle();
        tap(row(settings.getWindow().getDecorView(), "Describe Mode Cues"));
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        assertTrue(Phone.labels(lock.getWindow().getDecorView()).contains("Full Version Only"));
        lock.dismiss();
        settings.finish();

        // Mode 1 must show only cues 1 to 6 and mode 2 only cues 7 to 10, on each of the first two
        // words.
        for (int mode = 1; mode <= 2; mode++) {
            // A choice made where the setting is open (the full edition): the key and value its
            // Settings list writes (describe_mode_cues_values).
            PreferenceManager.getDefaultSharedPreferences(main).edit()
                    .putString(main.getString(R.string.describe_mode_cues), "" + mode).commit();
            Activity describe = open(main, R.id.describeBtn);
            for (int t = 0; t < 2; t++) {
                for (int i = 1; i <= 10; i++) {
                    boolean meaning = i <= 6;
                    assertEquals("mode " + mode + " cue" + i, meaning == (mode == 1),
                            cue(describe, i).getVisibility() == View.VISIBLE);
                }
                tap(describe.findViewById(R.id.nextBtn));
            }
            describe.finish();
        }
    }

    /** Taps the Home button, ticks the Trial category unless ticked and taps Next; returns the mode's screen. */
    static Activity open(Activity main, int button) {
        Phone.giveMediaInfo();
        Activity choose = Phone.follow(clicked(main, button));
        Phone.idle();
        ListView list = (ListView) choose.findViewById(R.id.choose_category_listview);
        View trial = row(list, "Trial");
        // Trial may already be ticked, for example on the second pass of the cue-mode loop;
        // clicking it again would untick it.
        if (!((CheckBox) trial.findViewById(R.id.choose_category_checkBox)).isChecked()) {
            int position = list.getPositionForView(trial);
            assertTrue(list.performItemClick(trial, position, list.getItemIdAtPosition(position)));
        }
        tap(choose.findViewById(R.id.choose_category_nextBtn));
        Activity mode = Phone.follow(choose);
        Phone.idle();
        return mode;
    }

    private static Activity clicked(Activity activity, int id) {
        tap(activity.findViewById(id));
        return activity;
    }

    /** The row of a list on screen (list view or Settings' recycler view) that shows the text. */
    static View row(View view, String text) {
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        // RecyclerView is matched by its simple class name, so it counts without an import. For
        // any other group, the search goes down into the children.
        boolean list = group instanceof AbsListView || group.getClass().getSimpleName().equals("RecyclerView");
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Inside a list, a child is returned as soon as its labels contain the text. Otherwise
            // the search goes deeper, and null means the text is nowhere below this view.
            View found = list && Phone.labels(child).contains(text) ? child : row(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A user's tap: only on a shown, enabled view (the screen is unlocked once a sound ends). */
    static void tap(View view) {
        assertNotNull(view);
        // checkedPerformClick refuses a view that is hidden or disabled, so a tap made while a
        // sound still locks the screen fails here.
        assertTrue(shadowOf(view).checkedPerformClick());
    }

    /** The file under the app's sounds folder now playing; lets it finish. */
    static String played(Activity activity) {
        MediaPlayer player = Util.getMediaPlayer();
        assertNotNull(player);
        ShadowMediaPlayer shadow = shadowOf(player);
        // The player must be started now; a tap that started no sound fails this check rather than
        // returning a stale name.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        String name = null;
        // The file name is found by comparing each file in the sounds folder with the player's
        // data source; null stays if none matches.
        for (File file : new File(Util.getAppFolder(activity), "sounds").listFiles()) {
            if (DataSource.toDataSource(file.getPath()).equals(shadow.getDataSource())) {
                name = file.getName();
            }
        }
        // Advancing the main looper by one second must carry the clip to completion; a longer clip
        // would fail the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadow.getState());
        return name;
    }

    /** Taps the picture and returns the key word whose sound it plays. */
    static String wordShown(Activity activity) {
        tap(activity.findViewById(R.id.naming_image));
        String sound = played(activity);
        // Picture sounds are named nt_ plus the key word, so for example nt_dog.m4a returns dog
        // after the 3-character prefix and the 4-character extension are removed.
        assertTrue(sound, sound.matches("nt_[a-z]+\\.m4a"));
        return sound.substring(3, sound.length() - 4);
    }

    private static ImageButton cue(Activity activity, int i) {
        return (ImageButton) activity.findViewById(
                activity.getResources().getIdentifier("cue" + i, "id", activity.getPackageName()));
    }

    /** Q1..Q6 of the words in the app's own US list that the Trial category offers Describe. */
    private static Map<String, String[]> trialQuestions(Activity activity) throws IOException {
        Map<String, String[]> words = new HashMap<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                activity.getAssets().open("database/db_us.csv"), "UTF-8"));
        // The first line is read and discarded as the header before rows are parsed.
        String line = reader.readLine();
        while ((line = reader.readLine()) != null) {
            String[] row = line.split(",");
            // Column 3 must be the Trial category and column 12 must be y. Columns 13 to 18 become
            // q[0] to q[5].
            if (row[3].equals("*Trial*") && row[12].equals("y")) {
                words.put(row[0], Arrays.copyOfRange(row, 13, 19));
            }
        }
        reader.close();
        return words;
    }

    static AlertDialog endDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be on screen. The cast then requires it to be an AlertDialog.
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    static void choose(AlertDialog dialog, int item) {
        ListView list = dialog.getListView();
        // Clicks the list child at the same index as the position, which matches only while the
        // list is not scrolled; idling afterwards lets the dialog's action run.
        list.performItemClick(list.getChildAt(item), item, list.getItemIdAtPosition(item));
        Phone.idle();
    }
}
