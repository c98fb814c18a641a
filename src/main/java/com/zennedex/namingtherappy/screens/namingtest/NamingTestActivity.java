/*
 * Runs a naming test: it builds one trial per word in the stored test list, shows each trial's
 * image, and advances on each Correct or Incorrect tap while tallying per-category counts and
 * updating the progress bar. The trial list and the category list are built together in
 * createAllTrials and shared by the click handlers, the counters and the results methods. After
 * the last trial, or when home or back is pressed, a results dialog offers continue (not after the
 * last trial), try again, email results or done. Emailing builds an HTML summary with per-category
 * lines, opens a send chooser and finishes the activity.
 */
package com.zennedex.namingtherappy.screens.namingtest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.utils.AppActivity;
import com.zennedex.namingtherappy.utils.Trial;
import com.zennedex.namingtherappy.utils.Util;
import com.zennedex.namingtherappy.utils.Word;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;

/**
 * Performs naming tests. Grabs the naming test word list, then presents a series of images,
 * via ImageLoader, and records the user's input of "Correct" or "Incorrect" via the buttons
 * identified by mCorrectBtn and mIncorrectBtn. Progress is shown in the progress bar
 * (see initProgressBar()), and the results can be emailed at the end.
 *
 */
public class NamingTestActivity extends AppActivity {
    /**
     * Reused for each UI-lock notice, so repeated taps update one toast instead of making a new
     * one each time.
     */
    private Toast mToast;
    private View mCorrectBtn;
    private View mIncorrectBtn;
    private View mHomeBtn;

    /**
     * Index into mTrialList of the trial on screen; starts at 0, only moves forward, and stays on
     * the last trial once that one is answered.
     */
    private int currentTrialNum;
    private int progressBarStep;
    private ImageView targetImageView;
    private ProgressBar progressBar;
    private TextView progressBarTextView;

    /**
     * Trials in test order; each records whether it was answered and whether correctly or
     * incorrectly.
     */
    private ArrayList<Trial> mTrialList;

    /**
     * One entry per distinct word category, in first-seen order until emailResults sorts it;
     * filled by createAllTrials.
     */
    private ArrayList<Category> categoryList;
    private ViewGroup root;
    /**
     * Last dialog built by showResults, kept so a later call can tell whether one is still showing
     * and so emailResults and done can dismiss it.
     */
    private AlertDialog resultsDialog;

    @Override
    protected void onCreate (final Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        setContentView(R.layout.naming_test);

        initToolbar();
        currentTrialNum = 0;
        // createAllTrials also fills categoryList, so it must run before any click handler;
        // initProgressBar and showTrial below need the list it returns.
        mTrialList = createAllTrials ();
        progressBarStep = calcProgressBarStep();
        targetImageView = (ImageView) findViewById(R.id.naming_image);

        initButtons ();
        initProgressBar ();

        // The test list must hold at least one word for this first get.
        showTrial(mTrialList.get(currentTrialNum));

        // Sets a listener on the same action_home view that initToolbar already wired; this later
        // one replaces it, and both open the results dialog with Continue.
        final ImageView home = (ImageView) findViewById(R.id.action_home);
        home.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                showResults(false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the Util.playSound calls made by the answer handlers.
        Util.releaseSound();
    }

    private void initToolbar() {
        final Toolbar t = (Toolbar) findViewById(R.id.toolbar);
        t.setTitle("");
        setSupportActionBar(t);

        mCorrectBtn = findViewById(R.id.menu_correct_btn);
        mIncorrectBtn = findViewById(R.id.menu_incorrect_btn);
        mHomeBtn = findViewById(R.id.action_home);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBarTextView = (TextView) findViewById(R.id.progressbar_text);

        mCorrectBtn.setOnClickListener(onCorrectClick);
        mIncorrectBtn.setOnClickListener(onIncorrectClick);
        mHomeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                showResults(false);
            }
        });
    }

    private void initProgressBar(){
        // Max is the trial count and progress counts trials reached, so showing trial 1 of 10 sets
        // progress 1 and the text 1 / 10.
        progressBar.setMax(mTrialList.size());
        progressBar.setProgress(progressBarStep);
        progressBarTextView.setText("1 / " + mTrialList.size());
    }

    private int calcProgressBarStep(){
        // Each trial advances the bar by one unit, which fits a max equal to the trial count.
        return 1;
    }

    private void initButtons() {
        //TODO: implement
    }

    private void updateProgressBar () {
        // Called after currentTrialNum advances, so the shown number is one-based: moving to index
        // 3 of 10 sets progress 4 and the text 4 / 10.
        progressBar.setProgress(progressBarStep * (currentTrialNum + 1));
        progressBarTextView.setText((currentTrialNum + 1) + " / " + mTrialList.size());
    }

    private void moveToNextTrial () {
        // Callers come here only when the current trial is not the last, so the new index stays
        // inside the list.
        currentTrialNum++;
        showTrial(mTrialList.get(currentTrialNum));
        updateProgressBar();
    }

    /**
     * Handlers are fields assigned at construction, so initToolbar can attach them during
     * onCreate.
     */
    View.OnClickListener onCorrectClick = new View.OnClickListener() {
        public void onClick(final View v) {
            // Only the last trial can already be answered here (its results dialog was cancelled).
            // It is not scored twice; its results are shown again.
            if (mTrialList.get(currentTrialNum).getAnswered()) {
                showResults(true);
                return;
            }
            // Log correct
            mTrialList.get(currentTrialNum).setAnswered(true);
            mTrialList.get(currentTrialNum).setAnsweredCorrectly(true);

            Util.playSound(getBaseContext(), "nt_correct.m4a", false, null, false);

            // Looked up by the word's category name; createAllTrials added every trial's category,
            // so the index is found even after emailResults sorts the list.
            final int categoryIndex = indexInCategoryList(mTrialList.get(currentTrialNum).getWord().getCategory());

            final Category cat = categoryList.get(categoryIndex);
            cat.setCorrect(cat.getCorrect() + 1);
            // Marks the category so the emailed results list it.
            cat.setHasBeenReached(true);
            // The last trial opens the results without Continue and does not advance, which is why
            // the answered check above exists.
            if (currentTrialNum ==  mTrialList.size() - 1) {
                showResults(true);
            } else {
                moveToNextTrial();
            }

        }
    };

    View.OnClickListener onIncorrectClick = new View.OnClickListener() {
        public void onClick(final View v) {
            // Same rule as onCorrectClick: a repeat tap on the answered last trial only reopens
            // the results.
            if (mTrialList.get(currentTrialNum).getAnswered()) {
                showResults(true);
                return;
            }
            Util.playSound(getBaseContext(), "nt_incorrect.m4a", false, null, false);

            mTrialList.get(currentTrialNum).setAnswered(true);
            mTrialList.get(currentTrialNum).setAnsweredIncorrectly(true);

            final int categoryIndex = indexInCategoryList(mTrialList.get(currentTrialNum).getWord().getCategory());
            final Category cat = categoryList.get(categoryIndex);
            cat.setIncorrect(cat.getIncorrect() + 1);
            cat.setHasBeenReached(true);
            if (currentTrialNum ==  mTrialList.size() - 1) {
                showResults(true);
            } else {
                moveToNextTrial();
            }
        }
    };

    /**
     * Every name in the test list must be a key in the CSV word map, since the word's image and
     * category are read straight away. Categories are counted as trials are built: words with
     * categories A, B, A give A with total 2 and B with total 1, in that order.
     */
    private ArrayList<Trial> createAllTrials() {
        final ArrayList<Trial> trialList = new ArrayList<Trial>();
        categoryList = new ArrayList<Category>();
        int i = 0;

        final HashMap<String, Word> wordMap = Util.parseCSVFile(this);
        Word word;

        final ArrayList<String> list = Util.getNamingTest(getApplicationContext());
        for (i = 0; i < list.size(); i++) {
            word = wordMap.get(list.get(i));
            final Trial trial = new Trial();

            trial.setWord(word);
            // Position is the trial's zero-based index in the test list.
            trial.setPosition(i);

            // set the image
            trial.setImage(word.getImage());
            trialList.add(trial);

            final int categoryIndex = indexInCategoryList(word.getCategory());
            Category cat;
            if (categoryIndex != -1) {
                cat = categoryList.get(categoryIndex);
                cat.setTotal(cat.getTotal() + 1);
            } else {
                cat = new Category();
                cat.setName(word.getCategory());
                cat.setTotal(1);
                categoryList.add(cat);
            }
        }
        return trialList;
    }

    /**
     * Linear search by name; -1 when absent, which createAllTrials uses to add a new category.
     */
    private int indexInCategoryList(final String name) {
        int i;
        for (i = 0; i < categoryList.size(); i++) {
            if (categoryList.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private void showTrial (final Trial trial) {
        setImage (trial.getImage());
    }

    private void setImage (final String imageName) {
        // The image file in the unzipped expansion folder is turned into a URL ImageLoader accepts
        // and shown in the single target view.
        ImageLoader.getInstance().displayImage(Util.getImageLoaderUrlForPathAndFilename(Util.getUnzippedExpansionFolder(this), imageName), targetImageView);
    }

    /**
     * Counts answered trials, which can be fewer than the list size when the results open early
     * from home or back.
     */
    private int getTotalScored() {
        int total = 0;
        for (final Trial trial : mTrialList) {
            if (trial.getAnswered()) {
                total++;
            }
        }
        return total;
    }

    private int getScoredCorrectly() {
        int total = 0;
        for (final Trial trial : mTrialList) {
            if (trial.getAnsweredCorrectly()) {
                total++;
            }
        }
        return total;
    }

    private int getScoredIncorrectly() {
        int total = 0;
        for (final Trial trial : mTrialList) {
            if (trial.getAnsweredIncorrectly()) {
                total++;
            }
        }
        return total;
    }

    private String getResultSummary(final boolean shortSummary) {
        String summary = "";
        final int totalScored = getTotalScored();
        final int scoredCorrectly = getScoredCorrectly();
        final int scoredIncorrectly = getScoredIncorrectly();
        // The percentage uses integer division, so it is truncated: 7 correct of 9 scored gives
        // 700 / 9 = 77. With nothing scored it is 0 rather than a division by zero.
        summary += scoredCorrectly + "/" + totalScored + " (" + (totalScored == 0 ? 0 : scoredCorrectly * 100 / totalScored) + getString(R.string.percent_correct);

        return summary;
    }

    /**
     * shows the test results dialog, unless it is already showing.
     */
    private void showResults(final boolean isLast) {

        // Home and back can both call this; the check stops a second dialog from stacking on one
        // that is showing.
        if ((resultsDialog == null) || (!resultsDialog.isShowing())) {
            final TextView title = new TextView(this);
            title.setText(getString(R.string.results) + getResultSummary(true));

            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            title.setGravity(Gravity.CENTER);
            title.setPadding(5, 5, 5, 5);

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCustomTitle(title);

            String[] items;
            // After the last trial there is nothing to continue, so that list drops Continue and
            // has three items; the click listener relies on that count.
            if (isLast) {
                items = new String[] {
                    getResources().getString(R.string.resultbox_try_again), getResources().getString(R.string.resultbox_email_results), getResources().getString(R.string.resultbox_done)
                };
            } else {
                items = new String[] {
                        getResources().getString(R.string.resultbox_continue), getResources().getString(R.string.resultbox_try_again), getResources().getString(R.string.resultbox_email_results), getResources().getString(R.string.resultbox_done)
                };
            }
            final ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(this, R.layout.result_buttonlist_item, android.R.id.text1, items);
            builder.setAdapter(itemsAdapter, resultButtonOnClickListner);

            resultsDialog = builder.show();
        }

    }

    private void emailResults() {

        // Dismissed first because the activity finishes at the end of this method.
        resultsDialog.dismiss();

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Recipient comes from a preference whose key is a string resource; when unset the
        // recipient array holds one empty string.
        final String emailTo = preferences.getString(getString(R.string.email_results_to), "");

        final String date = new SimpleDateFormat("dd MMM yyyy").format(new Date());
        final String time = new SimpleDateFormat("HH:mm").format(new Date());
        final int scoredCorrectly = getScoredCorrectly();
        final int scoredIncorrectly = getScoredIncorrectly();
        final int totalScored = getTotalScored();
        String emailBody = "";

        final StringBuilder stringBuilder = new StringBuilder();
        final Formatter formatter = new Formatter(stringBuilder);
        // The resource format string takes time then date as its two arguments, in that order;
        // trim drops surrounding whitespace before the score text is appended.
        formatter.format(getString(R.string.client_completed_naming_test) + getString(R.string.on), time, date);
        emailBody = stringBuilder.toString().trim();
        emailBody += getString(R.string.client_correctly_named) + scoredCorrectly + "/" + totalScored + " (" + (totalScored == 0 ? 0 : scoredCorrectly * 100 / totalScored) + getString(R.string.pictured_nouns);
        String categoryResults = "";
        categoryResults = getString(R.string.performance_by_category);
        int reachedCount = 0;
        // Sorting reorders categoryList. This is harmless because lookups go by name through
        // indexInCategoryList and never keep an index.
        Collections.sort(categoryList);
        // Only categories with at least one answered trial get a line, written as correct/answered
        // and the displayed name, e.g. 3/4 Animals.
        for (int i = 0; i < categoryList.size(); i++) {
            if (categoryList.get(i).getHasBeenReached()) {
                reachedCount++;
                categoryResults += categoryList.get(i).getCorrect() + "/" + (categoryList.get(i).getCorrect() + categoryList.get(i).getIncorrect()) + " " + Util.getDisplayedName(categoryList.get(i).getName(), getApplicationContext()) + "<br>";
            }
        }

        emailBody += categoryResults;
        emailBody += "<br>";
        emailBody += "<br>";
        emailBody += getResultSummary(false);
        emailBody += "<br>";
        emailBody += "<br>";
        emailBody += getString(R.string.results_provided_by);
        emailBody += getResources().getString(R.string.current_year);
        emailBody += "<br><a>http://www.appmaker.example</a>";

        /* Create the Intent */
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);

        /* Fill it with Data */
        intent.setType("text/html");
        // Amazon devices get the raw HTML text instead of the parsed HTML
        if(Util.isAmazonDevice()) {
            intent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
        } else {
            // Html.fromHtml turns the br tags into line breaks and the markup into styled text for
            // the receiving app.
            intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
        }
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.naming_therapy_results));
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
            emailTo
        });

        /* Send it off to the Activity-Chooser */
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.resultbox_email_results)));
        // The activity finishes right after starting the chooser, returning RESULT_OK with result
        // set to done to whatever started it.
        final Intent returnIntent = new Intent();
        returnIntent.putExtra("result", "done");
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * restarts the current activity.
     */
    private void tryAgain() {
        Util.restartActivity(this);
    }

    /**
     * resets variables to allow user to try again. Unused; tryAgain() uses Util.restartActivity.
     */
    private void resetEverything() {

        currentTrialNum = 0;

        initProgressBar();
        initButtons();

        for(final Trial trial : mTrialList){
            trial.reset();
        }

        showTrial(mTrialList.get(0));
    }

    public void done () {
        // Dismissing before finish keeps the dialog window from outliving the activity.
        resultsDialog.dismiss();
        finish();
    }

    DialogInterface.OnClickListener resultButtonOnClickListner = new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface dialogInterface, int which) {

            // the dialog shown after the last trial has no "Continue" item
            if (((AlertDialog) dialogInterface).getListView().getCount() == 3){
                // The shift maps the three-item list onto the four-item cases: tapping Email
                // Results at position 1 becomes 2, the same case as in the full list.
                which++;
            }
            switch (which) {
                case 0:
                    logFlurryCustomEvent("Results Continue");

                    // Continue only closes the dialog; the current trial stays on screen.
                    dialogInterface.dismiss();
                    break;
                case 1:
                    logFlurryCustomEvent("Results Try Again");

                    tryAgain();
                    break;
                case 2:
                    logFlurryCustomEvent("Results Email Results");

                    emailResults();
                    break;
                case 3:
                    logFlurryCustomEvent("Results Done");

                    done();
                    break;
            }
        }
    };

    /**
     * Per-category tallies for the emailed results, sorted by name through compareTo before the
     * category lines are written.
     */
    private class Category implements Comparable<Category>{
        private String name;
        private int correct = 0;
        private int total = 0;
        private int incorrect = 0;
        private boolean hasBeenReached = false;

        public Category(){
            correct = 0;
            total = 0;
            hasBeenReached = false;
            // Name starts empty rather than null until createAllTrials sets the category.
            setName("");
        }

        public int getCorrect() {
            return correct;
        }

        public int getIncorrect() {
            return incorrect;
        }

        public void setCorrect(final int correct) {
            this.correct = correct;
        }

        public void setIncorrect(final int incorrect) {
            this.incorrect = incorrect;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(final int total) {
            this.total = total;
        }

        public String getName() {
            return name;
        }

        public void setName(final String name) {
            this.name = name;
        }


        public void setHasBeenReached(final boolean reached)
        {
            hasBeenReached = reached;
        }

        public boolean getHasBeenReached()
        {
            return hasBeenReached;
        }

        @Override
        public int compareTo(final Category another) {
            // Plain String ordering, so names sort case-sensitively, with uppercase letters before
            // lowercase.
            return this.getName().compareTo(another.getName());
        }



    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // While Util reports the UI locked, every touch is consumed here before any view sees it,
        // and the toast asks the user to wait for the sound.
        if(Util.getIsUILocked()){
            if (mToast == null) {
                mToast = Toast.makeText(this, R.string.please_wait_for_the_sound, Toast.LENGTH_SHORT);
            }
            mToast.setText(R.string.please_wait_for_the_sound);
            mToast.show();
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it opens the results dialog with Continue,
        // where Done finishes the activity.
        showResults(false);
    }
}
