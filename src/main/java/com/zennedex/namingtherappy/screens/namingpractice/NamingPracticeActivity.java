/*
 * Runs a picture-naming practice session. It builds one Trial per target word and shows each
 * trial's image. The user can reveal printed or spoken cues, then score the trial with the correct
 * and incorrect toolbar buttons. Every handler works on mTrialList at index currentTrialNum, so
 * that index must be set before a trial is shown or scored. Each Trial keeps its used cues and
 * answered flags, which are restored when the user moves back and forth and later counted into
 * per-cue totals for a results dialog. The dialog's callbacks restart the session, email an HTML
 * report or finish with a "done" result.
 */
package com.zennedex.namingtherappy.screens.namingpractice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.screens.choosecategory.ChooseCategoryActivity;
import com.zennedex.namingtherappy.utils.AppActivity;
import com.zennedex.namingtherappy.utils.Constants;
import com.zennedex.namingtherappy.utils.Trial;
import com.zennedex.namingtherappy.utils.Util;
import com.zennedex.namingtherappy.utils.Word;
import com.zennedex.therappylib.ui.dialog.PlayResultsDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.List;

/**
 * Also receives the four button callbacks of the results dialog.
 */
public class NamingPracticeActivity extends AppActivity implements PlayResultsDialog.PlayResultsDialogListener {
    /**
     * One Trial per shown item, in session order; rebuilt on each reset and padded or truncated to
     * the configured trial count.
     */
    private List<Trial> mTrialList;
    /**
     * Zero-based index of the trial on screen; cue, scoring and image methods all read mTrialList
     * at this index.
     */
    private int currentTrialNum;
    /**
     * When true, a correct answer moves straight on, or opens results on the last trial; it is
     * true when the preference is unset.
     */
    private boolean mAutoAdvance;
    private ProgressBar progressBar;
    private TextView progressBarTextView;
    /**
     * Progress units per trial; calcProgressBarStep makes it 1, so the bar's progress equals the
     * one-based trial number.
     */
    private int progressBarStep;
    private ArrayList<Word> targetList;
    private View mCorrectBtn, mIncorrectBtn, mHomeBtn;
    private ImageButton mFirstLetterButton, mDefButton, mCompleteWord, mPhraseCompletion, mFirstSound, mSayWord;
    private ImageView prevBtn, nextBtn, targetImageView;
    private Toast mToast;
    private TextView mWordNameTextView;
    private ViewGroup root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in root because the cue buttons, sound playback and UI reverts look views up
        // through it.
        root=(ViewGroup)getLayoutInflater().inflate(R.layout.naming_practice, null);
        setContentView(root);

        initToolbar();

        // Throws if the launching intent lacks the "bundle" extra or its "targetList" entry, since
        // size() is called on the result right away.
        targetList = (ArrayList<Word>) getIntent().getBundleExtra("bundle").getSerializable("targetList");
        System.out.println("TARGET SIZE: " + targetList.size());

        currentTrialNum = 0;
        progressBarStep = calcProgressBarStep();

        targetImageView = (ImageView) root.findViewById(R.id.naming_image);
        initCueButtons();

        mAutoAdvance = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.auto_advance_key), true);

        // resetEverything builds mTrialList, so it must run before anything reads the current
        // trial.
        resetEverything();
        showTrial(mTrialList.get(currentTrialNum));
    }
    protected void onDestroy() {
        super.onDestroy();
        // Frees the shared player used for cue and feedback sounds.
        Util.releaseSound();
    }
    private void initToolbar() {
        Toolbar t = (Toolbar) findViewById(R.id.toolbar);
        t.setTitle("");
        setSupportActionBar(t);

        mCorrectBtn = findViewById(R.id.menu_correct_btn);
        mIncorrectBtn = findViewById(R.id.menu_incorrect_btn);
        mHomeBtn = findViewById(R.id.action_home);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBarTextView = (TextView) findViewById(R.id.progressbar_text);

        mCorrectBtn.setOnClickListener(onCorrectClick);
        mIncorrectBtn.setOnClickListener(onIncorrectClick);
        // Home opens the results dialog rather than leaving directly.
        mHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResults(false);
            }
        });
    }
    /**
     * Looks up the six cue buttons and the word label and wires each click to its cue. The
     * first-letter and complete-word cues show text at once, and the other four play audio through
     * soundCueClicked.
     */
    private void initCueButtons()
    {
        mDefButton = (ImageButton) root.findViewById(R.id.practice_cue_def);

        mFirstLetterButton = (ImageButton) root.findViewById(R.id.practice_cue_firstletter);
        mCompleteWord = (ImageButton) root.findViewById(R.id.practice_cue_completeword);
        mPhraseCompletion = (ImageButton) root.findViewById(R.id.practice_cue_phrasecompletion);
        mFirstSound = (ImageButton) root.findViewById(R.id.practice_cue_firstsound);
        mSayWord = (ImageButton) root.findViewById(R.id.practice_cue_sayword);
        mWordNameTextView = (TextView) root.findViewById(R.id.naming_name);

        // Cue ids: 1 first letter, 2 complete word, 3 first sound, 4 definition, 5 phrase completion, 6 spoken word
        mFirstLetterButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                showFirstLetterCue();
                addCueToUsedCuesList(Constants.FIRST_LETTER_CUE);
            }
        });
        mCompleteWord.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showCompleteWordCue();
                addCueToUsedCuesList(Constants.COMPLETE_WORD_CUE);
            }
        });
        mFirstSound.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Hiding the shadow marks the cue as used; fadeAllCueButtons shows all shadows
                // again whenever a trial is displayed.
                findViewById(R.id.practice_cue_firstsound_shadow).setVisibility(View.INVISIBLE);
                soundCueClicked(Constants.FIRST_SOUND_CUE, v);
            }
        });
        mDefButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                findViewById(R.id.practice_cue_def_shadow).setVisibility(View.INVISIBLE);
                soundCueClicked(Constants.DEFINITION_CUE, v);
            }
        });
        mPhraseCompletion.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                findViewById(R.id.practice_cue_phrasecompletion_shadow).setVisibility(View.INVISIBLE);
                soundCueClicked(Constants.PHRASE_COMPLETION_CUE, v);
            }
        });
        mSayWord.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                findViewById(R.id.practice_cue_sayword_shadow).setVisibility(View.INVISIBLE);
                soundCueClicked(Constants.FULL_SPOKEN_WORD, v);
            }
        });
    }
    /**
     * Plays the current trial's clip for cueId, with custom words taking their own sound path. It
     * locks the audio cue buttons and home until playback ends so clips cannot overlap. The
     * completion listener goes on whatever player Util holds after playSound returns.
     */
    private final void soundCueClicked(int cueId, View v)
    {
        setButtonsEnabled(false);
        Word word = mTrialList.get(currentTrialNum).getWord();
        Util.playSound(getBaseContext(),
                Util.getSoundFileNameForCue(mTrialList.get(currentTrialNum), cueId, word.isCustom()), false, root, word.isCustom());

        Util.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {

            @Override
            public void onCompletion(MediaPlayer mp)
            {
                setButtonsEnabled(true);
            }
        });

        // Flagging the trial answered-incorrectly here is what makes a later correct answer count
        // as cued rather than independent.
        setCueUsed();
        addCueToUsedCuesList(cueId);
    }
    /**
     * The first-letter and complete-word buttons play nothing and stay enabled; the prev and next
     * clicks re-enable the rest before stopping sound.
     */
    private void setButtonsEnabled(boolean enabled)
    {
        mHomeBtn.setEnabled(enabled);
        mDefButton.setEnabled(enabled);
        mFirstSound.setEnabled(enabled);
        mSayWord.setEnabled(enabled);
        mPhraseCompletion.setEnabled(enabled);
    }
    /**
     * Records cueId at most once per trial; setCuesForTrial replays this list when the trial is
     * shown again.
     */
    private final void addCueToUsedCuesList(int cueId)
    {
        if(!mTrialList.get(currentTrialNum).getUsedCues().contains(cueId))
            mTrialList.get(currentTrialNum).getUsedCues().add(cueId);
        // This is overwritten on every cue click before a correct answer, even a repeated one. The
        // trial is credited to the most recent such cue only.
        if (!mTrialList.get(currentTrialNum).getAnsweredCorrectly())
            mTrialList.get(currentTrialNum).setLastCueUsedBeforeCorrect(cueId);
    }
    /**
     * Shows the first letter in upper case followed by one " _" per remaining letter, so "apple"
     * becomes "A _ _ _ _". Custom word names are stored Base64-encoded and are decoded first. The
     * name must be non-empty, because substring(0, 1) throws on an empty string.
     */
    private void showFirstLetterCue()
    {
        findViewById(R.id.practice_cue_firstletter_shadow).setVisibility(View.INVISIBLE);
        mWordNameTextView.setVisibility(View.VISIBLE);

        Word word = mTrialList.get(currentTrialNum).getWord();
        String wordName = word.getRealName();
        if(word.isCustom())
        {
            wordName = Util.base64Decode(wordName);
        }
        String firstLetter = wordName.substring(0, 1).toUpperCase();
        for (int i = 0; i < wordName.length() - 1; i++)
        {
            firstLetter += " _";
        }

        mWordNameTextView.setText(firstLetter);

        setCueUsed();
    }
    /**
     * Shows the whole word with its first letter capitalised, replacing any first-letter hint in
     * the same label, then hides the cue's shadow and flags the trial as cued.
     */
    private void showCompleteWordCue()
    {
        mWordNameTextView.setVisibility(View.VISIBLE);
        Word word = mTrialList.get(currentTrialNum).getWord();
        String wordName = word.getRealName();
        if(word.isCustom())
        {
            wordName = Util.base64Decode(wordName);
        }
        wordName = Util.toFirstUpperCase(wordName);
        mWordNameTextView.setText(wordName);
        findViewById(R.id.practice_cue_completeword_shadow).setVisibility(View.INVISIBLE);
        setCueUsed();
    }
    /**
     * Once the trial is answered correctly, cues used later leave both flags and the score
     * unchanged. These flags count the trial in getTotalScored and keep it out of
     * getCorrectWithoutCues.
     */
    private void setCueUsed()
    {
        if (!mTrialList.get(currentTrialNum).getAnsweredCorrectly())
        {
            mTrialList.get(currentTrialNum).setAnswered(true);
            mTrialList.get(currentTrialNum).setAnsweredIncorrectly(true);
        }
    }
    /**
     * The maximum is the trial count and progress starts at one step, matching the label; 10
     * trials give max 10, progress 1 and "1 / 10".
     */
    private void initProgressBar() {
        progressBar.setMax(mTrialList.size());
        progressBar.setProgress(progressBarStep);
        progressBarTextView.setText("1" + " / " + mTrialList.size());
    }
    private int calcProgressBarStep() {
        return 1;
    }
    /**
     * Finds the arrows once and re-attaches their listeners on every reset, and prev is hidden on
     * the first trial. Next on the last trial opens results instead of advancing.
     */
    private void initButtons() {
        if (prevBtn == null)
            prevBtn = (ImageView) root.findViewById(R.id.prevBtn);
        if (nextBtn == null)
            nextBtn = (ImageView) root.findViewById(R.id.nextBtn);

        if (currentTrialNum == 0) {
            prevBtn.setVisibility(View.INVISIBLE);
        } else {
            prevBtn.setVisibility(View.VISIBLE);
        }

        prevBtn.setOnClickListener(new View.OnClickListener() {
            // Sound is stopped and the buttons are unlocked before the trial changes, so the new
            // trial starts with no clip playing.
            public void onClick(View v) {
                setButtonsEnabled(true);
                Util.stopSound();
                moveToPreviousTrial();
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setButtonsEnabled(true);
                Util.stopSound();
                if (currentTrialNum == mTrialList.size() - 1) {
                    showResults(false);
                } else {
                    moveToNextTrial();
                }
            }
        });
    }
    /**
     * With 10 trials and currentTrialNum 2, the bar shows 3 and the label reads "3 / 10".
     */
    private void updateProgressBar() {
        progressBar.setProgress(progressBarStep * (currentTrialNum + 1));
        progressBarTextView.setText((currentTrialNum + 1) + " / " + mTrialList.size());
    }
    /**
     * Advances one trial unless already on the last. With auto-advance, leaving the second-to-last
     * trial hides next, because a correct answer on the last trial opens the results. For example,
     * with 5 trials, moving from index 3 to 4 hides it. Without auto-advance the arrow stays so it
     * can reach the results.
     */
    private void moveToNextTrial() {
        if (currentTrialNum == mTrialList.size() - 2 && mAutoAdvance) {
            nextBtn.setVisibility(View.INVISIBLE);
        }

        if (currentTrialNum != mTrialList.size() - 1) {
            currentTrialNum++;
            showTrial(mTrialList.get(currentTrialNum));
            if (currentTrialNum > 0 && prevBtn.getVisibility() == View.INVISIBLE) {
                prevBtn.setVisibility(View.VISIBLE);
            }
            updateProgressBar();
        }
    }
    /**
     * Steps back one trial, hides prev on reaching index 0, and shows next again if auto-advance
     * had hidden it.
     */
    private void  moveToPreviousTrial(){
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

    /**
     * Wraps each Word in a fresh Trial that carries its name, image and a zero-based position in
     * list order.
     */
    private ArrayList<Trial> createAllTrials(ArrayList<Word> list) {
        ArrayList<Trial> trialList = new ArrayList<Trial>();
        Trial trial = new Trial();
        int trialCount = 0;
        for (Word word : list) {
            trial = new Trial();
            trial.setWordName(word.getRealName());
            trial.setPosition(trialCount++);
            trial.setImage(word.getImage());
            trial.setWord(word);
            trialList.add(trial);
        }
        return trialList;
    }
    /**
     * setImage reads the word at currentTrialNum rather than this trial, so callers update the
     * index first. The answer buttons are hidden for trials already scored correct, so such a
     * trial cannot be rescored from its screen.
     */
    private void showTrial(final Trial trial) {
        setImage(trial.getImage());
        setCuesForTrial(trial);
        if (trial.getAnsweredCorrectly()) {
            showAnswerButtons(false);
        } else {
            showAnswerButtons(true);
        }
    }
    private void showAnswerButtons(boolean show) {
        try {
            if (show) {
                mCorrectBtn.setVisibility(View.VISIBLE);
                mIncorrectBtn.setVisibility(View.VISIBLE);
            } else {
                mCorrectBtn.setVisibility(View.INVISIBLE);
                mIncorrectBtn.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ignore) {
        }
    }
    /**
     * A visible shadow marks a cue as unused; each cue handler hides its own shadow once the cue
     * is taken.
     */
    private void fadeAllCueButtons()
    {
        findViewById(R.id.practice_cue_firstletter_shadow).setVisibility(View.VISIBLE);
        findViewById(R.id.practice_cue_completeword_shadow).setVisibility(View.VISIBLE);
        findViewById(R.id.practice_cue_def_shadow).setVisibility(View.VISIBLE);
                findViewById(R.id.practice_cue_firstsound_shadow).setVisibility(View.VISIBLE);
        findViewById(R.id.practice_cue_phrasecompletion_shadow).setVisibility(View.VISIBLE);
        findViewById(R.id.practice_cue_sayword_shadow).setVisibility(View.VISIBLE);
    }
    /**
     * Rebuilds the cue display from the trial's saved cue list. All shadows are reset, each used
     * cue's shadow is hidden again, and the word label stays hidden until bindWordName decides
     * what to show. The complete-word cue has no shadow step here because showCompleteWordCue
     * hides it itself.
     */
    private void setCuesForTrial(Trial trial)
    {
        fadeAllCueButtons();
        mWordNameTextView.setVisibility(View.INVISIBLE);

        boolean isFirstLetterUsed = false, isCompleteWordUsed = false;
        for (int cue: trial.getUsedCues())
        {
            switch (cue) {
                case Constants.DEFINITION_CUE: // definition
                    findViewById(R.id.practice_cue_def_shadow).setVisibility(View.INVISIBLE);
                    break;
                case Constants.FIRST_SOUND_CUE: // first sound
                    findViewById(R.id.practice_cue_firstsound_shadow).setVisibility(View.INVISIBLE);
                    break;
                case Constants.FIRST_LETTER_CUE: // first letter
                    isFirstLetterUsed = true;
                    findViewById(R.id.practice_cue_firstletter_shadow).setVisibility(View.INVISIBLE);
                    break;
                case Constants.FULL_SPOKEN_WORD: // spoken word
                    findViewById(R.id.practice_cue_sayword_shadow).setVisibility(View.INVISIBLE);
                    break;
                case Constants.COMPLETE_WORD_CUE: // complete word
                    isCompleteWordUsed = true;
                    break;
                case Constants.PHRASE_COMPLETION_CUE: // phrase completion
                    findViewById(R.id.practice_cue_phrasecompletion_shadow).setVisibility(View.INVISIBLE);
                    break;
            }
        }
        bindWordName(isFirstLetterUsed, isCompleteWordUsed);
    }
    /**
     * The complete word wins over the first-letter hint because it shows more. When neither cue
     * was used, the label stays hidden.
     */
    private void bindWordName(boolean isFirstLetterUsed, boolean isCompleteWordUsed) {
        if(isCompleteWordUsed)
        {
            showCompleteWordCue();
        }
        else if (isFirstLetterUsed)
        {
            showFirstLetterCue();
        }
    }
    /**
     * Clears the old bitmap, then asks the shared ImageLoader for the current word's picture.
     * Custom words load by file URI from the photos folder under the app folder, and built-in ones
     * load by image name from the unpacked expansion folder. The view is animated once the request
     * is made.
     */
    private void setImage(final String image) {
        ImageLoader loader = ImageLoader.getInstance();
        Word word = mTrialList.get(currentTrialNum).getWord();

        targetImageView.setImageBitmap(null);
        Display display = getWindowManager().getDefaultDisplay();
        // The size is 80% of the display width and 70% of its height, so 1080 by 1920 gives 864 by
        // 1344.
        int width = (int) (display.getWidth() - .2f * display.getWidth());
        int height = (int) (display.getHeight() - .3f * display.getHeight());
        ImageSize imageSize = new ImageSize(width, height);
        if (word.isCustom()) {
            String filename = Util.getAppFolder(getBaseContext()) + "/photos/" + word.getImage();
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filename, o);

            ImageLoader.getInstance().displayImage("file:///" + filename, targetImageView);
        } else {
            loader.displayImage(Util.getImageLoaderUrlForPathAndFilename(
                    Util.getUnzippedExpansionFolder(this), image), targetImageView);
        }
        Util.animate(targetImageView);
    }

    /**
     * Counts trials carrying the answered flag, which a correct or incorrect click sets, as does
     * any cue used before a correct answer; untouched trials are not scored.
     */
    private int getTotalScored() {
        int total = 0;
        for (Trial trial : mTrialList) {
            if (trial.getAnswered()) {
                total++;
            }
        }
        return total;
    }
    /**
     * Counts trials that were answered correctly after being flagged incorrect, by a cue or an
     * incorrect click, and whose last cue before the correct answer was cueType. Each trial has a
     * single last cue, so it lands in at most one per-cue total.
     */
    private int getCorrectWithCue(int cueType) {
        int count = 0;
        for (Trial t : mTrialList) {
            if ((t.getAnswered() && t.getAnsweredCorrectly() && t
                    .getAnsweredIncorrectly())
                    && t.getLastCueUsedBeforeCorrect() == cueType) {
                count++;
            }
        }
        return count;
    }
    /**
     * Counts trials answered correctly with no incorrect flag, meaning no cue and no incorrect
     * click came before the correct answer.
     */
    private int getCorrectWithoutCues() {
        int count = 0;
        for (Trial t : mTrialList) {
            if ((t.getAnswered() && t.getAnsweredCorrectly() && !t
                    .getAnsweredIncorrectly())) {
                count++;
            }
        }
        return count;
    }
    /**
     * Phones get the one-line short summary and tablets the full breakdown, with lines split by
     * "\n". Every caller passes false, so the dialog's last argument is always true.
     */
    private void showResults(boolean isLast) {
        PlayResultsDialog results = PlayResultsDialog.newInstance(getResources().getString(R.string.results), getResultSummary(!getResources().getBoolean(R.bool.isTablet),"\n"), !isLast);
        results.show(getSupportFragmentManager(), null);
    }

    /**
     * Marks the trial correct without clearing its incorrect flag, so earlier cues or incorrect
     * clicks still classify it as cued. The answer buttons are then hidden. With auto-advance the
     * session moves on, or opens the results on the last trial.
     */
    View.OnClickListener onCorrectClick = new View.OnClickListener() {
        public void onClick(View v) {
            Util.revertUIState(getBaseContext(), root);
            Util.stopSound();
            mTrialList.get(currentTrialNum).setAnswered(true);
            mTrialList.get(currentTrialNum).setAnsweredCorrectly(true);
            Util.playSound(getBaseContext(), "nt_correct.m4a", false, null, false);
            showAnswerButtons(false);
            if (mAutoAdvance) {
                if (currentTrialNum == mTrialList.size() - 1) {
                    showResults(false);
                } else {
                    moveToNextTrial();
                }
            }
        }
    };
    /**
     * Marks the trial incorrect but stays on it, so the user can take cues and then score it
     * correct, which files it under its last cue.
     */
    View.OnClickListener onIncorrectClick = new View.OnClickListener() {
        public void onClick(View v) {
            Util.revertUIState(getBaseContext(), root);
            Util.stopSound();
            Util.playSound(getBaseContext(), "nt_incorrect.m4a", false, null, false);
            mTrialList.get(currentTrialNum).setAnswered(true);
            mTrialList.get(currentTrialNum).setAnsweredIncorrectly(true);
        }
    };
    @Override
    public void onPlayResultsContinue() {}
    @Override
    public void onPlayResultsTryAgain() {
        tryAgain();
    }
    @Override
    public void onPlayResultsSendEmail() {
        emailResults();
    }
    @Override
    public void onPlayResultsDone() {
        done();
    }
    /**
     * Shows next again, since auto-advance may have hidden it, then rebuilds the trials and
     * returns to the first one.
     */
    public void tryAgain() {

        nextBtn.setVisibility(View.VISIBLE);
        resetEverything();
    }
    /**
     * Builds the trial list from Util.getTargetsList and fits it to the number-of-trials
     * preference, which is stored as a string where "-1" means unset.
     */
    private void resetEverything() {
        mTrialList = createAllTrials(Util.getTargetsList(this));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        int settingsNumOfTrials = Integer.parseInt(preferences.getString(getString(R.string.number_of_trials), "-1"));
        int i = 0;
        // Pads by copying trials in order while index i walks into the copies as the list grows,
        // so targets repeat in a cycle. For example, 3 targets and a setting of 7 give targets 1,
        // 2, 3, 1, 2, 3, 1. Padding needs at least one target, because get(0) throws on an empty
        // list.
        while (mTrialList.size() < settingsNumOfTrials) {
            mTrialList.add(new Trial(mTrialList.get(i)));
            i++;
        }
        // A smaller setting keeps only the first settingsNumOfTrials trials, through a subList
        // view of the longer list.
        if(settingsNumOfTrials != -1 && settingsNumOfTrials <  mTrialList.size())
        {
            mTrialList = mTrialList.subList(0, settingsNumOfTrials);
        }
        // The index is reset before initButtons, which hides prev at index 0, and before
        // showTrial, whose image load reads the index.
        currentTrialNum = 0;
        initProgressBar();
        initButtons();

        // Every trial, padded copies included, is reset before the first is shown, because
        // showTrial restores cue state from the trial itself.
        for (Trial trial : mTrialList) {
            trial.reset();
        }
        showTrial(mTrialList.get(0));
    }
    /**
     * Builds an HTML report and hands it to a share chooser addressed to the saved email, which is
     * empty if unset. It then finishes with RESULT_OK and a "done" result without waiting for the
     * chooser.
     */
    public void emailResults() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String emailTo = preferences.getString(getString(R.string.email_results_to), "");

        String date = new SimpleDateFormat("dd MMM yyyy").format(new Date());
        String time = new SimpleDateFormat("HH:mm").format(new Date());

        int totalScored = getTotalScored();
        int correctWithoutCues = getCorrectWithoutCues();
        int def = getCorrectWithCue(Constants.DEFINITION_CUE);
        int firstL = getCorrectWithCue(Constants.FIRST_LETTER_CUE);
        int firstS = getCorrectWithCue(Constants.FIRST_SOUND_CUE);
        int phrase = getCorrectWithCue(Constants.PHRASE_COMPLETION_CUE);
        int completeWord = getCorrectWithCue(Constants.COMPLETE_WORD_CUE);
        int fullSpokenWord = getCorrectWithCue(Constants.FULL_SPOKEN_WORD);
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb);
        // The joined format strings take the time (HH:mm) first, then the date (dd MMM yyyy).
        formatter.format(
                getString(R.string.client_completed_naming_exercize) +
                        getString(R.string.on)
                , time, date);
        String emailBody = "<p>" + sb.toString().trim() + getString(R.string.dot);
        emailBody += getString(R.string.stimuli_were_pictured_nouns);
        // Categories are named only when not all are selected, using ChooseCategoryActivity's
        // static selection. With three categories A, B and C, the loop adds "A, B", then the and
        // string, then "C.".
        if (!ChooseCategoryActivity.selectAllState) {
            int size = ChooseCategoryActivity.selectedCategoriesStrings.size();
            if (size == 1) {
                emailBody += getString(R.string.from_the);
                emailBody += Util.getDisplayedName(ChooseCategoryActivity.selectedCategoriesStrings.get(0), this);
                emailBody += getString(R.string.category);
            } else if (size > 1) {
                emailBody += getString(R.string.from_the_categories);
                for (int i = 0; i < size - 1; i++) {
                    emailBody += Util.getDisplayedName(ChooseCategoryActivity.selectedCategoriesStrings.get(i), getApplicationContext());
                    if (i != size - 2) {
                        emailBody += ", ";
                    }
                }
                emailBody += getString(R.string.and);
                emailBody += Util.getDisplayedName(ChooseCategoryActivity.selectedCategoriesStrings.get(size - 1), this);
                emailBody += ".";
            }
        } else {
            emailBody += ".";
        }

        // The independent percentage uses integer division and reads 0 when nothing was scored; 3
        // of 8 gives 300 / 8 = 37.
        emailBody += (getString(R.string.of_the) + totalScored + getString(R.string.items_scored_correctly_named) + correctWithoutCues + " (" + ((totalScored == 0) ? "0" : (correctWithoutCues * 100 / totalScored)) + getString(R.string.independently));
        emailBody += (getString(R.string.client_named_an_additional));
        emailBody += (def + getString(R.string.after_hearing_description));
        emailBody += (firstL + getString(R.string.after_seeing_initial));
        emailBody += (completeWord + getString(R.string.given_the_printed_word));
        emailBody += (phrase + getString(R.string.were_named_using_phrase_completion));
        emailBody += (firstS + getString(R.string.with_a_phonemic_cue_and));
        emailBody += (fullSpokenWord + getString(R.string.were_repeated));
        emailBody += ("<br>");
        emailBody += ("<br>");
        // The full summary uses <br> separators so it renders as separate lines in the HTML body.
        emailBody += (getResultSummary(false, "<br>"));
        emailBody += ("<br>");

        emailBody += ("<br>");
        emailBody += (getString(R.string.results_provided_by));
        emailBody += (getResources().getString(R.string.current_year));
        emailBody += ("<br><a>http://www.appmaker.example</a></p>");


        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/html");

        // Devices picked by Util's device check get the raw HTML string, and the rest get it
        // converted to styled text by Html.fromHtml.
        if (Util.isAmazonDevice()) {
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
        } else {
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
        }
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.naming_therapy_results));
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailTo});
        startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.resultbox_email_results)));
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", "done");
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Starts with correct/scored and the percentage, for example "3/8 (37" followed by the
     * correct-without-cues string. The full form adds a blank line and then one count per cue,
     * each ending with the given line separator.
     */
    private String getResultSummary(boolean shortSummary, String line){
        String summary = "";
        int totalScored = getTotalScored();
        int correctWithoutCues = getCorrectWithoutCues();
        int def = getCorrectWithCue(Constants.DEFINITION_CUE);
        int firstL = getCorrectWithCue(Constants.FIRST_LETTER_CUE);
        int firstS = getCorrectWithCue(Constants.FIRST_SOUND_CUE);
        int phrase = getCorrectWithCue(Constants.PHRASE_COMPLETION_CUE);
        int completeWord = getCorrectWithCue(Constants.COMPLETE_WORD_CUE);
        int fullSpokenWord = getCorrectWithCue(Constants.FULL_SPOKEN_WORD);

        summary += (correctWithoutCues + "/" + totalScored + " (" + ((totalScored == 0) ? "0" : (correctWithoutCues * 100 / totalScored)) + getString(R.string.correct_without_cues));

        if(!shortSummary) {
            summary += line+line;
            summary += (getString(R.string.additional_words_named_with) + line);
            summary += (getString(R.string.description) + def + line);
            summary += (getString(R.string.first_letter) + firstL + line);
            summary += (getString(R.string.oral_reading) + completeWord + line);
            summary += (getString(R.string.phrase_completion) + " = " + phrase + line);
            summary += (getString(R.string.first_sound) + " = " + firstS + line);
            summary += (getString(R.string.repetition) + fullSpokenWord + line);
        }

        return summary;
    }
    /**
     * Ends practice with RESULT_OK and a "done" result, as emailResults also does after sending.
     */
    public void done() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", "done");
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Back opens the results dialog instead of closing, so the session ends through the dialog's
     * choices.
     */
    @SuppressLint("NewApi")
    public void onBackPressed() {
        showResults(false);
    }

}
