/*
 * Runs a naming-practice session: each trial shows one target picture, and the user can tap the
 * picture to hear the word or tap cue buttons to hear spoken meaning or sound hints. onCreate sets
 * up the toolbar and cue buttons, then resetEverything builds the trial list from
 * Util.getTargetsList and the preferences, and showTrial draws the picture and cue states for
 * currentTrialNum. mTrialList and currentTrialNum are the shared state that every click handler,
 * navigation method and result count reads. Cue clicks record the cue id on the current Trial, and
 * re-rendering dims or brightens each cue from that record. Back, Home and Next on the last trial
 * all open a results dialog that continues, restarts or finishes with a result Intent.
 */
package com.zennedex.namingtherappy.screens.describe;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.utils.AppActivity;
import com.zennedex.namingtherappy.utils.Constants;
import com.zennedex.namingtherappy.utils.Trial;
import com.zennedex.namingtherappy.utils.Util;
import com.zennedex.namingtherappy.utils.Word;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen for one describe session; all trial state lives in mTrialList and is rebuilt by
 * resetEverything, so nothing here survives a restart of the session.
 */
public class DescribeActivity extends AppActivity {
    // Cue button animations: dim to 50% opacity, or restore to full opacity.
    private final AlphaAnimation CUE_ALPHA_DOWN = new AlphaAnimation(1.0F, 0.5F);
    /**
     * Both animations are shared by every cue button; initCueButtons sets fillAfter so the final
     * opacity stays in place after each animation ends.
     */
    private final AlphaAnimation CUE_ALPHA_UP = new AlphaAnimation(0.5F, 1.0F);

    // Describe modes: 1 shows meaning cues only, 2 shows sound cues only, 3 shows both.
    private int mDescribeMode = 3;

    private ViewGroup root;
    private Toast mToast;
    private ImageView prevBtn;
    private ImageView nextBtn;
    private ImageView mHomeBtn;
    private ProgressBar progressBar;
    private TextView progressBarTextView;
    private int currentTrialNum;
    private ArrayList<ImageButton> mMeaningCueButtons;
    private ArrayList<ImageButton> mSoundCueButtons;
    private ArrayList<Word> targetList;
    private String mLanguage;
    private int progressBarStep;
    private List<Trial> mTrialList;
    private ImageView targetImageView;
    private AlertDialog resultsDialog;
    /**
     * Maps each cue button to its cue id: 11 to 16 for meaning cues, 21 to 24 for sound cues;
     * these ids are what the click switch and each Trial's used-cue list work with.
     */
    private HashMap<ImageButton, Integer> mCueIdMap = new HashMap<ImageButton, Integer>();
    private HashMap<Integer, String> mCueSoundMap = new HashMap<Integer, String>();

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only runs while this activity
     * exists.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-render the cue buttons.
            setCuesForCurrentTrial();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        root = (ViewGroup) getLayoutInflater().inflate(R.layout.describe, null);
        setContentView(root);

        // init toolbar
        initToolbar();

        // retrieve values from bundle
        targetList = (ArrayList<Word>) getIntent().getBundleExtra("bundle").getSerializable("targetList");

        // init variables
        currentTrialNum = 0;
        progressBarStep = calcProgressBarStep();

        targetImageView = (ImageView) findViewById(R.id.naming_image);
        targetImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads currentTrialNum at click time, so the sound always matches the trial on
                // screen.
                Word word = mTrialList.get(currentTrialNum).getWord();

                // Custom words use their own name as the file name; built-in words use "nt_" plus
                // the keyword, so a keyword cat would play nt_cat.m4a.
                String filename = word.isCustom() ? word.getName() : ("nt_" + word.getKeyWord());

                // Play the sound of the word itself.
                Util.playSound(getBaseContext(), filename + ".m4a",
                        true, root, word.isCustom());
            }
        });

        // Must run before resetEverything, because showTrial renders into the cue button lists
        // this fills.
        initCueButtons();

        // Re-render the cue buttons when a "revert-ui-finished" message arrives.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("revert-ui-finished"));

        // Home button shows the results screen.
        ImageView home = (ImageView) findViewById(R.id.action_home);
        home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showResults();
            }
        });

        // resetEverything needs the progress bar from initToolbar and the cue buttons from
        // initCueButtons, so it has to come after both.
        resetEverything();
        showTrial(mTrialList.get(currentTrialNum));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        for (ImageButton cue : mSoundCueButtons) {
            cue.clearAnimation();
        }

        for (ImageButton cue : mMeaningCueButtons) {
            cue.clearAnimation();
        }

        // Clean up any registered listeners inside this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        // The receiver is removed before sound is released, pairing with its registration in
        // onCreate.
        Util.releaseSound();
    }

    private void initToolbar() {
        Toolbar t = (Toolbar) findViewById(R.id.toolbar);
        t.setTitle("");
        setSupportActionBar(t);

        // The same action_home view as the one onCreate looks up; both listeners open the results
        // dialog.
        mHomeBtn = (ImageView) findViewById(R.id.action_home);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBarTextView = (TextView) findViewById(R.id.progressbar_text);

        mHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResults();
            }
        });
    }

    private void initCueButtons() {
        CUE_ALPHA_DOWN.setFillAfter(true);
        CUE_ALPHA_UP.setFillAfter(true);

        // Hide some of the cue buttons depending on SharedPreferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The preference is stored as a string; a value that is not a number throws
        // NumberFormatException here. Any number other than 1 or 2 leaves all cues enabled, the
        // same as the default 3.
        mDescribeMode = Integer.parseInt(preferences.getString(getString(R.string.describe_mode_cues), "3"));

        initMeaningCueButtons();
        initSoundsCueButtons();

        // Must follow both init calls, since it walks the lists they create.
        initCueButtonsVisibility();
    }

    private void initCueButtonsVisibility() {
        // No branch for 3 or other values, so every button stays visible in those modes.
        switch (mDescribeMode) {
            case 1: // meaning cues only
                for (ImageButton cue : mSoundCueButtons) {
                    cue.setVisibility(View.INVISIBLE);
                    cue.clearAnimation();
                }
                break;
            case 2: // sound cues only
                for (ImageButton cue : mMeaningCueButtons) {
                    cue.setVisibility(View.INVISIBLE);
                    cue.clearAnimation();
                }
                break;
        }
    }

    private void initMeaningCueButtons() {
        mMeaningCueButtons = new ArrayList<ImageButton>();

        // Buttons cue1 to cue6 are looked up by resource name. Each is stored with cue id 10+i,
        // the case 11 to 16 that plays the word's Q1 to Q6.
        for (int i = 1; i <= 6; i++) {
            // A cue id missing from the layout makes getIdentifier return 0 and findViewById
            // return null, which fails at the next line.
            ImageButton cue = (ImageButton) findViewById(getResources().getIdentifier("cue" + i, "id", getPackageName()));
            cue.setOnClickListener(cueOnClickListener);
            cue.startAnimation(CUE_ALPHA_DOWN); // dimmed down by default
            mMeaningCueButtons.add(cue);
            // For example cue3 gets id 13, which the click switch maps to word.getQ3().
            mCueIdMap.put(cue, 10 + i);
        }
    }

    private void initSoundsCueButtons() {
        int[] soundCueImgs = {
            R.drawable.ic_sound_start,
            R.drawable.ic_sound_end,
            R.drawable.ic_rhyme,
            R.drawable.ic_beats
        };

        mSoundCueButtons = new ArrayList<ImageButton>();

        // Buttons cue7 to cue10 take icon i-7 and cue id 14+i, the case 21 to 24 that plays the
        // same sound cue, so the icon array must stay in the order of those cases.
        for (int i = 7; i <= 10; i++) {
            ImageButton cue = (ImageButton) findViewById(getResources().getIdentifier("cue" + i, "id", getPackageName()));
            cue.setImageResource(soundCueImgs[i-7]);
            cue.setOnClickListener(cueOnClickListener);
            cue.startAnimation(CUE_ALPHA_DOWN); // dimmed down by default
            mSoundCueButtons.add(cue);
            // For example cue9 gets icon index 2 (ic_rhyme) and id 23, the rhyme case.
            mCueIdMap.put(cue, 14 + i);
        }
    }

    View.OnClickListener cueOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.startAnimation(CUE_ALPHA_UP); // highlight the selected cue
            ImageButton cue = (ImageButton) v;
            // Unboxing assumes the clicked button is in mCueIdMap, which holds for every button
            // given this listener in the two init methods.
            int id = mCueIdMap.get(cue);

            // Recorded before the sound plays, so the used state is kept even if playback fails.
            addCueToUsedCuesList(id);

            String soundName = "description";
            boolean soundCue = false;
            Word word = mTrialList.get(currentTrialNum).getWord();

            // Meaning cues append the word's question value; sound cues append a fixed name. For
            // example cue id 22 gives "descriptionendsound", played as descriptionendsound.m4a.
            switch (id) {
                case 11: // q1
                    soundName += word.getQ1();
                    break;
                case 12: // q2
                    soundName += word.getQ2();
                    break;
                case 13: // q3
                    soundName += word.getQ3();
                    break;
                case 14: // q4
                    soundName += word.getQ4();
                    break;
                case 15: // q5
                    soundName += word.getQ5();
                    break;
                case 16: // q6
                    soundName += word.getQ6();
                    break;
                case 21: // start sound
                    soundName += "startsound";
                    break;
                case 22: // end sound
                    soundName += "endsound";
                    break;
                case 23: // rhyme
                    soundName += "rhyme";
                    break;
                case 24: // syllables
                    soundName += "syllables";
                    break;
                default:
                    // "no" is the marker checked below that skips playback for an unknown id.
                    soundName = "no";
                    break;
            }

            if (!soundName.equals("no")) {
                if (soundCue || soundName.equalsIgnoreCase("sound")) {
                    Util.playSound(getBaseContext(), "!@#!sounds/" + soundName.toLowerCase() + ".m4a",
                            true, root, false);
                } else {
                    // The name is lowercased, so question values with capitals still resolve to
                    // lowercase file names.
                    Util.playSound(getBaseContext(), soundName.toLowerCase() + ".m4a",
                            true, root, false);
                }
            }
        }
    };

    /**
     * The used-cue list keeps each id at most once, but the last cue is overwritten on every
     * click, so it always holds the most recent cue, repeats included.
     */
    private final void addCueToUsedCuesList(int cueId) {
        if (!mTrialList.get(currentTrialNum).getUsedCues().contains(cueId)) {
            mTrialList.get(currentTrialNum).getUsedCues().add(cueId);
        }

        mTrialList.get(currentTrialNum).setLastCueUsedBeforeCorrect(cueId);
    }

    /**
     * Marking a trial answered incorrectly makes a later correct answer count under
     * getCorrectWithCue rather than getCorrectWithoutCues.
     */
    private void setCueUsed() {
        mTrialList.get(currentTrialNum).setAnswered(true);
        mTrialList.get(currentTrialNum).setAnsweredIncorrectly(true);
    }

    private void initProgressBar() {
        progressBar.setMax(mTrialList.size());
        progressBar.setProgress(progressBarStep);
        // The bar starts at one step because trial 1 is already on screen.
        progressBarTextView.setText("1 / " + mTrialList.size());
    }

    private int calcProgressBarStep() {
        return 1;
    }

    private void initButtons() {
        // Views are looked up only once; later resets reuse them.
        if (prevBtn == null) {
            prevBtn = (ImageView) findViewById(R.id.prevBtn);
        }
        if (nextBtn == null) {
            nextBtn = (ImageView) findViewById(R.id.nextBtn);
        }

        if (currentTrialNum == 0) {
            prevBtn.setVisibility(View.INVISIBLE);
        } else {
            prevBtn.setVisibility(View.VISIBLE);
        }

        // setOnClickListener replaces the earlier listener, so calling this on every reset does
        // not stack handlers.
        prevBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                moveToPreviousTrial();
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                moveToNextTrial();
            }
        });
    }

    private void updateProgressBar() {
        // With a step of 1 and trial index 2 of 5, progress becomes 3 and the text reads "3 / 5";
        // the int addition runs before string concatenation because evaluation goes left to right.
        progressBar.setProgress(progressBarStep * (currentTrialNum + 1));
        progressBarTextView.setText(currentTrialNum + 1 + " / " + mTrialList.size());
    }

    private void moveToNextTrial() {
        // If the user clicks Next on the last trial, treat it the same as clicking the Home button.
        if (currentTrialNum == mTrialList.size() - 1) {
            // Next on the last trial never goes past the end; it opens the results dialog instead.
            showResults();
        } else {
            currentTrialNum++;
            showTrial(mTrialList.get(currentTrialNum));
            if (currentTrialNum > 0 && prevBtn.getVisibility() == View.INVISIBLE) {
                prevBtn.setVisibility(View.VISIBLE);
            }
            updateProgressBar();
        }
    }

    private void moveToPreviousTrial() {
        // Does nothing on the first trial.
        if (currentTrialNum != 0) {
            currentTrialNum--;
            showTrial(mTrialList.get(currentTrialNum));
            if (currentTrialNum == 0) {
                prevBtn.setVisibility(View.INVISIBLE);
            }
            if (currentTrialNum < mTrialList.size() - 1 && nextBtn.getVisibility() == View.INVISIBLE) {
                nextBtn.setVisibility(View.VISIBLE);
            }
            updateProgressBar();
        }
    }

    private ArrayList<Trial> createAllTrials(ArrayList<Word> list) {
        ArrayList<Trial> trialList = new ArrayList<Trial>();
        // Each list entry gets a new Trial inside the loop, with position numbered from 0 in list
        // order.
        Trial trial = new Trial();
        int trialCount = 0;
        for (Word word : list) {
            trial = new Trial();
            trial.setWord(word);
            trial.setWordName(word.getName());
            trial.setPosition(trialCount++);
            trial.setImage(word.getImage());

            trialList.add(trial);
        }

        return trialList;
    }

    private void showTrial(Trial trial) {
        setImage(trial.getImage());

        setCuesForCurrentTrial();
    }

    private void setCuesForCurrentTrial() {
        Word word = mTrialList.get(currentTrialNum).getWord();
        // Mode 2 skips meaning cues entirely, so the buttons hidden in initCueButtonsVisibility
        // stay hidden.
        if (mDescribeMode != 2) {
            // Each of Q1 to Q6 drives one button; a null question hides that button for this word.
            setCueImageFromDbQ(mMeaningCueButtons.get(0), word.getQ1());
            setCueImageFromDbQ(mMeaningCueButtons.get(1), word.getQ2());
            setCueImageFromDbQ(mMeaningCueButtons.get(2), word.getQ3());
            setCueImageFromDbQ(mMeaningCueButtons.get(3), word.getQ4());
            setCueImageFromDbQ(mMeaningCueButtons.get(4), word.getQ5());
            setCueImageFromDbQ(mMeaningCueButtons.get(5), word.getQ6());

            ArrayList<Integer> usedList = mTrialList.get(currentTrialNum).getUsedCues();

            // Only visible buttons are animated: used cues go to full opacity and unused ones to
            // half, so revisiting a trial restores its cue state.
            for (ImageButton cue : mMeaningCueButtons) {
                if (cue.getVisibility() != View.INVISIBLE) {
                    if (usedList.contains(mCueIdMap.get(cue))) {
                        cue.startAnimation(CUE_ALPHA_UP);
                    } else {
                        cue.startAnimation(CUE_ALPHA_DOWN);
                    }
                }
            }
        }

        // Sound cue icons are fixed, so only their opacity changes per trial.
        if (mDescribeMode != 1) {
            ArrayList<Integer> usedList = mTrialList.get(currentTrialNum).getUsedCues();

            for (ImageButton cue : mSoundCueButtons) {
                if (cue.getVisibility() != View.INVISIBLE) {
                    if (usedList.contains(mCueIdMap.get(cue))) {
                        cue.startAnimation(CUE_ALPHA_UP);
                    } else {
                        cue.startAnimation(CUE_ALPHA_DOWN);
                    }
                }
            }
        }
    }

    private void setCueImageFromDbQ(ImageButton cueButton, String question) {
        if (question != null) {
            cueButton.setImageResource(Util.getResourceIdForDescribeCueImage(question));
            // The old animation is cleared so the button's opacity is set afresh by the loop in
            // setCuesForCurrentTrial.
            cueButton.clearAnimation();
            cueButton.setVisibility(View.VISIBLE);
        } else {
            cueButton.clearAnimation();
            cueButton.setVisibility(View.INVISIBLE);
        }
    }

    // Updates the target image on screen.
    private void setImage(String imageName) {
        Word word = mTrialList.get(currentTrialNum).getWord();

        // Cleared first so the previous trial's picture does not show while the new one loads.
        targetImageView.setImageBitmap(null);

        ImageSize targetSize = null;
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth(); // deprecated
        // For example a 1080 x 1920 display gives a limit of 864 x 1344, leaving room for the cue
        // buttons below.
        width = (int) (width - width * 0.2f); // 20% less
        int height = display.getHeight(); // deprecated
        height = (int) (height - height * 0.3f); // 30% less for the cue buttons
        ImageSize screenSize = new ImageSize(width, height);

        if (word.isCustom()) {
            String filename = Util.getAppFolder(getBaseContext()) + "/photos/" + word.getImage();
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Decodes only the image dimensions, not its pixels, so calcBestSize can choose a size
            // before the full load.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filename, bounds);
            targetSize = new ImageSize(bounds.outWidth, bounds.outHeight);
            targetSize = Util.calcBestSize(this, targetSize, screenSize);
            // Custom photos load synchronously from the app folder; built-in images load
            // asynchronously from the unzipped expansion folder using imageName.
            Bitmap bmp = ImageLoader.getInstance().loadImageSync("file:///" + filename, targetSize);
            targetImageView.setImageBitmap(bmp);
        } else {
            ImageLoader.getInstance().displayImage(
                    Util.getImageLoaderUrlForPathAndFilename(Util.getUnzippedExpansionFolder(this), imageName),
                    targetImageView);
        }

        Util.animate(targetImageView);
    }

    private int getTotalScored(){
        int total = 0;
        for (Trial trial : mTrialList) {
            // Counts every answered trial, whether or not cues were used.
            if (trial.getAnswered()) {
                total++;
            }
        }
        return total;
    }

    private int getCorrectWithCue(int cueId) {
        int correctWithCues = 0;

        for (Trial trial : mTrialList) {
           // Counts trials answered correctly after an incorrect mark whose most recent cue was
           // cueId.
           if (trial.getAnswered() && trial.getAnsweredCorrectly() && trial.getAnsweredIncorrectly() && trial.getLastCueUsedBeforeCorrect() == cueId) {
               correctWithCues++;
           }
        }

        return correctWithCues;
    }

    private int getCorrectWithoutCues() {
        int correctWithoutCues = 0;

        for (Trial trial : mTrialList) {
            // Correct trials with no incorrect mark count as answered without cues.
            if (trial.getAnswered() && trial.getAnsweredCorrectly() && !trial.getAnsweredIncorrectly()) {
                correctWithoutCues++;
            }
        }

        return correctWithoutCues;
    }

    private void showResults(){

        // A new dialog is built only when none is showing, so repeated Back or Home taps do not
        // stack dialogs.
        if (resultsDialog == null || !resultsDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            String[] items = new String[] {
                    getResources().getString(R.string.resultbox_continue),
                    getResources().getString(R.string.resultbox_try_again),
                    getResources().getString(R.string.resultbox_done)
            };

            ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(this,
                    R.layout.result_buttonlist_item, android.R.id.text1, items);

            builder.setAdapter(itemsAdapter, resultButtonOnClickListner);

            // show creates and displays the dialog; the reference is kept for the isShowing check
            // and for tryAgain and done.
            resultsDialog = builder.show();
        }
    }

    DialogInterface.OnClickListener resultButtonOnClickListner = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The positions follow the order of items in showResults.
            switch(which) {
                case 0: // Continue
                    dialog.dismiss();
                    break;
                case 1: // Try Again
                    // Try again rebuilds all trials, so every answer and used cue is lost.
                    tryAgain();
                    break;
                case 2: // Done
                    done();
                    break;
            }
        }
    };

    public void tryAgain(){
        resetEverything();

        // resultsDialog is non-null here because this is only reached from the dialog's own list.
        resultsDialog.dismiss();
    }

    private void resetEverything() {
        // build list of trials
        mTrialList = createAllTrials(Util.getTargetsList(this));

        // determine if number of trials is a subset of the target list

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The default -1 means no limit is set: the list is neither padded nor cut.
        int settingsNumOfTrials = Integer.parseInt(preferences.getString(getString(R.string.number_of_trials), "-1"));

        int i = 0;
        // Pads by copying trials in order, wrapping through earlier copies. For example 3 targets
        // A B C with a setting of 7 give A B C A B C A. With no targets and a positive setting,
        // get(0) throws IndexOutOfBoundsException.
        while (mTrialList.size() < settingsNumOfTrials) {
            mTrialList.add(new Trial(mTrialList.get(i)));
            i++;
        }

        if (settingsNumOfTrials != -1 && settingsNumOfTrials < mTrialList.size()) {
            // For example 10 targets with a setting of 4 keep the first 4; subList returns a view
            // over the longer list.
            mTrialList = mTrialList.subList(0, settingsNumOfTrials);
        }

        // reset variables
        currentTrialNum = 0;

        initProgressBar();
        initButtons();

        // reset all trial properties
        for (Trial trial : mTrialList) {
            // Done after padding and cutting, so copied trials start with a clean state too.
            trial.reset();
        }

        showTrial(mTrialList.get(0));
    }

    public void done() {
        resultsDialog.dismiss();

        //kill the activity

        // send data back through intent
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", "done");
        // The caller gets RESULT_OK with the extra result set to "done".
        setResult(RESULT_OK,returnIntent);

        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the UI is locked, every touch is consumed here, so no view in this activity gets
        // it.
        if (Util.getIsUILocked()) { // Sound is playing. Ignore all clicks/touches.
            if (mToast == null) {
                // One Toast is created and reused, so repeated touches update a single message
                // instead of queueing many.
                mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            mToast.setText("Please wait for the sound to finish playing");
            mToast.show();
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        // Back never leaves directly; leaving goes through the dialog's Done option.
        showResults();
    }
}
