/*
 * Edits one custom category. It lists that category's words from the CSV store, followed by a
 * trailing "Add New Item" row, and opens AddItemActivity to add or edit a word. It can also delete
 * one word or all of them. On leaving through the home button it saves a new category to shared
 * preferences or renames an existing one. onCreate resolves the readable category name, then
 * initCategoryListView calls initData to build addNewItem and binds the adapter. Every later
 * change goes through initData followed by refreshListView. The category name, the item list and
 * the word map are static fields.
 */
package com.zennedex.namingtherappy.screens.customcategory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zennedex.namingtherappy.BuildConfig;
import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.screens.customcategoryitem.AddItemActivity;
import com.zennedex.namingtherappy.screens.dialogs.LiteDialogFragment;
import com.zennedex.namingtherappy.utils.AppActivity;
import com.zennedex.namingtherappy.utils.Collector;
import com.zennedex.namingtherappy.utils.Util;
import com.zennedex.namingtherappy.utils.Word;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("DefaultLocale")
public class CustomItemListActivity extends AppActivity {


	//Edit text custom category name
		private EditText mEditTextCategoryName;
		/**
		 * Readable (decoded) category name. It is base64-encoded whenever it is compared with a
		 * word's stored category or written to preferences.
		 */
		private static String mCategoryName;	
		/**
		 * True once the category exists in shared preferences. Existing categories start true (see
		 * onCreate); new ones become true in saveToSharedPrefs.
		 */
		private boolean mSaved = false;
		
		private static Boolean mCreateNew = false;
		
		private CustomCategoryItemListAdapter categoryItemListAdapter;

		private Context mContext;
		/**
		 * The category's words followed by exactly one placeholder, which is always last. Position
		 * size()-1 therefore means "add new". initData replaces this list with a new one.
		 */
		private static ArrayList<CustomItem> addNewItem;

		private static final String MESSAGE_CATEGORY_EXISTS = "This category already exists.";
		private static final String MESSAGE_AT_LEAST_ONE_LETTER = "Category name must contain at least one letter.";

		private static HashMap<String, Word> wordList;
		
		/**
		 * True when the build flavor name contains "lite". The item click handler then limits the
		 * category to one word.
		 */
		private boolean mIsLiteVersion = BuildConfig.FLAVOR.contains("lite");


		@Override 
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			Intent intent = getIntent();
			mCreateNew = intent.getExtras().getBoolean("type");
			// An existing category arrives base64-encoded in "custom_name" and is decoded for
			// display. A new one gets a generated unique name.
			if(!mCreateNew){
				mCategoryName = intent.getStringExtra("custom_name");
				mCategoryName  = Util.base64Decode(mCategoryName);
			}else{
				mCategoryName = Util.getNextUniqueCustomCategoryName(this);
			}
			mContext = this;

					
			// onSaveInstanceState stores false once the category is saved, so a restored state then
			// takes this branch and reopens the saved name as an existing category. An unsaved new
			// category stays new.
			if(savedInstanceState!=null && savedInstanceState.containsKey("shouldRecreate")){
				if(!savedInstanceState.getBoolean("shouldRecreate")){
					mCategoryName = savedInstanceState.getString("mCategoryName");
					mCreateNew=false;
				}

			}
			setContentView(R.layout.activity_custom_category_item);
			mEditTextCategoryName = (EditText) findViewById(R.id.title);
			// The user may edit this text. handleExit compares it with mCategoryName to decide
			// whether a rename is needed.
			mEditTextCategoryName.setText(mCategoryName);

			if(!mCreateNew){
				mSaved=true;
			}

			Toolbar t = (Toolbar)findViewById(R.id.toolbar);
			t.setTitle("");
			setSupportActionBar(t);

			initDeleteAll();

			initCategoryListView();

			View home = t.findViewById(R.id.action_home);
			// The home button exits with result true, which renames or saves before finishing.
			// Back exits with false and skips both.
			home.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleExit(true);	
				}
			});
		}
		

		/**
		 * Writes false for a saved category so that recreation restores the name instead of
		 * generating a new one.
		 */
		@Override
	    protected void onSaveInstanceState(Bundle outState) {
	    	outState.putBoolean("shouldRecreate", !mSaved);
	    	outState.putString("mCategoryName", mCategoryName);
	        super.onSaveInstanceState(outState);
	    }

		/****************************** DELETE ALL ROWS LOGIC*****************************************/
		private void initDeleteAll() {
			ImageView deleteAll = (ImageView) findViewById(R.id.deleteAllButton);
			deleteAll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Collector.collectData("Customisation Delete All Categories", mContext);
							// Deletes each listed word, then rebuilds addNewItem from the CSV and
							// repopulates the adapter so only the remaining words show.
							for (int i = 0; i < addNewItem.size(); i++) {
								Util.deleteCustomItem(mContext, addNewItem.get(i).getWord());
							}
							initData();
							refreshListView();
						}

					});
					builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.setMessage(R.string.delete_all_items_dialog_msg);
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			});
		}
		
		/**
		 * Keeps every parsed word whose stored category equals the encoded category name, ignoring
		 * case. HashMap key order sets the row order. The placeholder is appended afterwards, so
		 * even an empty category yields one row.
		 */
		public void initData(){
			
			addNewItem = new ArrayList<>();
			
			wordList = Util.parseCSVFile2(mContext);
			
			// List of all given category items
			for(String wordName: wordList.keySet()){
				if(wordList.get(wordName).getCategory().equalsIgnoreCase(Util.base64Encode(mCategoryName))){
					addNewItem.add(new CustomItem(wordList.get(wordName), true));
				}
			}

			
			// Empty word for Add new item postion on ListView
			Word placeholderWord = new Word();
			placeholderWord.setName("Add New Item");
			placeholderWord.setImage("a");
			addNewItem.add(new CustomItem(placeholderWord, false));
		}

		/**
		 * Re-adds from the current addNewItem rather than relying on the list the adapter was
		 * built with, because initData swaps in a new list object.
		 */
		public void refreshListView() {
			categoryItemListAdapter.clear();
			for (int i = 0; i < addNewItem.size(); i++) {
				categoryItemListAdapter.add(addNewItem.get(i));
			}
			categoryItemListAdapter.notifyDataSetChanged();
		}

		/**
		 * Asks for confirmation, then deletes the single word and rebuilds the list the same way
		 * as delete-all.
		 */
		public void deleteRow(final Word customWord) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(mContext.getResources().getString(R.string.delete_item_dialog_msg));
			builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Collector.collectData("Customisation Delete All Categories", mContext);
					Util.deleteCustomItem(mContext, customWord);
					initData();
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


		private void initCategoryListView() {
			ListView lView = (ListView) findViewById(R.id.choose_custom_category_listview);
			// initData must run first, because the adapter is constructed with addNewItem.
			initData();
			categoryItemListAdapter = new CustomCategoryItemListAdapter(this, addNewItem);
			lView.setAdapter(categoryItemListAdapter);

			lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					boolean cont=true;
					// A new category is saved before any word screen opens, so AddItemActivity
					// receives a category that already exists. If verification fails, the alert
					// has been shown and the click does nothing.
					if (!mSaved) {
						cont=saveToSharedPrefs();
					}
					if(cont){

						if (position == (addNewItem.size() - 1)) {

							// The size includes the placeholder, so a size of 2 means one real
							// word already exists. For example, one word plus the placeholder
							// gives size 2, which shows the lite dialog instead of adding a second
							// word.
							if(mIsLiteVersion && addNewItem.size()>=2){
								showLiteDialog();
							}else{
								Bundle bundle = new Bundle();
								bundle.putString("mode", "new");
								// Request code 1 is for a new word and 2 for an edit.
								// onActivityResult handles both the same way.
								startAddNewActivity(bundle, 1);
							}
						} else {
							Bundle bundle = new Bundle();
							Word word = addNewItem.get(position).getWord();

							bundle.putSerializable("item", word);
							bundle.putString("mode", "edit");
							startAddNewActivity(bundle, 2);
						}
					}

				}
			});
		}


		private void startAddNewActivity(Bundle bundle, int requestCode) {

			Intent i = new Intent(getApplicationContext(), AddItemActivity.class);
			// The category is passed readable, not encoded.
			i.putExtra("category_name", mCategoryName);
			i.putExtras(bundle);
			startActivityForResult(i, requestCode);
		}

		@Override
		protected void onResume() {

			super.onResume();

		}

		@Override
		protected void onPause() {

			super.onPause();
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// The list is rebuilt only when the word screen reports success.
			if (resultCode == RESULT_OK) {
				if (requestCode == 1 || requestCode == 2) {
					initData();
					refreshListView();
				}
			}
		}


		/**
		 * With false (back), it sets RESULT_OK and finishes at once. Every later branch requires
		 * true, so nothing else runs. With true (home), a saved category whose text changed is
		 * renamed, and an unsaved one is saved. The activity finishes only if that step succeeds;
		 * otherwise it stays open after the alert.
		 */
		private void handleExit(boolean result){
			if(!result){
				Intent returnIntent = new Intent();
				setResult(RESULT_OK,returnIntent);
				finish();
			}
			
			
			// equalsIgnoreCase means a change in case alone does not trigger a rename.
			if(result && mSaved && !mEditTextCategoryName.getText().toString().equalsIgnoreCase(mCategoryName)){
				String oldCateg = mCategoryName;
				String newCateg = mEditTextCategoryName.getText().toString();
				result = modifyAllItems(oldCateg, newCateg);
			}
			if (result) {
				if (result && !mSaved) result = saveToSharedPrefs();
				if(result){
					Intent returnIntent = new Intent();
					setResult(RESULT_OK,returnIntent);
					finish();
				}

			}
		}
		
		
        /**
         * Moves every word to the new category and rewrites its identifiers. With E as the encoded
         * new name, real name cat becomes cat_!_E and its image cat_!_E.jpg. The photo, the
         * thumbnail and up to four recordings are renamed to match, and each word's CSV line is
         * replaced. Finally the category list in preferences gets the new encoded name in the old
         * one's position.
         */
        private boolean modifyAllItems(String oldCateg, String newCateg) {
            
            boolean result = true;
        	if(!verifyCategoryName()){
        		result = false;
			}else{
	        	result = true;
	        	
	        	String encodedNewCategory = Util.base64Encode(newCateg);
	        	String encodedOldCategory = Util.base64Encode(oldCateg);
	            	// The upper bound size()-1 skips the trailing placeholder.
	            	for(int i=0;i<addNewItem.size()-1;i++){
	            		Word word = addNewItem.get(i).getWord();
	            		// The old image and name are read before the word is changed, because they
	            		// name the files to move and the CSV line to delete.
	            		String oldPhoto = word.getImage();
	            		String oldName = word.getName();
	            		
	                	word.setCategory(encodedNewCategory);
	                	word.setName(word.getRealName() + "_!_" + encodedNewCategory);
	                	word.setImage(word.getName() + ".jpg");
	                	
	                	
	                    // Rename Photo Title 
	            		File photo_folder = Util.getPictureFileName(mContext);
	                	File oldP = new File(photo_folder, oldPhoto);
		    			File newP = new File(photo_folder, word.getImage());
		    			// File.renameTo returns false instead of throwing when the source does not
		    			// exist, so a word without a photo passes through.
		    			oldP.renameTo(newP);
		    			
		    			// Rename Photo Thumb
		    			File thumb_folder = new File(Util.getAppFolder(mContext) + "/Thumbs/");
		    			File oldT = new File(thumb_folder, oldPhoto);
		    			File newT = new File(thumb_folder, word.getImage());
		    			oldT.renameTo(newT);
		    			
		    			// Rename Audio
		    			File sounds_folder = new File(Util.getAppFolder(mContext) + "/sounds/");
		    			// j runs 0 to 3: the plain name.m4a, then name_1, name_2 and name_3.
		    			for(int j=0;j<=3;j++){
		    				File oldS = new File(sounds_folder, oldName + (j==0 ? "" : "_" + j)  + ".m4a");
				        	File newS = new File(sounds_folder, word.getName() + (j==0 ? "" : "_" + j) + ".m4a");
				        	oldS.renameTo(newS);
		    			}
		    			
		    			// Remove old line and add a new line with modified word
                        Util.deleteCSVLine(mContext, oldName, encodedOldCategory);

                        try 
                        { 
                        	// The second argument true opens db2.csv in append mode, so the
                        	// rewritten word goes at the end of the file.
                        	FileWriter writer =  new FileWriter(Util.getAppFolder(mContext) + "/db2.csv", true);

                        	writer.append(word.toCSVLine());
                        	writer.append("\n");

                        	writer.close();

                        } 
                        catch (IOException e) 
                        { 
                        	// A write failure is only printed. The loop goes on and the result
                        	// stays true.
                        	e.printStackTrace(); 
                        }
	            	}
	            	
	            	
	            	// Add modified category to categories in shared prefs
	            	JSONArray savedCategories = Util.getCategoriesFromSharedPrefs(mContext);
	    
	        		// Rebuilt in the saved order, with each entry matching the old encoded name
	        		// (ignoring case) replaced by the new one.
	        		JSONArray newCategories = new JSONArray();
	            	
	    			if (result) {
	    				if(savedCategories!=null)
	    					for(int j=0;j<savedCategories.length();j++){
	    						try {
	    							if(savedCategories.getString(j).equalsIgnoreCase(encodedOldCategory)){
	    								newCategories.put(encodedNewCategory);								
	    							}
	    							else{
	    								newCategories.put(savedCategories.getString(j));	
	    							}
	    						} catch (JSONException e) {
	    							e.printStackTrace();
	    						}
	    					}
	    			}
	            	
	    
	    			// Verification runs again before the category list is written. Only on success
	    			// is the list saved and the old category removed, passing an empty word list.
	    			if(verifyCategoryName()){
	    				Util.saveJsonCategories(this, newCategories);
	    				
	                    Util.deleteCustomCategory(this, encodedOldCategory, new ArrayList<Word>());
	    			} else {
	    				result=false;
	    			}
            	
			}
            return result;
            
		}
		
		@Override
		public void onBackPressed() {
			// Back leaves without renaming or saving a new category.
			handleExit(false);
		}

		/**
		 * Stores the encoded, trimmed field text as a category and marks the activity saved. It
		 * returns false, leaving state unchanged, when verifyCategoryName rejects the name.
		 */
		private boolean saveToSharedPrefs() {
			boolean result=true;
			if(verifyCategoryName()){
				String categoryName = mEditTextCategoryName.getText().toString();
				categoryName=Util.base64Encode(categoryName);
			 	Util.saveToCategoryTosharedPrefs(this, categoryName);
				logFlurryCustomEvent("Customisation Add Category");
				mSaved = true;
				// This updates the name later passed to AddItemActivity and checked by handleExit
				// to the saved text.
				mCategoryName = mEditTextCategoryName.getText().toString();
			}else{
				result = false;
			}
			return result;
		}
		
		
		/**
		 * Trims the field and writes the trimmed text back, so callers that read the field
		 * afterwards get the trimmed value. A saved category's own current name is in the
		 * preference list, so this check passes only for a different name. That is why handleExit
		 * renames only when the text differs.
		 */
		private boolean verifyCategoryName() {
			boolean result = true;
			String msg = "";
			String name = mEditTextCategoryName.getText().toString();
			name = name.trim();
			mEditTextCategoryName.setText(name);
			// The name needs at least one Unicode letter: "123" fails, while "a1" and "é" pass.
			if (!name.matches(".*[\\p{L}]+.*")) {
				msg = MESSAGE_AT_LEAST_ONE_LETTER;
				result = false;
			}
			JSONArray savedCategories = Util.getCategoriesFromSharedPrefs(mContext);
			boolean nameSaved = false;
			if(savedCategories!=null)
				for(int i=0;i<savedCategories.length();i++){
					try {
						String savedName = Util.base64Decode(savedCategories.get(i).toString());
						if(savedName.equalsIgnoreCase(name)){
							nameSaved=true;
							break;
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			if (nameSaved) {
				msg =  MESSAGE_CATEGORY_EXISTS;
				result = false;
			}
			HashMap<String, Word> map =  Util.parseCSVFile(mContext);
			for(String key:map.keySet()){
				Word word = map.get(key);
				// This also rejects a name equal, ignoring case, to the category of any word
				// returned by parseCSVFile.
				if(word.getCategory().equalsIgnoreCase(name)){
					msg =  MESSAGE_CATEGORY_EXISTS;
					result = false;
					break;
				}
			}
			
			// Only one alert is shown. When several checks fail, the last message set wins, so
			// "already exists" replaces the letter message.
			if (!result) {
				displayAlert(msg);
			}
			return result;
		}

		private void displayAlert(String message) {
			Util.createAlert(message, mContext).show();
		}
		
		/**
		 * Shown by the item click handler when the lite build already holds one word.
		 */
		private void showLiteDialog(){
			DialogFragment dialogFragment = LiteDialogFragment.newInstance(R.string.disabled_text_items);
		    dialogFragment.show(getSupportFragmentManager(), null);
		}
}
