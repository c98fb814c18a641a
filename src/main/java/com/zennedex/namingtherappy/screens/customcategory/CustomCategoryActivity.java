/*
 * Screen listing the user's custom categories with their word counts, followed by a final "Add new
 * Category" row. initData rebuilds the word map, the per-category counts and the list from the
 * parsed CSV and the category names saved in shared preferences. refreshListView reruns initData
 * and copies the new list into the adapter, on every resume and on an OK result from the item
 * screen. Tapping a category opens CustomItemListActivity for it; tapping the last row opens it in
 * create mode, unless the lite build already has a category. Single and bulk deletes collect the
 * matching words and hand them to Util before refreshing.
 */
package com.zennedex.namingtherappy.screens.customcategory;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.screens.backup.BackupCustomActivity;
import com.zennedex.namingtherappy.screens.choosecategory.ChooseCategoryListItem;
import com.zennedex.namingtherappy.screens.dialogs.LiteDialogFragment;
import com.zennedex.namingtherappy.utils.AppActivity;
import com.zennedex.namingtherappy.utils.Collector;
import com.zennedex.namingtherappy.utils.Util;
import com.zennedex.namingtherappy.utils.Word;
import com.zennedex.therappylib.util.Flurry;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class CustomCategoryActivity extends AppActivity {
	/**
	 * The last element is always the "Add new Category" row, and both the adapter's view types and
	 * the click handler depend on that.
	 */
	private ArrayList<ChooseCategoryListItem> addNewCategoryArrayList;
	private CustomCategoryListAdapter categoryListAdapter;
	private ListView lView;
	private Context mContext;
	private HashMap<String, Word> wordList;
	/**
	 * Maps each category name, as stored on the words, to how many words carry it.
	 */
	private HashMap<String, Integer> categoryMap;
	/**
	 * Constant true, so the backup button is hidden and the one-category lite limit applies.
	 */
	private boolean mIsLiteVersion = "lite".contains("lite");
	private View mBackupButton;
	

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logFlurryCustomEvent("Customisation Screen");
		mContext = this;
		setContentView(R.layout.activity_custom_category);
		
		Toolbar t = (Toolbar) findViewById(R.id.toolbar);
	    t.setTitle("");
	    setSupportActionBar(t);
		
		lView = (ListView) findViewById(R.id.choose_custom_category_listview);
		// This must run in onCreate before onResume, because refreshListView uses the adapter
		// created here.
		initCategoryListView();
		initDeleteAll();
		mBackupButton = findViewById(R.id.backupButton);
		if(mIsLiteVersion){
			mBackupButton.setVisibility(View.GONE);
		}else{
			mBackupButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Flurry.logEvent("CUSTOMISATION BACKUP SCREEN");
					startActivity(new Intent(CustomCategoryActivity.this, BackupCustomActivity.class));
				}
			});
		}
		
		ImageView home = (ImageView) findViewById(R.id.action_home);
		home.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Customisation info is collected before returning RESULT_OK to the caller.
				Util.collectCustomisationInfo(mContext);
				Intent returnIntent = new Intent();
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		});
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.choose_custom_category_title);
	}
	
	/**
	 * Asks for confirmation. On OK, it gathers every word whose category matches the item's name,
	 * ignoring case, passes them with the name to Util.deleteCustomCategory, and reloads the list.
	 */
	public void deleteRow(final ChooseCategoryListItem item, View view){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mContext.getResources().getString(R.string.delete_category_dialog_msg));
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Collector.collectData("Customisation Delete Category", mContext);
				ArrayList<Word> words = new ArrayList<Word>();
				for (String key : wordList.keySet()) {
					// Case is ignored here, so a word filed under "Pets" is deleted along with a
					// category named "pets".
					if(wordList.get(key).getCategory().toLowerCase().equals(item.getName().toLowerCase())){
						words.add(wordList.get(key));
					}
				}
				
				Util.deleteCustomCategory(mContext, item.getName(), words);
				refreshListView();
			}
		});
		builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private void initDeleteAll(){
		ImageView deleteAll = (ImageView) findViewById(R.id.deleteAllButton);
		deleteAll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Collector.collectData("Customisation Delete All Categories", mContext);
						// The loop stops at size()-1 to skip the "Add new Category" row: with two
						// categories the list has 3 entries and i runs 0 and 1.
						for (int i = 0; i < addNewCategoryArrayList.size() - 1; i++) {
							ChooseCategoryListItem item = addNewCategoryArrayList.get(i);
							ArrayList<Word> words = new ArrayList<Word>();
							for (String key : wordList.keySet()) {
								if(wordList.get(key).getCategory().toLowerCase().equals(item.getName().toLowerCase())){
									words.add(wordList.get(key));
								}
							}
							
							Util.deleteCustomCategory(mContext, item.getName(), words);
						}
						// This runs after the per-category deletes so that the shared category
						// store is cleared as a whole.
						Util.deleteAllCustomCategories(mContext);
						refreshListView();
					}
				});
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				builder.setMessage(R.string.delete_all_dialog_msg);
				AlertDialog dialog = builder.create();
				dialog.show();
				
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshListView();
	}
	
	/**
	 * Counts the words in each category, e.g. three words with category "Pets" give categoryMap
	 * "Pets" -> 3. It then lists each saved category with its count, or 0 when no word uses it. A
	 * JSONException skips only that entry and keeps the rest.
	 */
	private void initData(){
		wordList = Util.parseCSVFile2(mContext);
		
		categoryMap = new HashMap<String, Integer>();
		for(String key : wordList.keySet())
		{
			String cat = wordList.get(key).getCategory();
			if(categoryMap.containsKey(cat))
				categoryMap.put(cat, categoryMap.get(cat)+1);
			else
				categoryMap.put(cat, 1);
		}
		addNewCategoryArrayList = new ArrayList<ChooseCategoryListItem>();
		JSONArray savedCategories = Util.getCategoriesFromSharedPrefs(mContext);
		if (savedCategories != null) { 
			for (int i=0;i<savedCategories.length();i++){ 
				try {
					String currentSaved = savedCategories.get(i).toString();
					int numberOfItems = 0; 
					if(categoryMap.containsKey(currentSaved)) {
						numberOfItems = categoryMap.get(currentSaved);
					}
					addNewCategoryArrayList.add(new ChooseCategoryListItem(savedCategories.get(i).toString(), numberOfItems, false));
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
		}
		// Appended last so that it always sits at the final position.
		addNewCategoryArrayList.add(new ChooseCategoryListItem("Add new Category",0, false));	
	}
	
	/**
	 * initData swaps in a new list, but ArrayAdapter's clear and add modify the list given to its
	 * constructor, which is also the adapter's mValues. Refilling it keeps the adapter's size and
	 * view-type checks in step with the new data.
	 */
	public void refreshListView(){
		initData();
		categoryListAdapter.clear();
		for (int i = 0; i<addNewCategoryArrayList.size(); i++) {
			categoryListAdapter.add(addNewCategoryArrayList.get(i));
		}
		categoryListAdapter.notifyDataSetChanged();
	}
	
	

	private void initCategoryListView() {
		initData();
		
		categoryListAdapter = new CustomCategoryListAdapter(this, addNewCategoryArrayList);
		lView.setAdapter(categoryListAdapter);
 
		// ListView Item Click Listener
		lView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Intent i = new Intent(getApplicationContext(), CustomItemListActivity.class);
				
				// The last position is the add row. In the lite build, size >= 2 means one
				// category already exists, so only the dialog is shown. Otherwise "type" true asks
				// the item screen to create a category, and false opens the named one.
				if(position == addNewCategoryArrayList.size()-1){
					if(addNewCategoryArrayList.size() >= 2 && mIsLiteVersion) {
						showLiteDialog();
						return;
					} else {
						i.putExtra("type", true);
					}
				}
				else{
					i.putExtra("type", false);
					i.putExtra("custom_name", addNewCategoryArrayList.get(position).getName().toString());
				}
				
				startActivityForResult(i, 3);
			}

		});

	}
	
	private void showLiteDialog() {
		DialogFragment dialogFragment = LiteDialogFragment.newInstance(R.string.disabled_text_categories);
	    dialogFragment.show(getSupportFragmentManager(), null);
		
	}

	/**
	 * Any request code is accepted; only RESULT_OK triggers a reload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reload the categories after a successful result
		if (resultCode == Activity.RESULT_OK) {
			refreshListView();
		}
	}
}
