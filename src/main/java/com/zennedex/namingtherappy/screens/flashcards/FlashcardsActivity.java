/*
 * Runs a flashcard session in which each word becomes a Trial, shown one at a time as a picture
 * with a complete-word cue that reveals the word and plays its sound. onCreate wires the views and
 * calls resetEverything, which rebuilds mTrialList, fits it to the number-of-trials preference and
 * shows the first trial. The prev and next buttons move currentTrialNum and call showTrial, which
 * loads the image and restores the cue state stored on that Trial. Home, back and next on the last
 * trial open a results dialog that continues, restarts or finishes with a "done" result. While
 * Util reports the UI as locked, touches are swallowed and a toast is shown.
 */
package com.zennedex.namingtherappy.screens.flashcards;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import java.util.List;

public class FlashcardsActivity extends AppActivity {

    /**
     * toast - to display messages while the UI is locked
     */
    private Toast mToast;

    /**
     * Complete the word cue button.
     */
    private ImageButton mCompleteWordBtn;
    private TextView mCompleteWordText;

    /**
     * The session's trials in display order, indexed by currentTrialNum. Every handler reads the
     * current trial through this list, and resetEverything replaces it.
     */
    private List<Trial> mTrialList;
    private ArrayList<Word> targetList;
    /**
     * Index of the shown trial. The navigation methods keep it between 0 and mTrialList.size() -
     * 1, and resetEverything sets it back to 0.
     */
    private int currentTrialNum;
    private ViewGroup root;
    private ProgressBar progressBar;
    private TextView progressBarTextView;
    /**
     * Always 1, from calcProgressBarStep. Because the bar's max is the trial count, progress
     * equals the 1-based trial number.
     */
    private int progressBarStep;
    private AlertDialog resultsDialog;
    private ImageView nextBtn;
    private ImageView prevBtn;
    private ImageView mHomeBtn;
    private ImageView targetImageView;
    // The image view's layout from flashcards.xml; a custom picture replaces it with its own size.
    private ViewGroup.LayoutParams mImageLayoutParams;
    //animations
    private final AlphaAnimation IMAGE_ALPHA_DOWN = new AlphaAnimation(1.0f, 0.0f);
    private final AlphaAnimation IMAGE_ALPHA_UP = new AlphaAnimation(0.0f, 1.0f);
    /**
     * Dims the cue button to half opacity, and CUE_ALPHA_UP restores it. initCueButtons sets
     * fillAfter so the dimmed or undimmed look stays after the animation ends, and that look tells
     * whether the cue was used on this trial.
     */
    private final AlphaAnimation CUE_ALPHA_DOWN = new AlphaAnimation(1.0f, 0.5f);
    private final AlphaAnimation CUE_ALPHA_UP = new AlphaAnimation(0.5f, 1.0f);
    //other
    private boolean mCompleteWordIsVisibile = false;

    // when user clicks on the complete word cue
    View.OnClickListener completeWordClickListener = new OnClickListener() {
        public void onClick(View v) {

            // A tap while the word is revealed hides it and clears the active cue. Otherwise the
            // cue is recorded as used, marked active and revealed.
            if (mCompleteWordIsVisibile) {
                hideCompleteWordCue();
                setActiveCue(false);
            } else {
                // de-dim
                v.startAnimation(CUE_ALPHA_UP);
                // Runs before showCompleteWordCue so the trial already lists the cue if
                // setCuesForCurrentTrial restores it later.
                addCueToUsedCuesList(Constants.COMPLETE_WORD_CUE);
                setActiveCue(true);
                showCompleteWordCue();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        root = (ViewGroup) getLayoutInflater().inflate(R.layout.flashcards, null);
        setContentView(root);

        initToolbar();

        targetList = (ArrayList<Word>) getIntent().getBundleExtra("bundle").getSerializable("targetList");

        currentTrialNum = 0;

        progressBarStep = calcProgressBarStep();

        targetImageView = (ImageView) findViewById(R.id.naming_image);
        // Saved before any custom picture changes the layout, so setImage can put back the XML
        // layout for built-in images.
        mImageLayoutParams = targetImageView.getLayoutParams();

        targetImageView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Custom words play a file named after getName; built-in words prefix the keyword
                // with "nt_". For example, keyword "apple" plays "nt_apple.m4a".
                Word word = mTrialList.get(currentTrialNum).getWord();
                String soundName;
                if (word.isCustom()) {
                    soundName = word.getName();
                } else {
                    soundName = "nt_" + word.getKeyWord();
                }

                Util.playSound(getBaseContext(), soundName + ".m4a", true, root, word.isCustom());
            }
        });

        initCueButtons();

        ImageView home = (ImageView) findViewById(R.id.action_home);
        home.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showResults();
            }
        });

        // Builds mTrialList. This must run before any handler or showTrial reads the list.
        resetEverything();
        showTrial(mTrialList.get(currentTrialNum));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the fill-after cue animation still attached to the button.
        mCompleteWordBtn.clearAnimation();

        Util.releaseSound();
    }

    private void initToolbar() {
        Toolbar t = (Toolbar) findViewById(R.id.toolbar);
        // remove title of the app
        t.setTitle("");
        // add toolbar as a replacement for action bar
        setSupportActionBar(t);

        // Uses the same view id as the home button in onCreate. That later setOnClickListener
        // replaces this listener, and both open the results dialog.
        mHomeBtn = (ImageView) findViewById(R.id.action_home);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBarTextView = (TextView) findViewById(R.id.progressbar_text);

        mHomeBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showResults();
            }
        });
    }

    private void initCueButtons() {
        // Without fillAfter the button would snap back to full opacity when the animation ends,
        // hiding whether the cue was used.
        CUE_ALPHA_DOWN.setFillAfter(true);
        CUE_ALPHA_UP.setFillAfter(true);

        mCompleteWordBtn = (ImageButton) findViewById(R.id.flashcards_complete_word_btn);
        mCompleteWordBtn.setOnClickListener(completeWordClickListener);

        mCompleteWordText = (TextView) findViewById(R.id.flashcards_complete_word_text);
        mCompleteWordText.setVisibility(View.INVISIBLE);

        // The button starts dimmed, meaning no cue has been used yet.
        mCompleteWordBtn.startAnimation(CUE_ALPHA_DOWN);
        mCompleteWordText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mCompleteWordIsVisibile) {
                    // The sound name is the trial's image filename up to its first dot. For
                    // example, "cat.png" plays "cat.m4a".
                    String sound = mTrialList.get(currentTrialNum).getImage();
                    sound = sound.substring(0, sound.indexOf("."));
                    Word word = mTrialList.get(currentTrialNum).getWord();

                    Util.playSound(getBaseContext(), sound + ".m4a", true, root, word.isCustom());
                }
            }
        });
    }

    /**
     * The active cue is kept as a string: "2" means the complete-word cue is showing and "" means
     * none. setCuesForCurrentTrial compares against "2".
     */
    private void setActiveCue(boolean isActive) {
        if (isActive) {
            mTrialList.get(currentTrialNum).setActiveCue("2");
        } else {
            mTrialList.get(currentTrialNum).setActiveCue("");
        }
    }

    /**
     * Hide the complete word text view
     */
    private void hideCompleteWordCue() {
        // The current animation is cleared before the fade-out starts, so a half-run fade-in
        // cannot override it.
        mCompleteWordIsVisibile = false;
        mCompleteWordText.clearAnimation();
        mCompleteWordText.setVisibility(View.INVISIBLE);
        mCompleteWordText.startAnimation(IMAGE_ALPHA_DOWN);
    }

    /**
     * Shows the complete word cue: reveal of the word
     */
    private void showCompleteWordCue() {
        mCompleteWordIsVisibile = true;
        Word word = mTrialList.get(currentTrialNum).getWord();
        String wordName = word.getRealName();
        if (word.isCustom()) {
            // Custom words keep their real name Base64-encoded, so it is decoded before display,
            // just as createAllTrials does for the trial's word name.
            wordName = Util.base64Decode(wordName);
        }
        wordName = Util.toFirstUpperCase(wordName);
        mCompleteWordText.setText(wordName);

        // The second startAnimation replaces the first, so the text fades in from transparent.
        mCompleteWordText.clearAnimation();
        mCompleteWordText.startAnimation(IMAGE_ALPHA_DOWN);
        mCompleteWordText.startAnimation(IMAGE_ALPHA_UP);
        mCompleteWordText.setVisibility(View.VISIBLE);
    }

    private final void addCueToUsedCuesList(int cueId) {
        if (!mTrialList.get(currentTrialNum).getUsedCues().contains(cueId)) {
            mTrialList.get(currentTrialNum).getUsedCues().add(cueId);
        }
        // Updated on every reveal, even when the cue is already in the used list.
        mTrialList.get(currentTrialNum).setLastCueUsedBeforeCorrect(cueId);
    }

    private void initProgressBar() {
        // The bar's max is the trial count. With a step of 1, trial n of N shows progress n.
        progressBar.setMax(mTrialList.size());
        progressBar.setProgress(progressBarStep);
        // The label reads "1" because this only runs from resetEverything, when currentTrialNum is
        // 0.
        progressBarTextView.setText("1" + " / "
                + mTrialList.size());
    }

    private int calcProgressBarStep() {
        return 1;

    }

    private void initButtons() {
        // Each view is looked up only once. resetEverything calls initButtons again on every
        // restart, which just refreshes visibility and listeners.
        if (prevBtn == null) {
            prevBtn = (ImageView) findViewById(R.id.prevBtn);
        }
        if (nextBtn == null) {
            nextBtn = (ImageView) findViewById(R.id.nextBtn);
        }

        //visibility of next and previous buttons
        if (currentTrialNum == 0) {
            //hide prev
            prevBtn.setVisibility(View.INVISIBLE);
        } else {
            //show prev
            prevBtn.setVisibility(View.VISIBLE);
        }

        // The next button is only ever made visible here. On the last trial, moveToNextTrial opens
        // the results dialog instead of advancing.
        if (currentTrialNum != (mTrialList.size() - 1)) {
            //show next
            nextBtn.setVisibility(View.VISIBLE);
        }

        prevBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                moveToPreviousTrial();
            }
        });
        nextBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                moveToNextTrial();
            }
        });
    }

    private void updateProgressBar() {
        progressBar.setProgress(progressBarStep * (currentTrialNum + 1));
        progressBarTextView.setText(Integer.toString(currentTrialNum + 1) + " / "
                + mTrialList.size());
    }

    private void moveToNextTrial() {
        // Next on the last trial opens results instead of going past the end. For example, with 5
        // trials, index 4 shows the dialog.
        if (currentTrialNum == mTrialList.size() - 1) {
            showResults();
        } else {
            currentTrialNum++;
            showTrial(mTrialList.get(currentTrialNum));
            // The prev button reappears as soon as the user leaves trial 0.
            if (currentTrialNum > 0 && prevBtn.getVisibility() == View.INVISIBLE) {
                prevBtn.setVisibility(View.VISIBLE);
            }
            updateProgressBar();
        }

    }

    private void moveToPreviousTrial() {
        if (currentTrialNum != 0) {            //if we're not at the beginning
            currentTrialNum--;
            showTrial(mTrialList.get(currentTrialNum));
            if (currentTrialNum == 0) {
                prevBtn.setVisibility(View.INVISIBLE);
            }
            // Moving back from the last trial makes the next button visible again if it was
            // hidden.
            if (currentTrialNum < (mTrialList.size() - 1) && nextBtn.getVisibility() == View.INVISIBLE) {
                //set visible if we're not in the last trial and if visibility was not visible
                nextBtn.setVisibility(View.VISIBLE);
            }
            updateProgressBar();
        }

    }

    /**
     * Builds one Trial per word, in order, with positions 0, 1, 2 and so on. Each trial gets the
     * image filename and the word name, Base64-decoded for custom words.
     */
    private ArrayList<Trial> createAllTrials(ArrayList<Word> targetList) {
        ArrayList<Trial> trialList = new ArrayList<Trial>();
        Trial trial = new Trial();

        int position = 0;
        for (Word word : targetList) {
            trial = new Trial();
            trial.setWord(word);
            if (word.isCustom()) {
                trial.setWordName(Util.base64Decode(word.getRealName()));
            } else {
                trial.setWordName(word.getRealName());
            }
            trial.setPosition(position++);
            trial.setImage(word.getImage());
            trialList.add(trial);
        }
        return trialList;
    }

    private void showTrial(Trial thisTrial) {
        setImage(thisTrial.getImage());
        setCuesForCurrentTrial();
    }

    private void setCuesForCurrentTrial() {
        // Restores the cue state of the trial being shown. If the cue was used, the button is
        // undimmed and the text is shown or hidden by the stored active cue. If not, the text is
        // hidden with no fade and the button is dimmed.
        if (mTrialList.get(currentTrialNum).getUsedCues().contains(Constants.COMPLETE_WORD_CUE)) {

            mCompleteWordBtn.startAnimation(CUE_ALPHA_UP);

            if (mTrialList.get(currentTrialNum).getActiveCue().equals("2")) {
                showCompleteWordCue();
            } else {
                hideCompleteWordCue();
            }
        } else {
            mCompleteWordIsVisibile = false;
            mCompleteWordText.clearAnimation();
            mCompleteWordText.setVisibility(View.INVISIBLE);

            mCompleteWordIsVisibile = false;
            mCompleteWordBtn.startAnimation(CUE_ALPHA_DOWN);
        }
    }


    private void setImage(String imageName) {
        ImageLoader imageLoader = ImageLoader.getInstance();

        Word word = mTrialList.get(currentTrialNum).getWord();

        // Clears the previous bitmap so the last trial's picture does not linger while the new one
        // loads or if loading fails.
        targetImageView.setImageBitmap(null);

        Display display = getWindowManager().getDefaultDisplay();
        // The target area is 80% of the screen width and 60% of its height. For example, 1080x1920
        // gives 864x1152.
        int width = display.getWidth();
        int imageViewWidth = (int) (width - (width * 0.2f));

        int height = display.getHeight();
        int imageViewHeight = (int) (height - (height * 0.4f));

        ImageSize screenSize = new ImageSize(imageViewWidth, imageViewHeight);
        ImageSize targetSize;

        if (word.isCustom()) {
            try {
                String filename = Util.getAppFolder(getBaseContext()) + "/photos/" + word.getImage();

                //decode the file so we can get the dimensions for the calculation
                BitmapFactory.Options justDecodeBounds = new BitmapFactory.Options();
                // With inJustDecodeBounds, decodeFile fills only outWidth and outHeight and
                // allocates no pixels.
                justDecodeBounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filename, justDecodeBounds);
                targetSize = new ImageSize(justDecodeBounds.outWidth, justDecodeBounds.outHeight);
                // The load size comes from the picture's own dimensions and the screen area,
                // through Util.calcBestSize.
                targetSize = Util.calcBestSize(this, targetSize, screenSize);

                Bitmap bmp = imageLoader.loadImageSync("file:///" + filename, targetSize);

                // size the image view to the bitmap and center it in its parent
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                targetImageView.setLayoutParams(layoutParams);

                targetImageView.setImageBitmap(bmp);
            } catch (Exception e) {
                Toast.makeText(this, "Error caught at Flashcards - word is custom", Toast.LENGTH_LONG).show();
            }
        } else {
            //the default images are loaded from the unzipped expansion folder

            try {
                String expansionFolder = Util.getUnzippedExpansionFolder(this);
                targetImageView.setLayoutParams(mImageLayoutParams);
                // Built-in pictures come from the unzipped expansion folder and are loaded
                // asynchronously into the view by ImageLoader.
                imageLoader.displayImage(Util.getImageLoaderUrlForPathAndFilename(expansionFolder, imageName), targetImageView);
            } catch (Exception e) {
                Toast.makeText(this, "Error caught at Flashcards - word is NOT custom", Toast.LENGTH_LONG).show();
            }
        }
        // The image view is animated whether or not loading succeeded.
        Util.animate(targetImageView);
    }

    private void showResults() {
        // Only builds a new dialog when none is showing, so repeated home or back presses do not
        // stack dialogs.
        if (resultsDialog == null || !resultsDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            String[] items = {getResources().getString(R.string.resultbox_continue),
                    getResources().getString(R.string.resultbox_try_again),
                    getResources().getString(R.string.resultbox_done)};

            ArrayAdapter<String> itemsAdapter = new ArrayAdapter<>(
                    this, R.layout.result_buttonlist_item, android.R.id.text1, items);

            // Item order matches the which values in resultButtonOnClickListner: 0 continues, 1
            // tries again and 2 finishes.
            builder.setAdapter(itemsAdapter, resultButtonOnClickListner);
            resultsDialog = builder.show();
        }
    }

    DialogInterface.OnClickListener resultButtonOnClickListner = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {

            switch (which) {
                case 0:
                    // Continue just closes the dialog and keeps the current trial.
                    dialog.dismiss();
                    break;
                case 1:
                    tryAgain();
                    break;
                case 2:
                    done();
                    break;
            }
        }
    };

    DialogInterface.OnClickListener continueOnClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            resultsDialog.dismiss();
        }
    };

    /**
     * Resets to the first trial before dismissing the results dialog.
     */
    public void tryAgain() {
        resetEverything();
        resultsDialog.dismiss();
    }

    /**
     * Rebuild the trial list according to the number of trials setting and restart from the first trial
     */
    private void resetEverything() {
        // Trials are rebuilt from Util.getTargetsList(this) on every reset.
        mTrialList = createAllTrials(Util.getTargetsList(this));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The preference is stored as a string. "-1", the default, means no limit, so the list is
        // neither cycled nor cut.
        int settingsNumOfTrials = Integer.parseInt(preferences.getString(getString(R.string.number_of_trials), "-1"));

        //run the list of trials in cycles
        int i = 0;
        // Pads the list by copying trials from the start in order. For example, 3 words with a
        // setting of 7 add copies of indices 0, 1, 2 and 3, and index 3 is itself a copy of trial
        // 0.
        while (mTrialList.size() < settingsNumOfTrials) {
            mTrialList.add(new Trial(mTrialList.get(i)));
            i++;
        }

        //if the array is bigger than what the user selected
        if (settingsNumOfTrials != -1) {
            // Cuts the list to the setting. For example, 10 words with a setting of 5 keep the
            // first 5. subList returns a view of the longer list.
            if (settingsNumOfTrials < mTrialList.size()) {
                mTrialList = mTrialList.subList(0, settingsNumOfTrials);
            }
        }

        currentTrialNum = 0;
        initProgressBar();
        initButtons();

        // Every trial, copies included, is reset before the first one is shown, so showTrial reads
        // the reset cue state.
        for (Trial trial : mTrialList) {
            trial.reset();
        }
        showTrial(mTrialList.get(0));
    }

    public void done() {
        // Returns RESULT_OK with the extra "result" set to "done" to the caller, then closes the
        // activity.
        resultsDialog.dismiss();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", "done");
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (Util.getIsUILocked()) {
            //while the UI is locked, we display a message and return true, meaning the app will ignore the touch
            if (mToast == null) {
                // One toast is created and reused, so repeated taps update the same toast instead
                // of queuing new ones.
                mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            mToast.setText("Please wait for the sound to finish playing");
            mToast.show();
            // Returning true consumes the touch, so no view receives it while the sound plays.
            return true;
        }
        //otherwise return the regular dispatchTouchEvent (result of the super's call)
        return super.dispatchTouchEvent(event);
    }

    @Override
    @SuppressLint("NewApi")
    public void onBackPressed() {
        // Back does not leave the screen directly. It opens the results dialog, and only "done"
        // finishes the activity.
        showResults();
    }

}
