/*
 * Robolectric tests of the trial list. One test fills the shared Singleton with the word lists of
 * three categories, sets the trial count, and checks what Util.getTargetsList returns. The other
 * checks that the practice screen runs the chosen count even when fewer words exist, repeating the
 * list in order.
 */
package com.zennedex.namingtherappy;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.zennedex.namingtherappy.screens.namingpractice.NamingPracticeActivity;
import com.zennedex.namingtherappy.utils.Singleton;
import com.zennedex.namingtherappy.utils.Util;
import com.zennedex.namingtherappy.utils.Word;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The trial list the modes get: Util.getTargetsList and the practice screen's padding. */
@RunWith(RobolectricTestRunner.class)
public class TargetsListTest {

    /**
     * The number of trials is a setting lite's Settings locks; this writes the value the full
     * edition's Settings list saves under the same key when the user picks it.
     */
    private static void chooseTrials(Activity main, String trials) {
        // commit writes synchronously, so the next getTargetsList call sees the new count; the
        // value is saved as a String.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString(main.getString(R.string.number_of_trials), trials).commit();
    }

    private static int count(List<Word> words, String category) {
        int n = 0;
        for (Word word : words) {
            n += word.getCategory().equals(category) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void roundRobinTakesFromEveryCategoryAndCapsAtTheWordsThereAre() {
        Activity main = Phone.startApp();
        // the word lists of three chosen categories, one list each, as the category screen sets them
        ArrayList<ArrayList<Word>> chosen = new ArrayList<>();
        // Each category's list is built from the parsed CSV words, in the order parseCSVFile's map
        // iterates.
        for (String category : Arrays.asList("*Trial*", "animals", "food")) {
            ArrayList<Word> words = new ArrayList<>();
            for (Word word : Util.parseCSVFile(main).values()) {
                if (word.getCategory().equals(category)) {
                    words.add(word);
                }
            }
            chosen.add(words);
        }
        // The chosen lists go on the shared Singleton before any getTargetsList call.
        Singleton.getInstance().setCategoriesArray(chosen);

        chooseTrials(main, "10");
        // The lists hold 9 trial words, 2 animals and 2 food, 13 in all, so ten trials take every
        // animal and food word and 6 of the trial words, with no repeats.
        ArrayList<Word> ten = Util.getTargetsList(main);
        assertEquals(10, ten.size());
        assertEquals(10, new HashSet<>(ten).size());
        assertEquals(6, count(ten, "*Trial*"));
        assertEquals(2, count(ten, "animals"));
        assertEquals(2, count(ten, "food"));

        chooseTrials(main, "20");
        // Asking for 20 gives only the 13 words there are, each once.
        assertEquals(13, new HashSet<>(Util.getTargetsList(main)).size());
        assertEquals(13, Util.getTargetsList(main).size());
        // A count of -1 also yields all 13 words.
        chooseTrials(main, "-1");
        assertEquals(13, new HashSet<>(Util.getTargetsList(main)).size());
        // The first list still holds 9 words, so getTargetsList left the caller's lists unchanged.
        assertEquals(9, chosen.get(0).size());
    }

    @Test
    public void practicePadsTheTrialsBeyondTheWordsWithFreshCopies() {
        Phone.giveMediaInfo();
        Activity main = Phone.startApp();
        chooseTrials(main, "20");
        NamingPracticeActivity screen = NamingPracticeTest.practice(main);
        // The intent carries only the 9 words, yet the progress shows 20 trials.
        assertEquals(9, ((List<?>) screen.getIntent().getBundleExtra("bundle").getSerializable("targetList")).size());
        assertEquals("1 / 20", NamingPracticeTest.text(screen, R.id.progressbar_text));
        List<String> names = new ArrayList<>();
        // Each trial's name stays hidden until the complete-word cue is tapped, and is recorded
        // then.
        for (int i = 0; i < 20; i++) {
            assertFalse(NamingPracticeTest.shown(screen, R.id.naming_name));
            NamingPracticeTest.tap(screen, R.id.practice_cue_completeword);
            names.add(NamingPracticeTest.text(screen, R.id.naming_name));
            NamingPracticeTest.tap(screen, R.id.nextBtn);
        }
        assertEquals("20 / 20", NamingPracticeTest.text(screen, R.id.progressbar_text));
        // 20 = 9 + 9 + 2: trials 10 to 18 repeat the first nine in order, and 19 and 20 repeat the
        // first two.
        assertEquals(9, new HashSet<>(names).size());
        assertEquals(names.subList(0, 9), names.subList(9, 18));
        assertEquals(names.subList(0, 2), names.subList(18, 20));
    }
}
