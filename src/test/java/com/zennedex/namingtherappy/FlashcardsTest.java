/*
 * Drives Flashcards mode through the same screens as Describe by reusing DescribeTest's static
 * helpers. One test walks every Trial card, checking that the word is revealed, capitalised and
 * spoken and that state is kept on Prev, and then goes through the end dialog. The other adds a
 * custom Dog item and checks that built-in cards shown before or after it fill the image width
 * again. Expected words come from the bundled US CSV.
 */
package com.zennedex.namingtherappy;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static com.zennedex.namingtherappy.DescribeTest.choose;
import static com.zennedex.namingtherappy.DescribeTest.endDialog;
import static com.zennedex.namingtherappy.DescribeTest.played;
import static com.zennedex.namingtherappy.DescribeTest.tap;
import static com.zennedex.namingtherappy.DescribeTest.wordShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlashcardsTest {

    @Test
    public void eachCardShowsAndPlaysItsWordThroughToTheEndDialog() throws IOException {
        Activity cards = DescribeTest.open(Phone.startApp(), R.id.flashcardsBtn);
        Map<String, String> names = trialNames(cards);
        int n = names.size();
        TextView progress = (TextView) cards.findViewById(R.id.progressbar_text);
        TextView word = (TextView) cards.findViewById(R.id.flashcards_complete_word_text);
        View wholeWord = cards.findViewById(R.id.flashcards_complete_word_btn);
        View prev = cards.findViewById(R.id.prevBtn);

        String first = null;
        for (int t = 1; t <= n; t++) {
            assertEquals(t + " / " + n, progress.getText().toString());
            String key = wordShown(cards);
            // Removing each shown key means a repeated or unexpected word returns null and fails
            // at the substring below; an empty map at the end shows every card was seen.
            String name = names.remove(key);
            assertEquals(View.INVISIBLE, word.getVisibility());
            tap(wholeWord);
            assertEquals(View.VISIBLE, word.getVisibility());
            // The name is expected with its first letter capitalised, so dog is shown as Dog.
            assertEquals(name.substring(0, 1).toUpperCase() + name.substring(1), word.getText().toString());
            tap(word);
            assertEquals("nt_" + key + ".m4a", played(cards));
            // On the first card the whole-word button is also shown to toggle the word off and on,
            // and the card is left with its word visible.
            if (t == 1) {
                first = key;
                tap(wholeWord);
                assertEquals(View.INVISIBLE, word.getVisibility());
                tap(wholeWord);
            }
            // Returning to card 1 must show the same word, still revealed, before Next brings back
            // the second card.
            if (t == 2) {
                // Back on the first card its word is still shown, as it was left.
                tap(prev);
                assertEquals("1 / " + n, progress.getText().toString());
                assertEquals(first, wordShown(cards));
                assertEquals(View.VISIBLE, word.getVisibility());
                tap(cards.findViewById(R.id.nextBtn));
                assertEquals(key, wordShown(cards));
            }
            tap(cards.findViewById(R.id.nextBtn));
        }
        assertTrue(names.isEmpty());

        // Continue keeps the last card with its word visible. Try Again returns to 1 / n with the
        // word hidden, and Done finishes with result done.
        choose(endDialog(), 0);
        assertEquals(n + " / " + n, progress.getText().toString());
        assertEquals(View.VISIBLE, word.getVisibility());
        cards.onBackPressed();
        choose(endDialog(), 1);
        assertEquals("1 / " + n, progress.getText().toString());
        assertEquals(View.INVISIBLE, word.getVisibility());
        tap(cards.findViewById(R.id.action_home));
        choose(endDialog(), 2);
        assertTrue(cards.isFinishing());
        assertEquals("done", shadowOf(cards).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void aBuiltInPictureAfterACustomOneFillsTheImageAreaAgain() throws IOException {
        // Sets up a custom category holding a Dog item before the app starts, so Choose Category
        // lists it.
        CustomItemTest.addItem(CustomItemTest.newCategory(CustomItemTest.categories(CustomItemTest.choose())), "Dog");
        Activity main = Phone.startApp();
        tap(main.findViewById(R.id.flashcardsBtn));
        Activity choose = Phone.follow(main);
        ListView list = (ListView) choose.findViewById(R.id.choose_category_listview);
        View custom = DescribeTest.row(list, "Custom Category");
        list.performItemClick(custom, list.getPositionForView(custom), 0);
        tap(choose.findViewById(R.id.choose_category_nextBtn));
        Activity cards = Phone.follow(choose);
        Phone.idle();

        // forward through the ten cards, then back: a built-in card follows the custom one either way
        Set<Integer> builtInWidths = new HashSet<>();
        boolean customShown = false;
        // Nineteen views: t = 0 to 8 tap Next to reach the tenth card, t = 9 to 17 tap Prev back
        // to the first, and t = 18 only reads.
        for (int t = 0; t < 19; t++) {
            tap(cards.findViewById(R.id.naming_image));
            boolean isCustom = played(cards).equals(CustomItemTest.DOG + ".m4a");
            int width = cards.findViewById(R.id.naming_image).getLayoutParams().width;
            // The custom card counts as shown only if it was laid out with a positive width.
            customShown |= isCustom && width > 0;
            if (!isCustom) {
                builtInWidths.add(width);
            }
            if (t < 18) {
                tap(cards.findViewById(t < 9 ? R.id.nextBtn : R.id.prevBtn));
            }
        }
        assertTrue(customShown);
        // Every built-in card, whether reached before or after the custom one, must have width
        // MATCH_PARENT.
        assertEquals(Collections.singleton(ViewGroup.LayoutParams.MATCH_PARENT), builtInWidths);
    }

    /** Key word to name of the words in the app's own US list that the Trial category offers Flashcards. */
    private static Map<String, String> trialNames(Activity activity) throws IOException {
        Map<String, String> names = new HashMap<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                activity.getAssets().open("database/db_us.csv"), "UTF-8"));
        String line = reader.readLine();
        while ((line = reader.readLine()) != null) {
            String[] row = line.split(",");
            // Column 10 marks a word offered to Flashcards. Column 0 is the key that matches the
            // sound name, and column 1 is the displayed name.
            if (row[3].equals("*Trial*") && row[10].equals("y")) {
                names.put(row[0], row[1]);
            }
        }
        reader.close();
        return names;
    }
}
