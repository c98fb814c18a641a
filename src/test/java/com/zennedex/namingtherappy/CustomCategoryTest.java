/*
 * Covers custom categories, from the Add button of Choose categories through the category list and
 * each category's item list, and on into practice. The tests use CustomItemTest's helpers: these
 * start each screen from the intent the previous one fired, and back hands a finished screen's
 * result to the screen that asked for it. The tests check the lite limit of one category, name
 * checks, and a rename that carries along the item files, the db2.csv line and the saved category
 * name. They also check saving across a rotation and deleting after a confirm.
 */
package com.zennedex.namingtherappy;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennedex.namingtherappy.screens.customcategory.CustomItemListActivity;
import com.zennedex.namingtherappy.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import static com.zennedex.namingtherappy.CustomItemTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Custom categories, from the add button of Choose categories. */
@RunWith(RobolectricTestRunner.class)
public class CustomCategoryTest {

    @Test
    public void aCategoryWithOneItemShowsOnChooseCategoriesAndPlaysInPractice() throws IOException {
        Activity choose = choose();
        Activity categories = categories(choose);
        // With no categories yet, the add row is the only row.
        assertEquals(Arrays.asList("Add new category"), labels(categories));
        Activity list = newCategory(categories);
        addItem(list, "Dog");
        list.findViewById(R.id.action_home).performClick();
        back(list, categories);
        // The rows are one category, shown as a name and a count, followed by the add row, so
        // position 1 is Add new category.
        assertEquals(Arrays.asList("Custom Category", "(1 item)", "Add new category"), labels(categories));
        // A second category is refused in lite with an alert, and no screen starts.
        tapRow(categories, LIST, 1);
        assertEquals(categories.getString(R.string.disabled_text_categories), alert());
        assertNull(shadowOf(categories).getNextStartedActivity());

        categories.findViewById(R.id.action_home).performClick();
        back(categories, choose);
        // Rows are looked up by name rather than by fixed positions.
        int trial = choiceRow(choose, "Trial");
        int custom = choiceRow(choose, "Custom Category");
        assertEquals("(1 item)", choice(choose, custom).get(1));
        // Unticks Trial, which is ticked by default, and ticks the custom category, so practice
        // uses only the custom item.
        tapRow(choose, R.id.choose_category_listview, trial);
        tapRow(choose, R.id.choose_category_listview, custom);
        assertNull(alert());
        choose.findViewById(R.id.choose_category_nextBtn).performClick();
        Activity practice = Phone.follow(choose);
        practice.findViewById(R.id.practice_cue_firstletter).performClick();
        // The first-letter cue shows the first letter followed by one underscore for each
        // remaining letter of Dog.
        assertEquals("D _ _", ((TextView) practice.findViewById(R.id.naming_name)).getText().toString());
        PLAYED.clear();
        // The definition cue plays the item's _2 sound file.
        practice.findViewById(R.id.practice_cue_def).performClick();
        assertEquals(Arrays.asList(DataSource.toDataSource(Util.getAppFolder(practice) + "/sounds/" + DOG + "_2.m4a")), PLAYED);
    }

    @Test
    public void namesAreCheckedAndARenameMovesItsItemsFilesAndSavedName() throws IOException {
        Activity categories = categories(choose());
        Activity list = newCategory(categories);
        EditText title = (EditText) list.findViewById(R.id.title);
        // A name needs at least one letter and must not match an existing category. Because
        // animals is refused against Animals, the match ignores case.
        title.setText(" 12 ");
        // The name is checked when Add new item is tapped; a refused name starts no screen.
        tapRow(list, LIST, 0);
        assertEquals("Category name must contain at least one letter.", alert());
        title.setText("animals");
        tapRow(list, LIST, 0);
        assertEquals("This category already exists.", alert());
        assertNull(shadowOf(list).getNextStartedActivity());
        title.setText("Pets");
        addItem(list, "Dog");
        list.findViewById(R.id.action_home).performClick();
        back(list, categories);
        assertEquals(Arrays.asList("Pets", "(1 item)", "Add new category"), labels(categories));

        tapRow(categories, LIST, 0);
        list = open(categories);
        title = (EditText) list.findViewById(R.id.title);
        assertEquals("Pets", title.getText().toString());
        // The file id of Dog while its category is Pets; the rename below must change it.
        String pets = "RG9n_!_UGV0cw==";
        title.setText("Food");
        // Leaving by home saves a rename. A clash shows the alert instead, and the screen stays
        // open with its files unchanged.
        list.findViewById(R.id.action_home).performClick();
        assertEquals("This category already exists.", alert());
        assertFalse(list.isFinishing());
        assertEquals(added(pets), files(list));
        title.setText("Farm");
        list.findViewById(R.id.action_home).performClick();
        back(list, categories);
        assertEquals(Arrays.asList("Farm", "(1 item)", "Add new category"), labels(categories));
        // After the rename, the item's file names, the category field in db2.csv and the saved
        // category list all use the new name.
        String farm = "RG9n_!_RmFybQ==";
        assertEquals(added(farm), files(list));
        // The 1 is the syllable count an item gets when no syllable button is tapped.
        assertEquals(farm + ",,RmFybQ==,," + farm + ".jpg,1,y,y,y,y,n,y,Texture,Smell,Taste,Colour\n",
                read(new File(Util.getAppFolder(list), "db2.csv")));
        assertEquals("[\"RmFybQ==\"]", Util.getCategoriesFromSharedPrefs(list).toString());
    }

    @Test
    public void aNewCategoryStillUnsavedWhenThePhoneTurnsIsSavedOnExit() {
        Activity categories = categories(choose());
        tapRow(categories, LIST, 0);
        Intent asked = Phone.nextIntent(categories);
        // recreate stands for a rotation while the new category is still unsaved. It returns a new
        // activity instance, so that instance is registered in ASKED for back to find its request.
        Activity list = Robolectric.buildActivity(CustomItemListActivity.class, asked).setup().recreate().get();
        ASKED.put(list, asked);
        list.findViewById(R.id.action_home).performClick();
        back(list, categories);
        assertEquals("Custom Category", labels(categories).get(0));
        assertEquals("[\"Q3VzdG9tIENhdGVnb3J5\"]", Util.getCategoriesFromSharedPrefs(list).toString());
    }

    @Test
    public void deleteOneAndDeleteAllAfterTheirConfirm() throws IOException {
        Activity categories = categories(choose());
        Activity list = newCategory(categories);
        addItem(list, "Dog");
        list.findViewById(R.id.action_home).performClick();
        back(list, categories);
        // Cancel keeps the category. OK removes it together with its files, its db2.csv lines and
        // its saved name.
        row(categories, 0).findViewById(R.id.custom_category_delete).performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("Custom Category", "(1 item)", "Add new category"), labels(categories));
        row(categories, 0).findViewById(R.id.custom_category_delete).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Add new category"), labels(categories));
        assertEquals(added(), files(categories));
        assertEquals("", read(new File(Util.getAppFolder(categories), "db2.csv")));
        // Deleting the last category one by one leaves an empty saved list.
        assertEquals("[]", Util.getCategoriesFromSharedPrefs(categories).toString());

        list = newCategory(categories);
        addItem(list, "Cat");
        list.findViewById(R.id.action_home).performClick();
        back(list, categories);
        categories.findViewById(R.id.deleteAllButton).performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        // One category row plus the add row.
        assertEquals(2, count(categories));
        categories.findViewById(R.id.deleteAllButton).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Add new category"), labels(categories));
        assertEquals(added(), files(categories));
        assertEquals("", read(new File(Util.getAppFolder(categories), "db2.csv")));
        // Delete all removes the saved list itself, so it reads as null rather than as an empty
        // list.
        assertNull(Util.getCategoriesFromSharedPrefs(categories));
    }

    /** The position of the Choose categories row with this name. */
    private static int choiceRow(Activity choose, String name) {
        // Scans positions from 0 until a row's first label equals the name; the loop has no upper
        // bound.
        for (int i = 0; ; i++) {
            if (choice(choose, i).get(0).equals(name)) {
                return i;
            }
        }
    }

    private static List<String> choice(Activity choose, int position) {
        ListView list = (ListView) choose.findViewById(R.id.choose_category_listview);
        // getView with a null convertView builds the row from the adapter, whether or not it is
        // laid out.
        return Phone.labels(list.getAdapter().getView(position, null, list));
    }
}
