/*
 * Static helpers for the word-naming app. They cover reading words from the bundled CSV assets and
 * the custom db2.csv file, building a session's word list, and keeping custom categories and
 * settings in SharedPreferences as JSON strings. They also play cue sounds through one shared
 * MediaPlayer, make thumbnails, and resolve storage and expansion-file paths. Every CSV row goes
 * through getWordFromCSVLine, whether parseCSVFile, parseCSVFile2 or getNamingTest reads it. A
 * custom item is a db2.csv row plus sound, photo and thumbnail files under getAppFolder, and
 * deleteCustomItem removes all of them together. The static player, lock flag and cue map are
 * shared by all callers; after releaseSound, the next playSound builds a new player.
 */
package com.zennedex.namingtherappy.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.zennedex.namingtherappy.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the private constructor blocks instances, so all callers share the
 * player, the lock flag and the cue map held in the static fields.
 */
public final class Util {

    /**
     * Stays null until the first getResourceIdForDescribeCueImage call fills it; it is never
     * rebuilt after that.
     */
    private static HashMap<String, Integer> mDescribeCuesMap = null;
    private static HashMap<Integer, Boolean> mViewStateHistory = null;
    /**
     * Null until setIsUILocked is first called; getIsUILocked reads null as false.
     */
    private static Boolean isUILocked;

    private Util(){

    }

    /**
     * Builds the words for one session from the Singleton's category lists and the
     * number_of_trials preference. With -1 it takes every word in random order. Otherwise it takes
     * up to the requested count, one word from each category in turn, so every category is drawn
     * from evenly before the final shuffle.
     */
    @SuppressLint("UseSparseArrays")
    public static ArrayList<Word> getTargetsList(Context context){
        ArrayList<Word> wordList;
        ArrayList<ArrayList<Word>> categoriesArray = new ArrayList<>();
        // Each category list is copied so that the shuffles and remove(0) calls below leave the
        // Singleton's lists intact; the Word objects themselves are still shared.
        ArrayList<ArrayList<Word>> catRef = Singleton.getInstance().getCategoriesArray();
        for (ArrayList<Word> ar: catRef){
            categoriesArray.add(new ArrayList<>(ar));
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference is stored as a string; -1, which is also the default when it is unset,
        // means use all words, and a non-numeric value throws NumberFormatException here.
        int settingsNumOfTrials = Integer.parseInt(preferences.getString(context.getString(R.string.number_of_trials), "-1"));
        wordList = new ArrayList<>();
        // shuffle all categories
        for(int i = 0; i < categoriesArray.size(); i ++){
            Collections.shuffle(categoriesArray.get(i));
        }

        int i,j;
        // if its the option for 'use all' just add all words
        if (settingsNumOfTrials == -1) {
            for(i = 0; i < categoriesArray.size(); i ++) {
                ArrayList<Word> cat = categoriesArray.get(i);
                for(j = 0; j < cat.size(); j++) {
                    wordList.add(cat.get(j));
                }
            }
            Collections.shuffle(wordList);
        // otherwise use only the number of words specified in the options
        }else{
            // Counts every word in all categories so the request can be capped at what exists.
            int nrOfSelectedWords = 0;

            for(ArrayList<Word> list : categoriesArray) {
                for(Word word : list) {
                    nrOfSelectedWords++;
                }
            }

            // With categories of 2, 1 and 4 words and 10 trials requested, the total of 7 becomes
            // the target.
            if (nrOfSelectedWords < settingsNumOfTrials) {
                settingsNumOfTrials = nrOfSelectedWords;
            }

            i = 0;
            // Round-robin picking: with categories of sizes 2, 1 and 4 and a target of 5, the
            // first pass takes one word from each (3), the next takes from the first and drops the
            // emptied second, and later passes finish with the third, giving 5.
            while(i < settingsNumOfTrials && categoriesArray.size() > 0){
                for(j = 0; j < categoriesArray.size() && i < settingsNumOfTrials; j++){
                    if (categoriesArray.get(j).size() > 0){
                        wordList.add(categoriesArray.get(j).remove(0));
                        i ++;
                    }else{
                        // Removing at j shifts the next category into slot j, and j++ then skips
                        // it; the outer while picks it up on its next pass.
                        categoriesArray.remove(j);
                    }
                }
            }

            // The round-robin order groups words by pass, so a shuffle mixes categories across the
            // whole list.
            Collections.shuffle(wordList);

            // If fewer words were collected than the target, the list is padded by repeating words
            // from its start, in shuffled order.
            int dif = settingsNumOfTrials - wordList.size();
            for (int co = 0; co < dif; co ++){
                wordList.add(wordList.get(co));
            }
        }
        return wordList;
    }


    public static void openTwitterApp(Context context){
        // Needs an installed app that handles this URI scheme; otherwise startActivity throws
        // ActivityNotFoundException.
        context.startActivity(new Intent (Intent.ACTION_VIEW , Uri.parse("twitter://user?screen_name=ExampleMaker")));
    }

    public static void openBrowser(String url, View view){
        // Adds no FLAG_ACTIVITY_NEW_TASK, unlike the Context overload below, so the view's context
        // has to be one that can start activities directly, such as an Activity.
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            // Only the lookup's success matters; NameNotFoundException means the package is
            // absent, and GET_ACTIVITIES only affects the discarded result.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static boolean canHandleCameraIntent(Context context){
        boolean res = false;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // True when at least one installed activity resolves the image-capture intent.
        List<ResolveInfo> results = context.getPackageManager().queryIntentActivities(intent, 0);
        if(results.size() > 0){
            res = true;
        }
        return res;
    }

    public static boolean canHandleMicrophone(Context context){
        // Reports the hardware feature declared by the device, not microphone permission.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }


    static public String base64Encode(String input){
        // Android's Base64 encoder breaks lines and ends the output with a newline unless NO_WRAP
        // is set, so newlines are stripped to get one URL-safe token using '-' and '_'.
        return Base64.encodeToString(input.getBytes(), Base64.URL_SAFE).replaceAll("\n", "");
    }

    /**
     * Scales the image by one factor so that it fits inside the screen box with its aspect ratio
     * kept. For a 1080x1920 screen and a 540x1200 image, ratioW is 2 and ratioH is 1.6. The
     * smaller ratio, 1.6, gives 864x1920.
     */
    public static ImageSize calcBestSize(Activity activity, ImageSize imgSize, ImageSize screenSize ) {
        activity.getWindowManager().getDefaultDisplay();

        float width = screenSize.getWidth();
        float height = screenSize.getHeight();
        float imgW = imgSize.getWidth();
        float imgH = imgSize.getHeight();

        float ratioW = width / imgW;
        float ratioH = height / imgH;

        float ratioMin = ratioW < ratioH ? ratioW : ratioH;

        // A zero ratio, which comes from a zero screen dimension, falls back to the image's own
        // size rather than collapsing it to 0.
        float newWidth = (ratioMin == 0 ? imgW : (imgW * ratioMin));
        float newHeight = (ratioMin == 0 ? imgH : (imgH * ratioMin));

        return new ImageSize((int)newWidth, (int)newHeight);
    }

    static public String base64Decode(String input){
        String decoded = null;
        try {
            // Mirrors base64Encode with the same URL-safe flag; Base64.decode throws
            // IllegalArgumentException on malformed input, and null is returned only if UTF-8 is
            // unsupported.
            decoded = new String(Base64.decode(input, Base64.URL_SAFE), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decoded;
    }

    /**
     * Fades the view in from fully transparent over Constants.IMAGE_FADE_DURATION, fast at first
     * and slower at the end.
     */
    static public void animate(ImageView targetImageView) {
        // Creating animation
        int fadeInDuration = Constants.IMAGE_FADE_DURATION;
        Animation fadeIn = new AlphaAnimation(0.0f, 1f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(fadeInDuration);
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.setRepeatCount(0);
        animation.setFillAfter(true);
        // setAnimation only schedules the fade, which runs when the view is next drawn; fillAfter
        // keeps the final full alpha afterwards.
        targetImageView.setAnimation(animation);
    }

    /**
     * Reads the selected category names saved by saveSelectedCategoriesToSharedPrefs as a JSON
     * array string. It returns null when nothing was ever saved, and an empty list when an empty
     * array was saved.
     */
    public static ArrayList<String> getSelectedCategoriesFromSharedPrefs(Context context){
        ArrayList<String> list = new ArrayList<>();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        JSONArray json = null;
        try {
            // A missing key yields "", which is not valid JSON, so the exception path leaves json
            // null.
            json = new JSONArray(prefs.getString("selectedCategories", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (json != null) {
            for (int i=0;i<json.length();i++){
                try {
                    list.add(json.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else{
            // Null tells callers that no selection exists yet, as opposed to an empty selection.
            list = null;
        }
        return list;
    }

    public static void saveSelectedCategoriesToSharedPrefs(Context context, ArrayList<String> list){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        JSONArray json = new JSONArray(list);
        // commit writes synchronously, so a read right after this sees the new list.
        prefs.edit().putString("selectedCategories", json.toString()).commit();
    }

    /**
     * Removes every trace of a custom item: its db2.csv row (matched on name and category), its
     * four recordings, its photo and its thumbnail.
     */
    public static void deleteCustomItem(Context context, Word word){
        deleteCSVLine(context, word.getName(), word.getCategory());
        ArrayList<String> sounds = new ArrayList<>();
        // The suffixes "", _1, _2 and _3 are the ones getSoundFileNameForCue appends for the full
        // word, phrase completion, definition and first sound cues.
        String baseSoundFileName = getAppFolder(context) + "/sounds/" + word.getName();
        sounds.add(baseSoundFileName + ".m4a");
        sounds.add(baseSoundFileName + "_3.m4a");
        sounds.add(baseSoundFileName + "_1.m4a");
        sounds.add(baseSoundFileName + "_2.m4a");
        for(int i = 0; i < sounds.size(); i++) {
            File file = new File(sounds.get(i));
            try {
                // File.delete returns false for a missing file instead of throwing, so absent
                // recordings are skipped quietly.
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        File file;
        try {
            // The photo and thumbnail paths match getCustomItemPhotoPath and the Thumbs folder
            // that getThumbnail uses.
            file = new File(getAppFolder(context)+"/photos/" + word.getName() + ".jpg");
            file.delete();
            file = new File(getAppFolder(context)+"/Thumbs/" + word.getName() + ".jpg");
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the category from the "categories" array in preferences, then deletes each given word
     * through deleteCustomItem. That rewrites db2.csv once for every word.
     */
    public static void deleteCustomCategory(Context context, String name, ArrayList<Word> words){
        // delete the category from cats
        JSONArray savedCategories = Util.getCategoriesFromSharedPrefs(context);
        JSONArray newCategories = new JSONArray();
        for(int i = 0; i < savedCategories.length(); i++){
            try {
                // Stored entries are compared as stored, without Base64 decoding, ignoring case,
                // and every matching entry is dropped.
                if (!savedCategories.getString(i).toLowerCase().equals(name.toLowerCase())) {
                    newCategories.put(savedCategories.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // save categories to sharedprefernces
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Written as a whole new array with commit, so the removal is on disk before the item
        // files are deleted.
        prefs.edit().putString("categories", newCategories.toString()).commit();

        // delete custom items from database
        for(int i = 0; i < words.size(); i++){
            // Each word's own name and category select its CSV row, so the caller must pass the
            // category's words.
            Util.deleteCustomItem(context, words.get(i));
        }
    }

    /**
     * Picks the first unused custom category name from the base string, base + " 2", base + " 3"
     * and so on. The stored entries are Base64-decoded and compared ignoring case. If base and
     * base 2 are taken, base 3 is returned. With no saved categories, the base string is returned.
     */
    public static String getNextUniqueCustomCategoryName(Context context){
        String result = context.getString(R.string.custom_category_lang);
        String candidate = "";
        JSONArray jArray = Util.getCategoriesFromSharedPrefs(context);
        boolean ok;
        if (jArray != null) {
            // With n stored names there are n+1 candidates (i runs to length inclusive) and at
            // most n can clash, so the loop finds a free one before it ends.
            for (int i = 0; i <= jArray.length(); i++) {
                if (i != 0) {
                    candidate = result + " " + (i + 1);
                } else {
                    candidate = result;
                }
                ok = true;
                for (int j = 0; j < jArray.length(); j++) {
                    try {
                        // Stored category names are Base64-encoded, so each is decoded before
                        // comparing.
                        if (Util.base64Decode(jArray.getString(j)).toLowerCase().equals(candidate.toLowerCase())) {
                            ok = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (ok) {
                    result = candidate;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Looks the name up in db2.csv's words, keyed by name only, so a match in any category counts
     * as taken.
     */
    public static boolean isUniqueNameInCategory(Context context, String wordName, String categoryName){
        HashMap<String, Word> words = parseCSVFile2(context);
        return !words.containsKey(wordName);
    }

    public static boolean isTablet(Context context){
        // The boolean resource is resolved for the current configuration, so the answer follows
        // the device's resource qualifiers.
        return context.getResources().getBoolean(R.bool.isTablet);
    }


    /**
     * Maps cue names to their drawable ids; several names share an icon, such as the four Location
     * keys.
     */
    private static void initDescribeCuesMap(){
        mDescribeCuesMap = new HashMap<>();

        mDescribeCuesMap.put("Location",        R.drawable.ic_location);
        mDescribeCuesMap.put("Location2",       R.drawable.ic_location);
        mDescribeCuesMap.put("Location3",       R.drawable.ic_location);
        mDescribeCuesMap.put("Location4",       R.drawable.ic_location);

        mDescribeCuesMap.put("Size",            R.drawable.ic_size);

        mDescribeCuesMap.put("Function",        R.drawable.ic_function);
        mDescribeCuesMap.put("Function2",       R.drawable.ic_function);

        mDescribeCuesMap.put("Category",        R.drawable.ic_category);

        mDescribeCuesMap.put("Appearance",      R.drawable.ic_appereance);

        mDescribeCuesMap.put("Person",          R.drawable.ic_person);

        mDescribeCuesMap.put("Material",        R.drawable.ic_material);

        mDescribeCuesMap.put("Shape",           R.drawable.ic_shape);

        mDescribeCuesMap.put("Association",     R.drawable.ic_association);

        mDescribeCuesMap.put("Time",            R.drawable.ic_time);

        mDescribeCuesMap.put("Colour",          R.drawable.ic_colour);
        mDescribeCuesMap.put("Smell",           R.drawable.ic_smell);
        mDescribeCuesMap.put("Texture",         R.drawable.ic_texture);
        mDescribeCuesMap.put("Taste",           R.drawable.ic_taste);
        mDescribeCuesMap.put("Sound",           R.drawable.ic_sound);
        mDescribeCuesMap.put("Sound2",           R.drawable.ic_sound);

        // Six entries of Constants.QUESTION_TYPES, indices 20 to 25, also get icons: four reuse
        // cue drawables and two use their own.
        mDescribeCuesMap.put(Constants.QUESTION_TYPES[20],       R.drawable.ic_appereance);
        mDescribeCuesMap.put(Constants.QUESTION_TYPES[21],      R.drawable.ic_association);
        mDescribeCuesMap.put(Constants.QUESTION_TYPES[22],      R.drawable.ic_location);
        mDescribeCuesMap.put(Constants.QUESTION_TYPES[23],       R.drawable.what);
        mDescribeCuesMap.put(Constants.QUESTION_TYPES[24],          R.drawable.ic_person);
        mDescribeCuesMap.put(Constants.QUESTION_TYPES[25],          R.drawable.why);


    }

    /**
     * Builds the map on first use, then looks the name up.
     */
    public static int getResourceIdForDescribeCueImage(String name) {

        if (mDescribeCuesMap == null) {
            initDescribeCuesMap();
        }
        // For a name not in the map, get returns null and unboxing it throws NullPointerException,
        // so callers must pass a known key.
        return mDescribeCuesMap.get(name);
    }

    public static Boolean imageExists(Context context, String path){
        AssetManager assetManager = context.getAssets();

        try {
            // Opening and closing the asset right away is only an existence test; any IOException
            // means absent.
            assetManager.open(path).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sets first-run defaults. setDefaultValues with readAgain false applies the XML defaults only
     * once, and then collect_data and num_of_syll are set explicitly if they are missing.
     */
    public static void initPreferences(Context context) {
        PreferenceManager.setDefaultValues(context, R.xml.nt_settings, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        ArrayList<Boolean> li = new ArrayList<>(Arrays.asList(true, true, true, true, true));
        // Writes back the current value, or true when unset, so the key always exists after this;
        // shouldCollectData defaults to false only before that.
        prefs.edit().putBoolean("collect_data", prefs.getBoolean("collect_data", true)).apply();
        // "-1" marks an unset preference; five true flags are then stored, one per syllable count
        // from 1 to 5.
        if (prefs.getString("num_of_syll", "-1").equals("-1")) {
            Util.saveNumberOfSyllablesPref(li, context);
        }
    }

    public static void deleteAllCustomCategories(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().remove("categories").commit();
    }

    /**
     * Stores one flag per syllable count as a JSON array of single-key objects. For example,
     * [true, false, true] becomes [{"0":true},{"1":false},{"2":true}].
     */
    public static void saveNumberOfSyllablesPref(ArrayList<Boolean> list, Context context){
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject;
        String summ = "";
        for (int i = 0; i < list.size(); i++) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put(i + "", list.get(i));
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (list.get(i)) {
                summ += i + 1 + ", ";
            }
        }
        if (!summ.isEmpty()) {
            summ.substring(0, summ.length()-2);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit, so getNumOfSyllables sees the array at once.
        prefs.edit().putString("num_of_syll", jsonArray.toString()).commit();
    }

    /*
       Decode a Bitmap from the given asset path; returns null if the asset cannot be opened.
    */
    public static Bitmap getBitmapFromAsset(Context context, String path)
    {
       // decodeStream also returns null, without throwing, when the asset's bytes are not a
       // decodable image.
       AssetManager assets = context.getAssets();
       Bitmap bitmap = null;

       InputStream iStream = null;
        try {
            iStream = assets.open(path);
            bitmap = BitmapFactory.decodeStream(iStream);
            iStream.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * Reads the named image from the expansion directory through Universal Image Loader.
     */
    public static Bitmap getBitmapFromExpansionZip(Context context, String fileName, ImageSize screenSize){
        String imageUrl = Util.getImageLoaderUrlForPathAndFilename(getExpansionDirectoryPath(),  fileName);
        // loadImageSync blocks the calling thread until the image is loaded and decoded.
        return ImageLoader.getInstance().loadImageSync(imageUrl);
    }

    public static String getImageLoaderUrlForPathAndFilename(String path, String fileName){
        return String.format("file://%s/%s", path, fileName);
    }

    public static String prependImageLoaderUrlToFullPath(String fullPath){
        return String.format("file://%s", fullPath);
    }

    /**
     * Returns null when the file cannot be opened; a non-null stream belongs to the caller, who
     * must close it.
     */
    public static InputStream getInputStreamFromFolder(String filePath){
        File file = new File(filePath);
        FileInputStream fileInputStream = null;
        try {
            fileInputStream=new FileInputStream(file);
        }  catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return fileInputStream;
    }

    /**
     * Reads the custom words from db2.csv in the app folder. The file has no header row and no
     * keyword column, so lines are parsed with isCustom true. A missing file gives an empty map.
     */
    public static HashMap<String, Word> parseCSVFile2(Context context){
        HashMap<String, Word> wordMap = new HashMap<>();
        Word word;

        try {
            File dbFile = new File(getAppFolder(context)+"/db2.csv");
            if (dbFile.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(dbFile));

                String line;
                while ((line = reader.readLine()) != null) {
                    // String.split drops trailing empty fields, so rows may be shorter than the
                    // full layout; getWordFromCSVLine stops at the array's end.
                    word = getWordFromCSVLine(line.split(","), true);
                    word.setCustom(true);
                    // Keyed by name, so a later row with the same name replaces an earlier one.
                    wordMap.put(word.getName(), word);
                }

                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return wordMap;

    }


    /**
     * Joins both Base64 parts with "_!_"; '!' cannot appear in URL-safe Base64, so the two parts
     * stay separable.
     */
    public static String getCustomItemName(String wordName, String categoryName){
        return base64Encode(wordName)+"_!_"+base64Encode(categoryName);
    }

    /**
     * Capitalises each space-separated word and keeps the spacing between them. "red  apple pie"
     * splits into red, "", apple and pie, giving "Red  Apple Pie". Trailing spaces are lost
     * because split drops trailing empty parts, and "" returns "".
     */
    public static String toEveryWordUpperCase(String string){
        String result = "";
        String[] ar = string.split(" ");
        int i;
        for (i = 0; i < ar.length-1; i++){
            if (!ar[i].isEmpty()){
                result += (toFirstUpperCase(ar[i]) + " ");
            }else{
                result += (" ");
            }
        }
        // Handles the last part apart from the rest so that no space is added after it.
        if (i < ar.length && !ar[i].isEmpty()){
            result += (toFirstUpperCase(ar[i]));
        }
        return result;
    }

    /**
     * Throws StringIndexOutOfBoundsException on an empty string; toEveryWordUpperCase only calls
     * it on non-empty parts.
     */
    public static String toFirstUpperCase(String string){
        return string.substring(0, 1).toUpperCase() + string.substring(1, string.length());
    }

    /**
     * Rewrites db2.csv without the row whose name and category both match. The kept lines are
     * copied to tempDB.csv, the original is deleted and the temp file is renamed in its place. A
     * missing db2.csv throws FileNotFoundException, which is caught, so nothing changes.
     */
    public static void deleteCSVLine(Context context, String wordName, String category){

        File inputFile = new File(Util.getAppFolder(context) + "/db2.csv");
        File tempFile = new File(Util.getAppFolder(context) + "/tempDB.csv");

        try {
            BufferedReader reader = new BufferedReader(new FileReader(inputFile));
            BufferedWriter writer = new BufferedWriter(new FileWriter(tempFile));
            String currentLine;
            while((currentLine = reader.readLine()) != null) {
                // trim surrounding whitespace before parsing the line
                Word word = getWordFromCSVLine(currentLine.trim().split(","), true);
                // Every row matching both fields is skipped, so duplicates go too.
                if(word.getName().equals(wordName) && word.getCategory().equals(category))
                    continue;
                // The original untrimmed line is kept, so surviving rows are copied byte for byte
                // plus a newline.
                writer.write(currentLine + "\n");
            }
            writer.close();
            reader.close();
            // The writer must be closed before the rename so that the temp file holds all data; if
            // an IOException comes earlier, db2.csv stays as it was.
            inputFile.delete();
            tempFile.renameTo(inputFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Bundled words are keyed by keyword and custom words by name, so a custom word replaces a
     * bundled one when its name equals that keyword.
     */
    public static HashMap<String, Word> getMergedWordMap(Context context){
        HashMap<String, Word> dbWordMap = parseCSVFile(context);
        HashMap<String, Word> customWordMap = parseCSVFile2(context);
        for (String wordName : customWordMap.keySet()){
            dbWordMap.put(wordName, customWordMap.get(wordName));
        }
        return dbWordMap;
    }


    /**
     * Loads the bundled word list for the selected language from database/db_<lang>.csv in assets,
     * db_us.csv by default. The first row is a header, and words are keyed by their keyword. A
     * missing asset gives an empty map.
     */
    public static HashMap<String, Word> parseCSVFile(Context context) {
        HashMap<String, Word> wordMap = new HashMap<>();
        Word word;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String lang = "_" + prefs.getString(context.getString(R.string.settings_language_key), "us");


        AssetManager assetManager = context.getAssets();
        try {
            InputStream iStream = assetManager.open("database/db" + lang + ".csv");
            BufferedReader reader = new BufferedReader(new InputStreamReader(iStream));

            // The first readLine result is discarded as the header; the loop then reassigns line.
            String line = reader.readLine();// skip first line
            while ((line = reader.readLine()) != null) {
                word = getWordFromCSVLine(line.split(","), false);
                // A blank line splits into one empty field, so only the keyword is set and the
                // name stays null, which drops the row.
                if (word.getName() != null) { //exclude empty words
                   wordMap.put(word.getKeyWord(), word);
               }

            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return wordMap;
    }

    /**
     * Fills a Word from CSV fields in a fixed column order and returns as soon as the fields run
     * out. The order is keyword (bundled rows only), name, part of speech, category, subcategory,
     * image, syllable count, lite, child friendly, practice, flashcards, test, description, and q1
     * to q6. A full bundled row has 19 fields and a custom row 18.
     */
    public static Word getWordFromCSVLine(String[] line, boolean isCustom){
        Word word = new Word();

        int k = 0;
        int lineLength = line.length;

        //keyword
        if(!isCustom){
            word.setKeyWord(line[k++]);
            if (k >= lineLength)
                return word;
        }
        // name
        word.setName(line[k++]);
        // Needed after every field because split drops trailing empty fields; a row ending in
        // empty question columns leaves those setters uncalled.
        if (k >= lineLength)
            return word;
        //part of speech
        word.setPos(line[k++]);
        if (k >= lineLength)
            return word;
        // category
        word.setCategory(line[k++]);
        if (k >= lineLength)
            return word;
        //subcategory
        word.setSubcategory(line[k++]);
        if (k >= lineLength)
            return word;
        //image
        word.setImage(line[k++]);
        if (k >= lineLength)
            return word;
        //numsyllables
        if (line[k].isEmpty()){ // empty field
            word.setNumSyllables(0);
            k++;
        }else {
            word.setNumSyllables(Integer.parseInt(line[k++]));
        }
        if (k >= lineLength)
            return word;
        //lite
        word.setLite(line[k++].equals("y"));
        if (k >= lineLength)
            return word;
        // is child friendly
        word.setChildFirendly(line[k++].equals("y"));
        if (k >= lineLength)
            return word;
        //practice
        word.setPractice(line[k++].equals("y"));
        if (k >= lineLength)
            return word;
        // flashcards
        word.setFlashcards(line[k++].equals("y"));
        if (k >= lineLength)
            return word;
        // test
        word.setTest(line[k++].equals("y"));
        if (k >= lineLength)
            return word;
        // descriptions/content
        word.setDescription(line[k++].equals("y"));
        if (k >= lineLength)
            return word;

        //q1
        word.setQ1(line[k++]);
        if (k >= lineLength)
            return word;
        //q2
        word.setQ2(line[k++]);
        if (k >= lineLength)
            return word;
        //q3
        word.setQ3(line[k++]);
        if (k >= lineLength)
            return word;
        //q4
        word.setQ4(line[k++]);
        if (k >= lineLength)
            return word;
        //q5
        word.setQ5(line[k++]);
        if (k >= lineLength)
            return word;
        //q6
        word.setQ6(line[k++]);
        if (k >= lineLength)
            return word;


        return word;
    }

    /**
     * Builds a message dialog with one OK button; the caller must call show on it.
     */
    public static Dialog createAlert(String msg, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);

        // The empty listener still closes the dialog, because AlertDialog buttons dismiss it by
        // default.
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        return builder.create();
    }

    public static void showPressAnimation(View v) {
        // The animation object is shared through Constants, so this setting applies to every view
        // using it; the view goes back to its own alpha when the animation ends.
        Constants.MAIN_BTN_ALPHA_DOWN.setFillAfter(false);
        v.startAnimation(Constants.MAIN_BTN_ALPHA_DOWN);
    }

    /**
     * One player for the whole app: playSound resets and reuses it, stopSound halts it, and
     * releaseSound frees it and sets it to null so that the next playSound builds a new one.
     */
    private static MediaPlayer mMediaPlayer;

    /**
     * Plays one cue sound from one of three sources. Custom items play from the app's sounds
     * folder. Names with the asset marker play from assets. Anything else plays as a
     * language-specific .m4a in the sounds folder. When shouldLockUI is true, every leaf view
     * under root is disabled until playback completes.
     */
    public static void playSound(final Context context, String fileName, Boolean shouldLockUI, final ViewGroup root, boolean isCustom) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String lang = "_" + prefs.getString(context.getString(R.string.settings_language_key), "us");
        // The preference value becomes the suffix "_" + value, but a value containing "us" gives
        // no suffix. With "gb", for example, the suffix is "_gb".
        if (lang.contains("us")) {
            lang = ""; // use empty string for us sounds
        }
        // Names containing "correct" never get a language suffix.
        if (fileName.contains("correct")) {
            lang = "";
        }
        AssetFileDescriptor afd = null;
        FileDescriptor soundFile = null;
        boolean isAssetFile = false;


        if(fileName.startsWith("!@#!")) { // if it starts with the special characters it means it is a file in the assets
            isAssetFile = true;
            fileName = fileName.substring(4, fileName.length());// remove the characters behind
            try {
                // The language suffix is appended to the end of the remaining asset name; openFd
                // needs an asset stored uncompressed and throws IOException otherwise.
                afd = context.getAssets().openFd(fileName + lang);
                soundFile = afd.getFileDescriptor();
            } catch (IOException e) {
                // Returns before touching the player, so a sound already playing keeps playing.
                Toast.makeText(context, "Error caught at Utils-playSound-openFD", Toast.LENGTH_LONG).show();
                e.printStackTrace();

                return;
            }

        }
        // reset puts a used player back into its idle state, which setDataSource requires.
        if(mMediaPlayer == null)
            mMediaPlayer = new MediaPlayer();
        else{
            mMediaPlayer.reset();
        }

        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {

            final String customSoundDataSource = Util.getAppFolder(context) + "/sounds/" + fileName;

            // isCustom is checked first, so a custom item always plays from the sounds folder even
            // if the name carried the asset marker.
            if (isCustom) {
                mMediaPlayer.setDataSource(customSoundDataSource);
            } else if (isAssetFile) {
                mMediaPlayer.setDataSource(soundFile, afd.getStartOffset(), afd.getLength());
                afd.close();
            }else {

                // Drops the last four characters, the extension, and adds the language suffix and
                // ".m4a". With suffix "_gb", "nt_dog.m4a" becomes ".../sounds/nt_dog_gb.m4a".
                mMediaPlayer.setDataSource(Util.getAppFolder(context)+"/sounds/"+fileName.substring(0, fileName.length()-4)+lang+".m4a");
            }

            // prepare is synchronous, so the calling thread waits until the file is ready.
            mMediaPlayer.prepare();
            mMediaPlayer.start();

            // The UI is disabled only after playback has started; if setDataSource or prepare
            // throws, the catch runs first and nothing is disabled.
            if (shouldLockUI) {
                // lock UI
                disableUI(context,root);
                // Re-enables the same root's leaf views when playback finishes.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Util.revertUIState(context,root);
                    }
                });
            }

        } catch (IOException e) {
            // A missing or unreadable sound is only logged; no sound plays.
            e.printStackTrace();

        }


    }

    public static void stopSound() {
        // Only stops a player that is playing; stop on a player that is idle or not prepared would
        // be an invalid state.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()){
            mMediaPlayer.stop();
        }
    }

    public static void releaseSound() {
        if (mMediaPlayer != null) {
            // A released player cannot be reused, so the field is set to null for playSound to
            // create a new one.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }


    /**
     * Builds the sound file name for a cue from the cue's suffix. Custom words use their name;
     * bundled words use "nt_" plus their keyword. The bundled keyword "dog" with the first sound
     * cue gives "nt_dog_3.m4a", and the custom word "Rex" with the definition cue gives
     * "Rex_2.m4a". An unknown cue id gets no suffix, the same as the full word.
     */
    public static String getSoundFileNameForCue(Trial trial, int cueId, boolean isCustom){
        String sufixString = "";
        switch (cueId) {
            case Constants.FIRST_SOUND_CUE:
                sufixString = "_3";
                break;
            case Constants.DEFINITION_CUE:
                sufixString = "_2";
                break;
            case Constants.PHRASE_COMPLETION_CUE:
                sufixString = "_1";
                break;
            case Constants.FULL_SPOKEN_WORD:
                sufixString = "";
                break;
            default:
                break;
        }
        // Bundled names keep ".m4a" here because playSound strips the last four characters before
        // adding the language suffix.
        return (isCustom?trial.getWord().getName():("nt_"+trial.getWord().getKeyWord()))+sufixString + ".m4a";
    }

    public static Boolean getIsUILocked(){
        return isUILocked == null ? false : isUILocked;
    }

    public static void setIsUILocked(Boolean isUILocked){
        Util.isUILocked = isUILocked;
    }

    public static boolean isAmazonDevice(){
        // Null-safe test of the build flavor string for the marker text.
        return Constants.APP_FLAVOR != null && Constants.APP_FLAVOR.contains("Amazon");
    }

    /**
     * Reads a public static field of the app's BuildConfig class through reflection, with
     * primitives returned boxed. A missing class, a missing field or blocked access gives null.
     */
    public static Object getBuildConfigValue(String fieldName) {
        try {
            Class<?> clazz = Class.forName("com.zennedex.namingtherappy.BuildConfig");
            Field field = clazz.getField(fieldName);
            return field.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void openBrowser(String url, Context c){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because a plain Context, unlike an Activity, cannot start an activity outside a
        // task.
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(browserIntent);
    }



    /**
     * Writes a PNG thumbnail of a photo into the Thumbs folder in two decoding passes. The first
     * pass reads only the dimensions to choose a sample size; the second decodes the reduced
     * bitmap. Custom photos come from the photos folder and other files come from the path given.
     * width and height must not be 0, since they divide the pixel dimensions.
     */
    public static void generateThumbnailFromFile(Context context, String file, int width, int height, boolean custom){
        String fileRead = "";

        InputStream iStream = null;
        if(!custom){
            iStream = Util.getInputStreamFromFolder(file);
        }else{
            fileRead = Util.getAppFolder(context)+"/photos/"+file;
            try {
                // The 16 KB buffer and mark let the decoder read ahead within that limit.
                iStream = new BufferedInputStream(new FileInputStream(fileRead), 16384);
                iStream.mark(16384);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }


        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode allocates no pixels; it sets outWidth and outHeight, which stay -1
        // if the stream cannot be decoded.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(iStream, null, options);

        int w = options.outWidth;
        int h = options.outHeight;

        // The integer ratios floor: a 4000x3000 photo with a 200x200 target gives hscale 15 and
        // wscale 20, so scale is 15.
        int hscale = h/height;
        int wscale = w/width;
        int scale = Math.min(hscale, wscale);

        options.inJustDecodeBounds = false;

        // A photo smaller than the target, or failed bounds, gives 0, which becomes 1 for a
        // full-size decode.
        if(scale == 0) {
            scale = 1;
        }
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        // BitmapFactory rounds inSampleSize down to a power of two, so 15 acts as 8 and the
        // 4000x3000 photo decodes to 500x375.
        options2.inSampleSize = scale;
        options2.inJustDecodeBounds = false;

        try {
            if (iStream != null) iStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The first pass used up the stream, so the file is opened again for the real decode.
        if(!custom){
            iStream = Util.getInputStreamFromFolder(file);
        }else {
            try {
                iStream = new BufferedInputStream(new FileInputStream(fileRead), 16384);
                iStream.mark(16384);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        Bitmap bmp = BitmapFactory.decodeStream(iStream, null, options2);
        try {
            if (iStream != null) iStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing or undecodable photo writes no thumbnail, not an empty file.
        if (bmp == null) return;

        try
        {
            File thumbsFolder = new File(Util.getAppFolder(context) + "/Thumbs/");
            thumbsFolder.mkdirs();
            // A .nomedia file keeps the media scanner from listing the thumbnails in gallery apps.
            File nomediaFile = new File(thumbsFolder + "/.nomedia");
            if (!nomediaFile.exists()) {
                nomediaFile.createNewFile();
            }
            // The thumbnail takes the file argument as its name inside Thumbs, which is the path
            // getThumbnail checks.
            File thumb = new File(thumbsFolder, file);
            FileOutputStream out = new FileOutputStream(thumb);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the per-language map of word ids to on/off states. It returns null when none was
     * saved, and an empty map when an empty array was saved.
     */
    public static HashMap<String, Boolean> getCustomizeWordListMap(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String lang = prefs.getString(context.getString(R.string.settings_language_key), "us");
        // The language code is appended to the key directly, so each language has its own list,
        // for example customize_word_list_jsonus.
        String customizeWordListJson = prefs.getString("customize_word_list_json"+lang, "-1");
        HashMap<String, Boolean> customizWordListMap = new HashMap<>();
        if (!customizeWordListJson.equals("-1")){
            JSONArray json;
            try {
                json = new JSONArray(customizeWordListJson);
                for (int i=0;i<json.length();i++){
                        JSONObject jObj = json.getJSONObject(i);
                        // Each entry must be an object with a string "id" and a boolean "state";
                        // other types throw ClassCastException. After a JSONException, entries
                        // read before it are kept.
                        customizWordListMap.put((String) jObj.get("id"), (Boolean)jObj.get("state"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            // Null signals that no customisation exists, as opposed to an empty one.
            customizWordListMap = null;
        }
        return customizWordListMap;
    }


    /**
     * Generates the thumbnail on first request, then returns the file at the same Thumbs path,
     * which does not exist when generation failed.
     */
    public static File getThumbnail(Context context, String file, int width, int height, boolean custom){
        String thumbFile = Util.getAppFolder(context) + "/Thumbs/" + file;
        File thumbnail = new File(thumbFile);
        if (!thumbnail.exists()){
            Util.generateThumbnailFromFile(context, file, width, height, custom);
            thumbnail = new File(thumbFile);
        }
        return thumbnail;
    }

    /**
     * Returns the sounds folder path with a trailing slash, creating the folder when missing.
     */
    public static String getRecordingFolder(Context c) {

        String folder = Util.getAppFolder(c) + "/sounds/";

        File audioFolder = new File(folder);

        if (!audioFolder.exists()) {
            // mkdir creates only the last level, so the app folder must already exist.
            audioFolder.mkdir();
        }

        return folder;
    }

    /**
     * Concatenates parts as given, so the folder needs its trailing slash: ".../sounds/", "Rex"
     * and "_1" give ".../sounds/Rex_1.m4a", the same name deleteCustomItem removes.
     */
    public static String getRecordFileName(Context c, String itemName, String type, String folder) {
        return folder +  itemName + type + ".m4a";
    }


    /**
     * Relaunches the activity with the intent it was started with, including its extras; finish
     * goes first so that the old instance leaves while the new one starts.
     */
    public static void restartActivity(Activity activity){

        Intent intent = activity.getIntent();
        activity.finish();
        activity.startActivity(intent);

    }

    /**
     * Returns the photos directory itself and creates it, with a .nomedia file, when it does not
     * exist.
     */
    public static File getPictureFileName(Context c) {
        String folder = Util.getAppFolder(c) + "/photos/";
        File photosFolder = new File(folder);
        if (!photosFolder.exists()){
            // The .nomedia file is made only when the folder is first created; a folder that
            // already exists is left as it is.
            photosFolder.mkdir();
            File nomediaFile = new File(folder, ".nomedia");
            try {
                nomediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return photosFolder;
    }

    /**
     * Uses the app's external files directory when external storage is mounted and internal files
     * otherwise. Files written under one root are not found under the other if the storage state
     * changes.
     */
    public static String getAppFolder(Context context){
        return externalStorageExistance()? context.getExternalFilesDir(null).getAbsolutePath():getAppFolderInternal(context);
    }

    public static String getAppFolderInternal(Context context){
        // Private app storage, used when external storage is not mounted.
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Casting to long before multiplying keeps the product from overflowing int. For example,
     * 4096-byte blocks times 100,000 available blocks is 409,600,000 bytes, or 390 MiB, which
     * passes the check of more than 350.
     */
    public static Boolean enoughFreeSpaceExternalStorage(){
        final int MEGA = 1024 * 1024;
        long availSize;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long bytesAvailable = (long)stat.getBlockSize() *stat.getAvailableBlocks();
        availSize = bytesAvailable / MEGA;
        return availSize > 350;
    }

    /**
     * Same long cast and 350 MiB threshold as the external check, measured on the data partition.
     */
    public static Boolean enoughFreeSpaceInternalStorage(){
        final int MEGA = 1024 * 1024;
        long availSize;
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long bytesAvailable = (long)stat.getBlockSize() *stat.getAvailableBlocks();
        availSize = bytesAvailable / MEGA;
        return availSize > 350;
    }

    public static Boolean externalStorageExistance(){
        String state = Environment.getExternalStorageState();
        // Only a read-write mount counts; a read-only mount reports MEDIA_MOUNTED_READ_ONLY and
        // returns false.
        return state.equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * Recursively disables every leaf view under parent; the containers themselves keep their
     * enabled state.
     */
    public static void disableUI(Context context, ViewGroup parent) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);

            if (child instanceof ViewGroup) {
                disableUI(context,(ViewGroup) child);
            } else if (child instanceof View) {
                child.setEnabled(false);
                // A running animation gets zero duration and is restarted so that it jumps to its
                // end state at once.
                if (child.getAnimation() != null) {
                    Animation an = child.getAnimation();
                    an.setDuration(0);
                    child.startAnimation(an);
                }
            }
        }
    }


    /**
     * Counterpart of disableUI: enables every leaf view under parent, whatever its state before,
     * and ends running animations the same way.
     */
    public static void revertUIState(Context context, ViewGroup parent) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);

            if (child instanceof ViewGroup) {
                revertUIState(context, (ViewGroup) child);
            } else if (child instanceof View) {
                child.setEnabled(true);
                if (child.getAnimation() != null) {
                    Animation an = child.getAnimation();
                    an.setDuration(0);
                    child.startAnimation(an);
                }
            }
        }
    }

    /**
     * Appends cat to the stored "categories" array, or to a new array when none is stored;
     * duplicates are not checked, and the result is always true.
     */
    public static Boolean saveToCategoryTosharedPrefs(Context context, String cat) {
        JSONArray savedCategories = getCategoriesFromSharedPrefs(context);

        if (savedCategories == null){
            JSONArray jsonArray = new JSONArray();
            saveCategoryToSharedPrefs(context, cat, jsonArray);
        }else {
            saveCategoryToSharedPrefs(context, cat, savedCategories);
        }
        return true;
    }

    /**
     * Changes and returns the same array instance.
     */
    public static JSONArray saveToJsonArray(String categoryName, JSONArray jsonArray){

        jsonArray.put(categoryName);

        return jsonArray;
    }


    /**
     * Returns the stored custom category array, or null when the key is unset (parsing "" fails),
     * which callers read as "no custom categories yet".
     */
    public static JSONArray getCategoriesFromSharedPrefs(Context context){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        JSONArray savedCategories = null;
        try {
            String categoriesString = sharedPref.getString("categories", "");
            Log.d("get categoriesString", categoriesString + "");
            savedCategories = new JSONArray(categoriesString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return savedCategories;
    }


    /**
     * apply saves asynchronously; later reads in this process still see the value at once through
     * the in-memory preferences.
     */
    public static void saveCategoryToSharedPrefs(Context context, String cat, JSONArray jsonArray){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        String categoriesString = saveToJsonArray(cat, jsonArray).toString();
        Log.d("save categoriesString", categoriesString + "");
        editor.putString("categories", categoriesString);

        editor.apply();
    }

    /**
     * Replaces the whole stored category list with the given array.
     */
    public static void saveJsonCategories(Context context, JSONArray jsonArray){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        String categoriesString = jsonArray.toString();
        Log.d("save categoriesString", categoriesString);
        editor.putString("categories", categoriesString);

        editor.apply();
    }


    public static Boolean shouldCollectData(Context context) {
        // Defaults to false, but initPreferences stores true on first run unless the user turned
        // it off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("collect_data", false);
    }

    /**
     * Returns only the array length, not how many flags are true; it is 5 after initPreferences,
     * and 0 when the stored value is missing or unparseable.
     */
    public static int getNumOfSyllables(Context context) {
        String numOfSyll = PreferenceManager.getDefaultSharedPreferences(context).getString("num_of_syll","-1");
        JSONArray syllables;
        int length = 0;
        try {
            syllables = new JSONArray(numOfSyll);
            length = syllables.length();
        } catch (JSONException e){
            e.printStackTrace();
        }

        return length;
    }

    /**
     * Reports three counts as strings: stored custom categories, custom words, and the largest
     * number of words in one category. With 2 stored categories and words A and B in category x
     * and C in category y, the values sent are "2", "3" and "2". With no stored categories, all
     * three are "0".
     */
    public static void collectCustomisationInfo(Context context){
        // get the array of custom categories from the sharedPrefs
        JSONArray customCategories = Util.getCategoriesFromSharedPrefs(context);
        int numCustomCategories = 0, totalNumOfCustomItems = 0, maxNumberOfCustomItems = 0;
        if (customCategories == null){// user not been using the custom feature
            Collector.collectCustomisationInfo(context, String.valueOf(numCustomCategories), String.valueOf(totalNumOfCustomItems), String.valueOf(maxNumberOfCustomItems));
        }else{
            numCustomCategories = customCategories.length();
            // custom words keyed by their name
            HashMap<String, Word> customWordMap = Util.parseCSVFile2(context);
            if (customWordMap == null){
                Collector.collectCustomisationInfo(context, String.valueOf(numCustomCategories), String.valueOf(totalNumOfCustomItems), String.valueOf(maxNumberOfCustomItems));
            }
            totalNumOfCustomItems = customWordMap.size();
            HashMap<String, Integer> categoriesItemsMap = new HashMap<>();
            // Groups the custom words by category to find the largest group.
            for (String wordName : customWordMap.keySet()){
                Word word = customWordMap.get(wordName);
                if (categoriesItemsMap.containsKey(word.getCategory())){
                    int value = categoriesItemsMap.get(word.getCategory());
                    value++;
                    categoriesItemsMap.put(word.getCategory(),value);
                }else{
                    categoriesItemsMap.put(word.getCategory(), 1);
                }
            }

            for (String key : categoriesItemsMap.keySet()){
                if (maxNumberOfCustomItems < categoriesItemsMap.get(key)){
                    maxNumberOfCustomItems = categoriesItemsMap.get(key);
                }
            }
            Collector.collectCustomisationInfo(context, String.valueOf(numCustomCategories), String.valueOf(totalNumOfCustomItems), String.valueOf(maxNumberOfCustomItems));
        }
    }



    public static void setDownloadStatusInSharedPreferences(Activity activity, String status) {
        // getPreferences uses a file private to this activity's class, so set and get must be
        // called from the same activity class to see the same value.
        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sharedPref.edit();
        editor.putString("expansion_download_status", status);
        editor.apply();
    }


    public static String getDownloadStatusFromSharedPreferences(Activity activity) {
        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        // Without a saved status this returns "expansion_not_downloaded_yet".
        return sharedPref.getString("expansion_download_status", "expansion_not_downloaded_yet");
    }

    /**
     * A fixed directory under the external storage root, not derived from getAppFolder.
     */
    public static String getExpansionDirectoryPath() {
        return String.format("%s%s", Environment.getExternalStorageDirectory(), "/Android/data/com.zennedex.namingtherappy/files/com.zennedex.namingtherappy");
    }

    /**
     * Treats the expansion as ready when the photos and sounds folders together hold at least
     * getNumberFilesInExpansion files. For example, 200 photos and 60 sounds make 260. If either
     * folder is missing, listFiles returns null and the result is false.
     */
    public static boolean expansionIsDownloadedAndUnzipped(Context c) {
        File folder = new File(Util.getUnzippedExpansionFolder(c));
        File folderSound = new File(Util.getAppFolder(c) + "/sounds/");
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            File[] soundFiles = folderSound.listFiles();

            // The photos folder also holds custom item photos, so they count towards the total
            // too.
            if (files != null && soundFiles != null && (files.length+soundFiles.length) >= getNumberFilesInExpansion()) {
                return true;
            }
        }
        return false;
    }

    public static int getNumberFilesInExpansion() {
        return "lite".contains("lite") ? 258 : 10727;
    }


    public static boolean expansionIsDownloaded(Context c) {
        // True only for an existing regular file, not a directory, at the OBB path.
        File expansionFile = new File(getFullDownloadPath(c));
        return expansionFile.exists() && expansionFile.isFile();
    }

    // full path of the expansion file in the external obb folder
    public static String getFullDownloadPath(Context c) {
        return String.format("%s%s", getDownloadFolder(c), getDownloadFileName(c));
    }

    public static String getDownloadFolder(Context c) {
        // Ends with a slash so that getFullDownloadPath can append the file name directly.
        return String.format("%s/Android/obb/%s/", Environment.getExternalStorageDirectory().getAbsolutePath(), getPackageName(c));
    }

    // returns the download path always with / in front of Android
    public static String getDownloadSubPath(Context c){
        return String.format("/Android/obb/%s", getPackageName(c));
    }

    /**
     * Follows the OBB naming pattern, giving "main.12.com.zennedex.namingtherappy.obb" for
     * this package.
     */
    public static String getDownloadFileName(Context c) {
        return String.format("%s.%s.%s.obb", Util.getExpansionType(), Util.getExpansionVersion(), Util.getPackageName(c));
    }

    public static String getPackageName(Context c) {
        return c.getPackageName();
    }

    public static String getExpansionVersion(){
        return Integer.toString(Constants.MAIN_EXPANSION_VERSION);
    }

    public static String getExpansionType(){
        return "main";
    }

    /**
     * Internal Storage
     * */

    public static String getInternalDownloadFolder(Context c) {
        // Same layout as getDownloadFolder, but under the data directory root.
        return String.format("%s/Android/obb/%s/", Environment.getDataDirectory().getAbsolutePath(), getPackageName(c));
    }


    public static String getInternalFullDownloadPath(Context c) {
        return String.format("%s%s", getInternalDownloadFolder(c), getDownloadFileName(c));
    }

    public static String getUnzippedExpansionFolder(Context c){
        // The same folder as getPictureFileName, so unzipped expansion images and custom photos
        // share it.
        return Util.getAppFolder(c) + "/photos/";
    }

    /**
     * File's string form has no trailing slash, so the format adds one: ".../photos/Rex.jpg".
     */
    public static String getCustomItemPhotoPath(Context c, String customItemName){
        return String.format("%s/%s.jpg", Util.getPictureFileName(c), customItemName);
    }

    /**
     * May be null before the first playSound or after releaseSound.
     */
    public static MediaPlayer getMediaPlayer(){
        return mMediaPlayer;
    }

    /**
     * Returns the keywords from database/namingwordstest_<lang>.csv in file order, skipping the
     * header row and blank rows. Rows use the bundled column layout, and a missing asset gives an
     * empty list.
     */
    public static ArrayList<String> getNamingTest(Context context){
        ArrayList<String> wordList = new ArrayList<>();

        String lang = "_" + PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.settings_language_key), "us");

        AssetManager assetManager = context.getAssets();
        try {
            InputStream iStream = assetManager.open("database/namingwordstest" + lang +".csv");
            BufferedReader reader = new BufferedReader(new InputStreamReader(iStream));

            String line = reader.readLine();// skip first line
            while ((line = reader.readLine()) != null) {
               Word word = getWordFromCSVLine(line.split(","), false);
                if (word.getName() != null) { //exclude empty words
                    wordList.add(word.getKeyWord());
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return wordList;
    }

    /**
     * Maps built-in category names, matched ignoring case, to their localised strings; any other
     * name, such as a custom category, comes back unchanged.
     */
    public static String getDisplayedName(String displayName, Context context) {
        switch (displayName.toLowerCase()) {
            case "adjectives":
                displayName = context.getResources().getString(R.string.category_adjectives);
                break;
            case "animals":
                displayName = context.getResources().getString(R.string.category_animals);
                break;
            case "body parts":
                displayName = context.getResources().getString(R.string.category_body_parts);
                break;
            case "clothing":
                displayName = context.getResources().getString(R.string.category_clothing);
                break;
            case "colors":
                displayName = context.getResources().getString(R.string.category_colors);
                break;
            case "concepts":
                displayName = context.getResources().getString(R.string.category_concepts);
                break;
            case "food":
                displayName = context.getResources().getString(R.string.category_food);
                break;
            case "furnishings":
                displayName = context.getResources().getString(R.string.category_furnishings);
                break;
            case "numbers":
                displayName = context.getResources().getString(R.string.category_numbers);
                break;
            case "objects":
                displayName = context.getResources().getString(R.string.category_objects);
                break;
            case "people":
                displayName = context.getResources().getString(R.string.category_people);
                break;
            case "places":
                displayName = context.getResources().getString(R.string.category_places);
                break;
            case "sports":
                displayName = context.getResources().getString(R.string.category_sports);
                break;
            case "verbs":
                displayName = context.getResources().getString(R.string.category_verbs);
                break;
            case "*trial*":
                displayName = context.getResources().getString(R.string.category_trial);
                break;
        }
        return displayName;
    }

}
