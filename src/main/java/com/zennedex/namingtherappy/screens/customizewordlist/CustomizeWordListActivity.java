/*
 * Lets the user choose which words stay in the word list. onCreate builds the list from the merged
 * word map and marks each word checked from the saved selection map, defaulting to checked. Row
 * clicks toggle one word, and a select-all checkbox sets every word at once and tracks whether the
 * selection is all or partial. Pressing home saves every word's state as JSON in shared
 * preferences, keyed by the current language, then closes the screen.
 */
package com.zennedex.namingtherappy.screens.customizewordlist;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.utils.AppActivity;
import com.zennedex.namingtherappy.utils.Util;
import com.zennedex.namingtherappy.utils.Word;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeWordListActivity extends AppActivity {
	/**
	 * Words keyed by the merged word map's own keys; only the values are used to build rows.
	 */
	private HashMap<String, Word> wordMap;
	private ListView customizeListView;
	/**
	 * itemsList and itemsList_pre are filled in the same loop with the same item objects, so they
	 * have equal size and a check change made through one is seen through the other.
	 */
	private ArrayList<CustomizeWordListItem> itemsList;
	public ArrayList<CustomizeWordListItem> itemsList_pre;
	public CustomizeWordListAdapter customizeWordListAdapter;
	public CheckBox selectAllCheckBox;
	public TextView selectAllCheckBoxText;
	SharedPreferences mSharedPrefs;
	private AsyncTask<String, Integer, Void> execute;
	public Boolean selectAllState = true;// if all item checked, this
											// value should be ture.
    ArrayList<Boolean> list;

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customize_word_list);
        // The list view must be found before initData assigns the adapter to it, and the adapter
        // must exist before initSelectAllCheckBox calls updateSelectAllCheckBox, so these three
        // calls depend on this order.
        initCustomizeWordList();
        initData();
		initSelectAllCheckBox();
		ImageView homeButton = (ImageView) findViewById(R.id.action_home);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logFlurryCustomEvent("Customize Word List Screen Done");
                saveList();
				finish();
			}
		});

		TextView title = (TextView) findViewById(R.id.title);

        title.setText(R.string.customize_word_list_title);
	}



    private void initData() {
        // The saved selection is keyed as keyword + "_" + category, the same id that saveList
        // writes.
        HashMap<String, Boolean> map = Util.getCustomizeWordListMap(this);
        wordMap = Util.getMergedWordMap(this);
		itemsList = new ArrayList<CustomizeWordListItem>();
		itemsList_pre = new ArrayList<CustomizeWordListItem>();
		for (final String key : wordMap.keySet()) {
			Word word = wordMap.get(key);
            // A word with no saved entry, or any word when there is no saved map, starts checked.
            Boolean isChecked = true;
            if (map != null)
                if (map.containsKey(word.getKeyWord() + "_" + word.getCategory()))
                    isChecked = map.get(word.getKeyWord() + "_" + word.getCategory());
            CustomizeWordListItem lItem = new CustomizeWordListItem(word,isChecked);
            itemsList.add(lItem);
            itemsList_pre.add(lItem);
		}
		// Both lists are sorted with CustomizeWordListItem.compareTo, so they end in the same
		// order: case-insensitive by display name.
		Collections.sort(itemsList);
		Collections.sort(itemsList_pre);

		customizeWordListAdapter = new CustomizeWordListAdapter(this, itemsList_pre);
        customizeListView.setAdapter(customizeWordListAdapter);
    }

    private void initCustomizeWordList() {
		customizeListView = (ListView) findViewById(R.id.customize_word_list);
		customizeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                // Flips the tapped row's item; the position indexes itemsList_pre because that is
                // the list the adapter shows.
                itemsList_pre.get(position).setIsChecked(!itemsList_pre.get(position).getIsChecked());// update isChecked value.
				customizeWordListAdapter.notifyDataSetChanged();//need to update ui here.

				updateSelectAllCheckBox();
			}
		});
	}

	/**
	 * The select-all box is sticky. While it is checked it stays checked as long as at least one
	 * word is selected. While it is unchecked it becomes checked only when every word is selected.
	 * For example, with three words all checked, unchecking two keeps the box checked; unchecking
	 * the third clears it, and checking all three again sets it.
	 */
	public void updateSelectAllCheckBox() {
		boolean state;
		if(selectAllCheckBox.isChecked())
			state = customizeWordListAdapter.isWordsSelectionValid();
		else
			state = customizeWordListAdapter.isAllItemsSelected();

		selectAllCheckBox.setChecked(state);
		selectAllCheckBoxText.setText(state?R.string.choose_category_deselectall:R.string.choose_category_selectall);
	}


	private void initSelectAllCheckBox() {
		// init select all check box and its text view
		selectAllCheckBox = (CheckBox) findViewById(R.id.selectAllCheckBox);
		selectAllCheckBoxText = (TextView) findViewById(R.id.selectAllCheckBoxText);

		updateSelectAllCheckBox();

		selectAllCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The CheckBox has already toggled itself before onClick runs, so isChecked is its
				// new state. That state is applied to every item.
				Boolean isChecked = ((CheckBox) v).isChecked();
				selectAllState = isChecked;
				if (isChecked) {
					selectAllCheckBoxText.setText(getResources().getString(R.string.choose_category_deselectall));
				} else {
					selectAllCheckBoxText.setText(getResources().getString(R.string.choose_category_selectall));
				}
				// update isChecked value.
				for(int i=0;i<itemsList_pre.size();i++) {
					itemsList_pre.get(i).setIsChecked(isChecked);
				}
				customizeWordListAdapter.notifyDataSetChanged();
			}

		});

	}

    /**
     * Writes one JSON object per word, holding the id keyword + "_" + category and the boolean
     * state, into a single array string.
     */
    private void saveList() {
        JSONArray jsonArray = new JSONArray();
        JSONObject jObject = new JSONObject();
        // The loop bound comes from itemsList while the items come from itemsList_pre; the two
        // lists have equal size and share the same objects, so each item is written once.
        for (int i=0; i< itemsList.size(); i++) {
            CustomizeWordListItem item = itemsList_pre.get(i);
            try {
                jObject = new JSONObject();
                jObject.put("id",item.getWord().getKeyWord() + "_" + item.getWord().getCategory());
                jObject.put("state", item.getIsChecked());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jObject);
        }

      final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Selections are stored per language under "customize_word_list_json" plus the language
        // setting, which falls back to "us", so each language keeps its own word selection.
        String language = sharedPrefs.getString(getString(R.string.settings_language_key), "us");// get the language
        sharedPrefs.edit().putString("customize_word_list_json" + language, jsonArray.toString()).apply();
    }

}
