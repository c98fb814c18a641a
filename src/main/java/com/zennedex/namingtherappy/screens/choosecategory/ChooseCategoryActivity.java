/*
 * Lets the user pick word categories for one of three practice screens, then builds the target
 * word list and opens that screen. onCreate reads the requested screen name, restores saved
 * selections and builds the list rows from the merged word map. Each category's count includes
 * only words that pass the per-word customisation flag, the mode flag, child-friendly mode and the
 * syllable settings. Clicks on rows and on the select-all box keep the item check flags, the
 * static selectedCategoriesStrings list and selectAllState in step. Custom categories are keyed by
 * their encoded name and are also matched against saved selections by their decoded name.
 */
package com.zennedex.namingtherappy.screens.choosecategory;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.screens.customcategory.CustomCategoryActivity;
import com.zennedex.namingtherappy.screens.describe.DescribeActivity;
import com.zennedex.namingtherappy.screens.dialogs.LiteDialogFragment;
import com.zennedex.namingtherappy.screens.flashcards.FlashcardsActivity;
import com.zennedex.namingtherappy.screens.namingpractice.NamingPracticeActivity;
import com.zennedex.namingtherappy.utils.AppActivity;
import com.zennedex.namingtherappy.utils.Collector;
import com.zennedex.namingtherappy.utils.Singleton;
import com.zennedex.namingtherappy.utils.Util;
import com.zennedex.namingtherappy.utils.Word;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCategoryActivity extends AppActivity {

    private ImageView nextButton, addCustom;
    private ImageView mHomeButton;
    private String nextActivity = "";

    /**
     * Count of usable words per category key; insertion order sets the row order before sorting,
     * and saved custom categories are moved to the end.
     */
    private LinkedHashMap<String, Integer> categoryCountMap;
    private HashMap<String, Word> wordMap;
    /**
     * Keyed by keyword + "_" + category; a false value excludes that word from every count and
     * target list.
     */
    private HashMap<String, Boolean> customizeWordListMap;
    /**
     * Static, so it is shared by every instance of this screen; it holds the names used for
     * saving, counting and building targets.
     */
    public static ArrayList<String> selectedCategoriesStrings;
    public CheckBox selectAllCheckBox;
    public TextView selectAllCheckBoxText;
    /**
     * Static tri-state Boolean: resetAll sets it to null, and initSelectAllCheckBox turns null
     * back into false.
     */
    public static Boolean selectAllState = false;


    private ArrayList<ChooseCategoryListItem> categoryList;
    private ChooseCategoryListAdapter categoryListAdapter;
    private Context mContext;

    View.OnClickListener openAddCustomCategory = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent myIntent = new Intent(getApplicationContext(), CustomCategoryActivity.class);
            // Request code 12 is matched in onActivityResult to rebuild the list after a custom
            // category is added.
            startActivityForResult(myIntent, 12);
        }
    };
    private Map<String, Integer> mActivityMap = new HashMap<>();

    /**
     * The expression evaluates to true, so the lite selection rules in both click handlers and in
     * the select-all threshold are in force.
     */
    private boolean mIsLite = "lite".contains("lite");

    /**
     * Clears the static and instance state so a new visit starts from saved preferences, not from
     * what an earlier instance left behind.
     */
    public void resetAll(){
        selectedCategoriesStrings = null;
        categoryCountMap = null;
        selectAllCheckBoxText = null;
        selectAllCheckBox = null;
        selectAllState = null;
        categoryList = null;
        categoryListAdapter = null;
        wordMap=null;

    }



    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //report screen to Flurry
        logFlurryCustomEvent("Category Screen");
        setContentView(R.layout.choose_category);
        this.mContext = this;

        Intent intent = getIntent();
        // Must run before the fields below are filled, since it nulls selectedCategoriesStrings
        // and selectAllState.
        resetAll();
        this.nextActivity = intent.getStringExtra("nextActivity");
        // A fresh list is needed before initCategoryListView, which adds the saved selections to
        // it.
        this.selectedCategoriesStrings = new ArrayList<>();
        customizeWordListMap = Util.getCustomizeWordListMap(this);
        initToolbar();
        constructActivityMap();
        // Runs before initCategoryListView because that method may set selectAllState and call
        // this again; updateSelectAllCheckBox runs last, as it needs both the checkbox and the
        // adapter.
        initSelectAllCheckBox();
        initCategoryListView();
        initButtons();
// make sure select all checkbox updated
        updateSelectAllCheckBox();

    }

    private void initToolbar() {
        mHomeButton = (ImageView) findViewById(R.id.action_home);
        mHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseCategoryActivity.this.onBackPressed();
            }
        });
        TextView title = (TextView)findViewById(R.id.title);
        title.setText(R.string.choose_category_title);
    }

    @Override
    protected void onPause() {
        // Persisting here also covers the pause when CustomCategoryActivity opens, so
        // refreshCategoryList can restore the current ticks from preferences.
        Util.saveSelectedCategoriesToSharedPrefs(mContext,this.selectedCategoriesStrings);
        super.onPause();
    }



    private void constructActivityMap() {
        mActivityMap.put("NamingPracticeActivity", 1);
        mActivityMap.put("DescribeActivity", 2);
        mActivityMap.put("FlashcardsActivity", 3);
    }

    private void initButtons() {
        this.nextButton = (ImageView)findViewById(R.id.choose_category_nextBtn);
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks advancing when nothing is ticked or the ticked categories hold zero
                // usable words.
                if(!canAdvanceToNextScreen()) {
                    Util.createAlert(getResources().getString(R.string.alert_nothing_selected),ChooseCategoryActivity.this).show();
                }
                else{
                    // nextActivity must be one of the three keys from constructActivityMap;
                    // unboxing the result of a missing key would throw.
                    int activityNumber = mActivityMap.get(nextActivity);
                    switch (activityNumber) {
                        case 1:
                            startPlayActivity(NamingPracticeActivity.class);
                            break;
                        case 2:
                            startPlayActivity(DescribeActivity.class);
                            break;
                        case 3:
                            startPlayActivity(FlashcardsActivity.class);
                            break;
                        default:
                            break;
                    }

                    // Runs after startPlayActivity, which has already called finish on this
                    // screen.
                    Util.collectCustomisationInfo(mContext);
                }
            }


        });

        this.addCustom = (ImageView)findViewById(R.id.addCustom);
        if (!Util.canHandleMicrophone(getApplicationContext())) {
            this.addCustom.setVisibility(ImageView.INVISIBLE);
        }
        else{
            this.addCustom.setOnClickListener(openAddCustomCategory);
        }
    }

    private void startPlayActivity(Class<?> cls) {
        Intent myIntent = new Intent(ChooseCategoryActivity.this, cls);
        // The bundle is built first because collectSession reads its targetList to count the
        // trials.
        Bundle bundle = createBundleForNextActivity();
        collectSession(bundle);
        myIntent.putExtra("bundle", bundle);
        startActivity(myIntent);
        // Finishing removes this screen, so Back from the practice screen does not return here.
        finish();
    }

    protected void collectSession(Bundle bundle) {

        // Gathers the session settings passed to Collector.collectSession: trial count, syllable
        // setting, cue mode and child-friendly flag.
        int numOfSyll = Util.getNumOfSyllables(getApplicationContext());

        ArrayList<Word> targetList = (ArrayList<Word>) bundle.getSerializable("targetList");
        int numOfTrials = targetList.size();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Boolean settingsChildFriendly = sp.getBoolean(getString(R.string.child_friendly_mode), false);
        String modeCues;
        // The cue preference is stored as a string "1", "2" or "3"; any other number falls back to
        // "both", as does the default "3".
        switch (Integer.parseInt(sp.getString(getString(R.string.describe_mode_cues), "3"))) {
            case 1:
                modeCues = "meaning";
                break;
            case 2:
                modeCues = "sounds";
                break;
            case 3:
                modeCues = "both";
                break;
            default:
                modeCues = "both";
        }
        Collector.collectSession(
                getApplicationContext(),
                nextActivity,
                String.valueOf(numOfTrials),
                String.valueOf(numOfSyll),
                modeCues,
                String.valueOf(settingsChildFriendly));
    }

    private Bundle createBundleForNextActivity() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("targetList", createTargetsList());
        return bundle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
// a custom category was added, refresh the list
        if (requestCode == 12 && resultCode == RESULT_OK) {
            refreshCategoryList();
        }
    }

    private void refreshCategoryList() {
        this.customizeWordListMap=Util.getCustomizeWordListMap(this);
        // Nulling the adapter makes initCategoryListView rebuild the counts and rows instead of
        // reusing the old adapter.
        this.categoryListAdapter= null;
        // Cleared because the rebuild re-adds every saved selection; without this the names would
        // appear twice.
        this.selectedCategoriesStrings.clear();
        initCategoryListView();
    }

    private ArrayList<Word> createTargetsList() {
        Util.saveSelectedCategoriesToSharedPrefs(mContext,this.selectedCategoriesStrings);
        ArrayList<ArrayList<Word>> categoriesArray = new ArrayList<>();
        // One bucket per selected category, in the same order as selectedCategoriesStrings, so a
        // word's bucket is its category's index there.
        for(int i=0 ; i<this.selectedCategoriesStrings.size() ; i++)
            categoriesArray.add(new ArrayList<Word>());
        for (String key : this.wordMap.keySet()) {
            Word word = this.wordMap.get(key);
            if(isValidWord(word)){
                String categoryName;
                if (word.isCustom()){
                    // Custom word categories are stored encoded, while the selection list holds
                    // decoded custom names, so the name is decoded before matching.
                    categoryName =Util.base64Decode(word.getCategory());

                }
                else{
                    categoryName =word.getCategory();
                }
                if(selectedCategoriesStrings.contains(categoryName)){
                    int catPos = this.selectedCategoriesStrings.indexOf(categoryName);
                    // Example: with selections ["Food", "Animals"], a valid word whose category is
                    // "Animals" goes into bucket 1.
                    categoriesArray.get(catPos).add(word);
                }
            }
        }
        // The buckets are handed over through the Singleton, and Util.getTargetsList reads them
        // from there to build the list sent to the next screen.
        Singleton.getInstance().setCategoriesArray(categoriesArray);
        return Util.getTargetsList(this);
    }

    private Boolean canAdvanceToNextScreen() {
        Boolean result = true;
        if(selectedCategoriesStrings.size() == 0){
            result = false;
        }
        else {
            // check that total number of words is not zero
            int sum=0;
            // Custom names are held decoded in the selection list but keyed encoded in
            // categoryCountMap, so a miss on the plain name is retried with the encoded form.
            for(String key :selectedCategoriesStrings){
                if(categoryCountMap.containsKey(key))
                    sum += categoryCountMap.get(key);
                else{
                    if(categoryCountMap.containsKey(Util.base64Encode(key)))
                        sum += categoryCountMap.get(Util.base64Encode(key));
                }
            }
            if(sum==0)
                result = false;

        }
        return result;
    }

    /**
     * Looks up the select-all views and attaches the listener; called from onCreate and again from
     * initCategoryListView.
     */
    private void initSelectAllCheckBox() {

        this.selectAllCheckBox = (CheckBox) findViewById(R.id.selectAllCheckBox);
        this.selectAllCheckBoxText = (TextView) findViewById(R.id.selectAllCheckBoxText);
        if(this.selectAllState==null)
            this.selectAllState=false;
        this.selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean isChecked = ((CheckBox) v).isChecked();
                // Ticks or unticks every row allowed under lite rules and adds or removes each
                // name without duplicates, then re-syncs the checkbox and redraws the list.
                selectAllState = isChecked;
                for (int i = 0; i < categoryList.size(); i++) {
                    // in lite only the trial and custom categories can be checked
                    if(!mIsLite || (categoryList.get(i).getName().equalsIgnoreCase("*Trial*")||categoryList.get(i).isCustom())) {
                        categoryList.get(i).setIsChecked(isChecked);
                        //keep the category in the saved list

                        if (isChecked &&
                                !selectedCategoriesStrings.contains(categoryList.get(i).getName())) {
                            selectedCategoriesStrings.add(categoryList.get(i).getName());
                        } else if (!isChecked && selectedCategoriesStrings.contains(categoryList.get(i).getName()))
                            selectedCategoriesStrings.remove(categoryList.get(i).getName());
                    }
                }
                updateSelectAllCheckBox();
                categoryListAdapter.notifyDataSetChanged();
            }
        });

    }

    private void initCategoryListView() {
        // Collects the keys of categories to mark custom: categories of words flagged custom, plus
        // saved categories with no words.
        ArrayList<String> customCategKeys =new ArrayList<>();
        ArrayList<String> sharedSelected = Util.getSelectedCategoriesFromSharedPrefs(mContext);
        // With nothing saved yet, lite starts with only the trial category selected.
        if (sharedSelected==null){
            sharedSelected=new ArrayList<>();
            // add the trial if lite
            if (mIsLite){
                sharedSelected.add("*Trial*");
            }
        }
        // Builds the rows only when no adapter exists; otherwise the existing adapter is just
        // reattached to the ListView.
        if (this.categoryListAdapter == null) {
            this.categoryList = new ArrayList<>();

            this.wordMap = Util.getMergedWordMap(this);
            this.categoryCountMap = new LinkedHashMap<>();
            for (String key : this.wordMap.keySet()) { // for each word
                Word word = wordMap.get(key);
                // check it in regards to the activity/mode
                // we want only the one that fit the current activity

                int count = 0;
                if(word.isCustom()){
                    customCategKeys.add(word.getCategory());
                }

                // A category whose words all fail the filters still gets a row with count 0, but
                // only if at least one of its words suits the current mode.
                if(!isValidWord(word)){
                    if( !categoryCountMap.containsKey(word.getCategory()) && isValidForMode(word))
                        categoryCountMap.put(word.getCategory(), 0);
                }
                //in regards to category

                else{
                    if(categoryCountMap.containsKey(word.getCategory()))
                        count = categoryCountMap.get(word.getCategory());
                    // Example: three valid words in "Food" give the counts 1, 2 and 3 in turn,
                    // ending at 3.
                    categoryCountMap.put(word.getCategory(), count + 1);
                }
            }

            // get to add from Shared preferences
            JSONArray myCategories = Util.getCategoriesFromSharedPrefs(this);
            if(myCategories != null) {
                for (int n = 0; n < myCategories.length(); n++) {
                    try {
                        // Saved categories with no words get a zero-count row and are marked
                        // custom.
                        if(!categoryCountMap.containsKey(myCategories.getString(n))) {
                            // do not have something with this category
                            // so lets add one with 0
                            categoryCountMap.put(myCategories.getString(n), 0);
                            customCategKeys.add(myCategories.getString(n));
                        } else {
                            // Removing and reinserting moves the entry to the end of the
                            // LinkedHashMap's insertion order while keeping its count.
                            int value = categoryCountMap.get(myCategories.getString(n));
                            categoryCountMap.remove(myCategories.getString(n));
                            categoryCountMap.put(myCategories.getString(n), value);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // take  the custom to the end
            ArrayList<ChooseCategoryListItem> customItemsList = new ArrayList<>();
            for(String key : categoryCountMap.keySet()){
                ChooseCategoryListItem item = new ChooseCategoryListItem();
                if(customCategKeys.contains(key))
                    item.setCustom(true);
                item.setName(key);
                item.setNumberOfItems(categoryCountMap.get(key));
                if(item.isCustom()) {
                    // Saved selections store custom names decoded, so the encoded key is decoded
                    // before the lookup.
                    item.setIsChecked(sharedSelected.contains(Util.base64Decode(key)));
                    if(item.getIsChecked())
                        selectedCategoriesStrings.add(Util.base64Decode(key));
                    customItemsList.add(item);
                }
                else {
                    item.setIsChecked((sharedSelected.contains(key)));
                    if(item.getIsChecked())
                        selectedCategoriesStrings.add(key);
                    categoryList.add(item);
                }

            }

            // set select all pref
            if(sharedSelected.size() >= (mIsLite?2:this.categoryList.size())){
                //lite version, we want that if 2 or more - all categories selected
                selectAllState=true;
                // Called again so the box is re-fetched and its listener reattached after
                // selectAllState has been set.
                initSelectAllCheckBox();
            }

            // after all saved selected categories
            // we want to sort them
            HashMap<String,String> languageMap = new HashMap<>();
            // Rows are renamed to their displayed names for sorting, and languageMap maps each
            // displayed name back to the internal key afterwards.
            for (ChooseCategoryListItem item:categoryList){
                String displayedName = Util.getDisplayedName(item.getName(),mContext);
                languageMap.put(displayedName, item.getName());
                item.setName(displayedName);
            }

            Collections.sort(categoryList);
            for (ChooseCategoryListItem item:categoryList){
                String displayedName = Util.getDisplayedName(item.getName(),mContext);
                item.setName(languageMap.get(displayedName));
            }

            // now we can add the custom categories
            categoryList.addAll(customItemsList);
            this.categoryListAdapter = new ChooseCategoryListAdapter(this, this.categoryList);
        }


        ListView lView = (ListView)findViewById(R.id.choose_category_listview);
        lView.setAdapter(this.categoryListAdapter);
        lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In lite, any row other than the trial or a custom row shows the upgrade dialog
                // instead of toggling.
                if (mIsLite && !((categoryList.get(position).getName().equals("*Trial" +
                        "*")) || (categoryList.get(position).isCustom()))) {
                    showLiteDialog();
                } else {
                    // toggle between the on and off
                    categoryList.get(position).setIsChecked(!categoryList.get(position).getIsChecked());
                    categoryListAdapter.notifyDataSetChanged();
                    if (categoryList.get(position).getIsChecked())
                        selectedCategoriesStrings.add(categoryList.get(position).getName());
                    else
                        selectedCategoriesStrings.remove(categoryList.get(position).getName());

                    // Select-all is on when every selectable row is ticked: all rows outside lite,
                    // only trial and custom rows in lite.
                    int i = getTotalCheckableItems();
                    if (selectedCategoriesStrings.size() == (!mIsLite ? categoryList.size() : i)) {
                        selectAllState = true;
                    } else {
                        selectAllState = false;
                    }
                }
                updateSelectAllCheckBox();

            }
        });
    }

    private boolean isValidForMode(Word word) {
        Boolean isValid = true;
        // Maps the target screen to its per-word flag: 1 practice, 2 description, 3 flashcards;
        // any other number leaves the word valid.
        switch (mActivityMap.get(nextActivity)) {
            case 1:
                isValid = word.getPractice();
                break;
            case 2:
                isValid = word.getDescription();
                break;
            case 3:
                isValid = word.getFlashcards();
                break;
            default:
                break;

        }
        return isValid;
    }

    private boolean isValidWord(Word word) {

        // A word passes this first check when no customisation map exists, when it has no entry,
        // or when its entry is true; only an explicit false rejects it.
        if (customizeWordListMap==null ||! customizeWordListMap.containsKey(word.getKeyWord()+"_"+ word.getCategory()) || customizeWordListMap.get(word.getKeyWord()+"_"+ word.getCategory())) {
            Boolean isValid = isValidForMode(word);
            if(!isValid){
                return false;
            }
            // get settings
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            Boolean settingsChildFriendly = sp.getBoolean(getString(R.string.child_friendly_mode), false);
            if(settingsChildFriendly && !word.getChildFirendly()){
                return false;
            }

            // The preference is a JSON array whose i-th object holds a boolean under key "i", for
            // syllable count i+1; "-1" (unset) allows all five.
            String numOfSyll = PreferenceManager.getDefaultSharedPreferences(this).getString("num_of_syll", "-1");
            boolean[] settingsNumSyll = new boolean[]{true, true, true, true, true};
            if (!numOfSyll.equals("-1")) {
                // Once a setting exists, slots start false, so a parse error leaves the unread
                // slots disabled.
                settingsNumSyll = new boolean[5];
                try {
                    JSONArray jsonArray = new JSONArray(numOfSyll);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        settingsNumSyll[i] = jsonObject.getBoolean("" + i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ArrayList<Integer> availableNumOfSyllables = new ArrayList<>();
            for (int i = 0; i < settingsNumSyll.length; i++) {  //sets all the true num of syllables in the availableNumOfSyllables list
                if (settingsNumSyll[i]) {
                    // Slot index i stands for a syllable count of i+1, e.g. slot 1 true allows
                    // two-syllable words.
                    availableNumOfSyllables.add(i+1);
                }
            }
            if (!getValidSyllables(availableNumOfSyllables, word)) {
                return false;
            }

            return isValid;
        }
        else
            return false;
    }

    private boolean getValidSyllables(ArrayList<Integer> availableNumOfSyllables, Word word) {
        // Slot 5 is open-ended: with 5 enabled, a 7-syllable word passes even though 7 is not in
        // the list.
        return availableNumOfSyllables.contains(word.getNumSyllables()) || (availableNumOfSyllables.contains(5) && word.getNumSyllables() >= 5);
    }



    private void showLiteDialog() {
        DialogFragment dialog = LiteDialogFragment.newInstance(R.string.choose_category_full_only_message);
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Counts the rows that can be ticked in lite: the trial row plus every custom row.
     */
    private int getTotalCheckableItems() {

        int i=0;
        for(int x=0;x<this.categoryList.size();x++){
            if(this.categoryList.get(x).getName().equals("*Trial" +
                    "*"))
                i++;
            else
            if(categoryList.get(x).isCustom())
                i++;
        }
        return i;

    }

    private void updateSelectAllCheckBox() {
        // isCategorySelectionValid is true when nothing is ticked, so the negation means at least
        // one row is ticked.
        boolean anySelected = !isCategorySelectionValid();
        boolean isAll;

    // While the box is already ticked it stays ticked as long as any row is ticked; otherwise the
    // adapter decides whether all rows are ticked, using the lite rules.
    if(this.selectAllCheckBox.isChecked()){
        // while select all is checked, it stays checked
        // only as long as some category is checked
        isAll=anySelected;
    }
    else
        isAll = this.categoryListAdapter.isAllCategoriesSelected(mIsLite);

            // need to know if some items are checked and some not
        if(isAll){
            this.selectAllCheckBoxText.setText(getResources().getString(R.string.choose_category_deselectall));
    } else{
        this.selectAllCheckBoxText.setText(getResources().getString(R.string.choose_category_selectall));
    }
        this.selectAllCheckBox.setChecked(isAll);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Re-syncs the box and its label after the base class restores the view state.
        updateSelectAllCheckBox();
    }

    // true when no category is checked
    private boolean isCategorySelectionValid() {
        boolean selection = true;

        // Stops at the first ticked row found among the adapter's rows.
        for(int i=0 ; i<this.categoryListAdapter.getCount() ;i++) {
            if (this.categoryListAdapter.getItem(i).getIsChecked()) {
                selection = false;
                break;
            }
        }
        return selection;
    }


}
