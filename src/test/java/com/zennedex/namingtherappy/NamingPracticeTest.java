/*
 * Runs naming practice sessions on the trial category: Home, the category chooser, then
 * `NamingPracticeActivity` with 9 items. Small helpers read a view's text or visibility and tap
 * while idling the main looper. `assertPlays` checks the shared `MediaPlayer`'s source and playing
 * state. `shownPicture` polls until the image view holds a bitmap, and `results`/`pick` answer the
 * results dialog. The first test covers cues, scoring, back-and-forth navigation and the results
 * email. The second scores every item correct and checks the dialog's Continue, Try Again and Done
 * rows.
 */
package com.zennedex.namingtherappy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennedex.namingtherappy.screens.namingpractice.NamingPracticeActivity;
import com.zennedex.namingtherappy.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NamingPracticeTest {

    /** Home, Naming practice, Next with the trial category: the practice screen. */
    static NamingPracticeActivity practice(Activity main) {
        Activity categories = ChooseCategoryTest.openCategories(main).get();
        categories.findViewById(R.id.choose_category_nextBtn).performClick();
        return (NamingPracticeActivity) Phone.follow(categories);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling after the click lets work the tap posted to the main looper run before the caller
        // checks the screen.
        Phone.idle();
    }

    /** The file the shared player was last given, relative to the app folder. */
    private static void assertPlays(Activity screen, String file) {
        // The expected source is the full path under the app folder's sounds directory;
        // `DataSource` equality compares it with what the shared player was last given.
        assertEquals(DataSource.toDataSource(Util.getAppFolder(screen) + "/sounds/" + file),
                shadowOf(Util.getMediaPlayer()).getDataSource());
        assertTrue(Util.getMediaPlayer().isPlaying());
    }

    private static Bitmap shownPicture(ImageView image) throws InterruptedException {
        // Up to 1000 rounds of idle plus a 10 ms sleep, about ten seconds, because the picture can
        // arrive from background work.
        for (int i = 0; i < 1000; i++) {
            Phone.idle();
            // The cast assumes a `BitmapDrawable`; its bitmap stays null until the picture has
            // been set.
            Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
            if (bitmap != null) {
                return bitmap;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no picture shown");
    }

    /** Opens the results dialog with the home button and picks a row by its label. */
    private static String results(Activity screen, String row) {
        tap(screen, R.id.action_home);
        return pick(row);
    }

    /** Picks a row of the results dialog by its label; returns the dialog's message. */
    private static String pick(String row) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The message is read before the click, because picking a row may dismiss the dialog.
        String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
        // `clickOnItem` takes an index; a label missing from the items gives `indexOf` -1.
        shadowOf(dialog).clickOnItem(java.util.Arrays.asList(shadowOf(dialog).getItems()).indexOf(row));
        Phone.idle();
        return message;
    }

    @Test
    public void practiceSessionRunsItsCuesAndEndsWithResultsEmail() throws Exception {
        // Without media info the shadow `MediaPlayer` cannot prepare the sound files that the cues
        // and answer buttons play.
        Phone.giveMediaInfo();
        Activity main = Phone.startApp();
        ChooseCategoryTest.useSetting(main, "Email Results To", "therapist@example.com");
        NamingPracticeActivity screen = practice(main);
        // The trial category has 9 items, and the first item has no previous button.
        assertEquals("1 / 9", text(screen, R.id.progressbar_text));
        assertFalse(shown(screen, R.id.prevBtn));

        tap(screen, R.id.practice_cue_completeword);
        String name = text(screen, R.id.naming_name);
        // The complete-word cue reveals the name; its lowercase form is the key for this item's
        // picture and sound files.
        String keyword = name.toLowerCase();
        tap(screen, R.id.practice_cue_firstletter);
        // For example, a name of Apple must show as "A _ _ _ _": the first letter, then " _" once
        // for each of the other 4 letters.
        assertTrue(text(screen, R.id.naming_name).matches(name.substring(0, 1) + "( _){" + (name.length() - 1) + "}"));

        Bitmap picture = shownPicture((ImageView) screen.findViewById(R.id.naming_image));
        // The picture is `nt_<keyword>.jpg` in the unzipped expansion folder, appended without a
        // separator. One pixel at (8, 8) is compared to tie the shown bitmap to that file.
        Bitmap file = BitmapFactory.decodeFile(Util.getUnzippedExpansionFolder(screen) + "nt_" + keyword + ".jpg");
        assertEquals(file.getPixel(8, 8), picture.getPixel(8, 8));

        int[] cues = {R.id.practice_cue_firstsound, R.id.practice_cue_def, R.id.practice_cue_phrasecompletion, R.id.practice_cue_sayword};
        // Paired with the cues by index: first sound plays suffix `_3`, definition `_2`, phrase
        // completion `_1`, say-word none. For keyword apple, the definition plays
        // `nt_apple_2.m4a`.
        String[] sounds = {"_3", "_2", "_1", ""};
        for (int i = 0; i < cues.length; i++) {
            tap(screen, cues[i]);
            assertPlays(screen, "nt_" + keyword + sounds[i] + ".m4a");
            // While a cue's sound plays, the definition cue is disabled; one second of simulated
            // main-looper time is enough for it to be enabled again.
            assertFalse(screen.findViewById(R.id.practice_cue_def).isEnabled());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(screen.findViewById(R.id.practice_cue_def).isEnabled());
        }

        screen.findViewById(R.id.menu_incorrect_btn).performClick();
        assertPlays(screen, "nt_incorrect.m4a");
        // An incorrect answer plays its sound but stays on item 1; only the correct answer moves
        // on after idling.
        assertEquals("1 / 9", text(screen, R.id.progressbar_text));
        screen.findViewById(R.id.menu_correct_btn).performClick();
        assertPlays(screen, "nt_correct.m4a");
        Phone.idle();
        assertEquals("2 / 9", text(screen, R.id.progressbar_text));
        assertTrue(shown(screen, R.id.prevBtn));
        // A new item starts with its name hidden and the back button now shown.
        assertFalse(shown(screen, R.id.naming_name));

        tap(screen, R.id.prevBtn);
        assertEquals("1 / 9", text(screen, R.id.progressbar_text));
        // Returning to an item already scored hides the correct button and shows its name again.
        assertFalse(shown(screen, R.id.menu_correct_btn));
        assertEquals(name, text(screen, R.id.naming_name));
        tap(screen, R.id.nextBtn);
        assertEquals("2 / 9", text(screen, R.id.progressbar_text));
        // Item 1 was answered after cues and an incorrect try, and item 2 correctly with none.
        // That gives 1 of 2 scored items correct without cues: 50%.
        tap(screen, R.id.menu_correct_btn);

        String message = results(screen, "Email Results");
        assertEquals("1/2 (50%) correct without cues", message);
        // The email goes out through a chooser, so the SEND intent is read from `EXTRA_INTENT`.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"therapist@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Naming TherAppy Results", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains("from the Trial category. Of the 2 items scored, the client correctly named 1 (50%) independently"));
        assertTrue(body, body.contains("1/2 (50%) correct without cues"));
        // Sending the results also closes the practice screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lastCorrectAnswerOpensResultsWhoseContinueTryAgainAndDoneWork() {
        Phone.giveMediaInfo();
        NamingPracticeActivity screen = practice(Phone.startApp());
        // Eight correct answers move from item 1 to item 9 without opening results.
        for (int i = 1; i < 9; i++) {
            tap(screen, R.id.menu_correct_btn);
        }
        assertEquals("9 / 9", text(screen, R.id.progressbar_text));
        // The last item has no next button; its correct answer opens the results dialog by itself.
        assertFalse(shown(screen, R.id.nextBtn));
        tap(screen, R.id.menu_correct_btn);
        // Continue only dismisses the dialog; the screen stays open on the last item.
        assertEquals("9/9 (100%) correct without cues", pick("Continue"));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(screen.isFinishing());

        // Try Again still reports 9/9, then restarts at item 1 with next and correct shown and
        // previous hidden.
        assertEquals("9/9 (100%) correct without cues", results(screen, "Try Again"));
        assertEquals("1 / 9", text(screen, R.id.progressbar_text));
        assertTrue(shown(screen, R.id.nextBtn));
        assertFalse(shown(screen, R.id.prevBtn));
        assertTrue(shown(screen, R.id.menu_correct_btn));

        // Done right after a restart reports 0/0 as 0%. It finishes the screen with `RESULT_OK`
        // and a result extra of "done".
        assertEquals("0/0 (0%) correct without cues", results(screen, "Done"));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("done", shadowOf(screen).getResultIntent().getStringExtra("result"));
    }
}
