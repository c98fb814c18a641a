/*
 * Lets the user create a custom picture-naming item in a category, or edit one. The user enters a
 * name, chooses or takes a photo, picks a syllable count, checks four to six of 26 question types
 * and records four sound clips; the item is then appended as one line to db2.csv in the app
 * folder. Each recording slot has record, play and delete buttons tagged with that slot's
 * temporary recording path, and mSoundTempValues maps that path to the file now holding the slot's
 * sound: a new recording or, in edit mode, the stored file. Done runs the verify methods in a
 * fixed order and only then saves, which moves the photo and sounds to their final names, replaces
 * the CSV line and removes old files. Much state lives in static fields, and onSaveInstanceState,
 * restoreState and the end of onCreate carry photo paths, questions, syllables and button
 * visibility across a recreation.
 */
package com.zennedex.namingtherappy.screens.customcategoryitem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.utils.AppActivity;
import com.zennedex.namingtherappy.utils.Constants;
import com.zennedex.namingtherappy.utils.Util;
import com.zennedex.namingtherappy.utils.Word;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Lint's SimpleDateFormat check is about createImageFile building a formatter without a locale,
 * and InlinedApi covers newer-API constants such as ACTION_OPEN_DOCUMENT and FEATURE_CAMERA_ANY
 * used further down.
 */
@SuppressLint({ "SimpleDateFormat", "InlinedApi" })
public class AddItemActivity extends AppActivity {
	// restore
	private static String mOldSoundFileName = null;

	protected static final String TAG = AddItemActivity.class.getName();

	protected static final String LOG_TAG_AUDIO = "AUDIO RECORDING";

	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";

	// Request codes for startActivityForResult; onActivityResult dispatches on them when the
	// result is OK, and for any other result only ACTION_TAKE_PHOTO is acted on.
	private static final int ACTION_TAKE_PHOTO = 1;
	private static final int PICK_IMAGE = 0;
	private static final int PICK_IMAGE_KIT_KAT = 2;

	// verifyCountQuestions rejects fewer than MINIMUM_QUESTIONS checked questions and handleCheck
	// refuses to check more than MAXIMUM_QUESTIONS, so a saved line carries four to six question
	// tags.
	protected static final int MINIMUM_QUESTIONS = 4;
	protected static final int MAXIMUM_QUESTIONS = 6;
	// Filled from resources in onCreate, like the MESSAGE_ strings below, because getString needs
	// the activity to exist.
	protected static String MAXIMUM_QUESTIONS_ALERT;

	// Keys of mSoundFirstValues, one per recording slot. The stored files carry no suffix for
	// FULL_SND, _2 for DEF_SND, _1 for PHRASE_SND and _3 for FIRST_SND, so a key's value and its
	// file suffix differ.
	private static final int FULL_SND = 1;
	private static final int DEF_SND = 2;
	private static final int PHRASE_SND = 3; 
	private static final int FIRST_SND = 4;


	private static String MESSAGE_NAME_NOT_UNIQUE;
	private static String MESSAGE_EMPTY_PHOTO;
	private static String MESSAGE_QUESTION_COUNT;
	private static String MESSAGE_EMPTY_RECORDING;
	private static String MESSAGE_EMPTY_RECORDING_DEFINITION;
	private static String MESSAGE_EMPTY_RECORDING_PHRASE_COMPLETION;
	private static String MESSAGE_EMPTY_RECORDING_FIRST_SOUND;
	private static String MESSAGE_AT_LEAST_ONE_LETTER;

	// restore
	private static String mCurrentPhotoPath = null;
	// mCurrentPhotoPath is the photo shown in the placeholder and copied on save; null means no
	// photo yet, which verifyPhoto rejects. mOldPhotoPath is the photo to fall back to when a
	// camera capture does not succeed.
	private static String mOldPhotoPath = null;

	// restore
	private static String mRecordingFolder;
	// The word being edited, or null when creating; verifyName, doSaveItem, the cancel listener,
	// setNumberOfSyllables and setDataToList branch on it.
	private static Word mCurrentWord = null;

	//restore
	private static String mCategoryName = "";

	// Set to this in onCreate before getRecordingFolder and setUpRecordPaths, which both hand it
	// to Util.
	private Context mContext;

	private ImageView mCancel;
	private ImageView mChoosePhoto;
	private ImageView mTakePhoto;
	private ImageView mPlaceholderImage;

	// Record, delete and play buttons of the full-word slot; the definition, phrase-completion and
	// first-sound groups below follow the same pattern. The code shows either the record button or
	// the play and delete pair, never both.
	private ImageView mRecordSound;
	private ImageView mDeleteSound;
	private ImageView mPlaySound;

	//restore
	private static String mWordRecordFileName;

	private ImageView mRecordDefinition;
	private ImageView mDeleteDefinitionSound;
	private ImageView mPlayDefinition;
	//restore
	private static String mDefinitionRecordFileName;


	private ImageView mRecordPhraseCompletion;
	private ImageView mPlayPhraseCompletion;
	private ImageView mDeletePhraseCompletion;
	// Like the other three record file names, set by setUpRecordPaths to a path in
	// mRecordingFolder; it is the tag of its slot's buttons and the slot's key in
	// mSoundTempValues.
	private static String mPhraseCompletionRecordFileName;

	private ImageView mRecordFirstSound;
	private ImageView mDeleteFirstSound;
	private ImageView mPlayFirstSound;

	private static String mFirstSoundRecordFileName;

	private ImageView mDone;

	private EditText mItemNameEditText;

	// Shows the 26 question rows built by setDataToList; a row click toggles its question through
	// handleCheck.
	private ListView mListViewQuestions;
	private QuestionsItemListAdapter mQuestionsItemAdapter;


	// restore
	static HashMap<String, String> mSoundTempValues;		//<record path, current file path>
	// In edit mode maps each slot key such as FULL_SND to the word's stored sound file; empty when
	// creating. getTempRecordPaths uses it to keep stored files out of the cleanup, and
	// getFirstRecordPath to find them for deletion after a rename.
	HashMap<Integer, String> mSoundFirstValues;				//<Integer(type), String(fileName)>
	Map<String, Boolean> mShouldBeDeleted;

	// Rows of the question list in sorted order; ListView positions index into this list.
	private ArrayList<QuestionListItem> questions;

	// Delay between ticks of mRunnable; with its 10-tick limit a recording stops by itself about
	// ten seconds after it starts.
	private int mInterval = 1000; // 1 second
	// Created anew in onRecord for each recording, so it is null before the first one.
	private Handler mHandler;

	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;
	// True when the next click on a record button starts a recording. startRecording sets it false
	// and stopRecording sets it back, so the same button both starts and stops.
	boolean mStartRecording = true;
	// Path of the recording in progress; stopRecording uses it to update the right slot when the
	// timer, not a click, ends the recording.
	private String mLastStartedRecording;

	// restore
	private int mQuestionsCounter = 0;
	// Views that block disables while recording and while a picker or the camera is open. Delete
	// buttons, the name field and the question list are not in it. setUpViews adds to it each time
	// it runs without clearing it.
	private ArrayList<View> mblockArrayList = new ArrayList<View>();

	//restore
	private String _syllNum;
	// Set by restoreState when a saved state was found; populateFields, setNumberOfSyllables and
	// setDataToList then keep the restored values instead of reading the word.
	private boolean _restored = false;

	// File last given to the player; handleDeleteRecordings compares a slot's file with it to stop
	// playback of a slot being deleted.
	private String mCurrentPlayTrack = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_item);

		// Loaded on every creation, so the static strings follow the current resources.
		MAXIMUM_QUESTIONS_ALERT = getString(R.string.you_allowed_maximum);
		MESSAGE_NAME_NOT_UNIQUE = getString(R.string.this_word_exist_in_current_directory);
		MESSAGE_QUESTION_COUNT = getString(R.string.select_4_6_questions);
		MESSAGE_EMPTY_PHOTO = getString(R.string.select_photo);
		MESSAGE_EMPTY_RECORDING = getString(R.string.record_sound);
		MESSAGE_EMPTY_RECORDING_DEFINITION = getString(R.string.record_definition);
		MESSAGE_EMPTY_RECORDING_PHRASE_COMPLETION = getString(R.string.record_phrase_completion);
		MESSAGE_EMPTY_RECORDING_FIRST_SOUND = getString(R.string.record_first_sound);
		MESSAGE_AT_LEAST_ONE_LETTER = getString(R.string.item_name_must_contain_one_letter);
		mSoundFirstValues = new HashMap<Integer, String>();
		// Both maps start empty on every creation. Only edit mode refills them, in populateFields, and
		// a recreation then takes mSoundTempValues back from its saved state.
		mSoundTempValues = new HashMap<String, String>(); 
		//restoring state
		mCurrentPhotoPath = null;

		// Runs before populateFields and initListView, which read _restored, the photo paths,
		// _syllNum and the selected questions it brings back.
		restoreState(savedInstanceState);

		// mContext must be set before getRecordingFolder, and the folder before setUpRecordPaths,
		// because the record paths are built from both.
		mContext = this;
		mRecordingFolder = getRecordingFolder();
		setUpRecordPaths();
		// setUpViews comes after setUpRecordPaths so the buttons are tagged with the record paths,
		// and initClickListeners after setUpViews so the listeners attach to the found views.
		setUpViews();
		initClickListeners();

		// Taken from the intent on every creation, including a recreation.
		mCategoryName = getIntent().getStringExtra("category_name");

		Bundle extras = getIntent().getExtras();
		// The mode always comes from the launching intent, never from the saved-state bundle, so a
		// recreated edit screen stays in edit mode.
		String mode = extras.getString("mode");
		Log.d("mode", "" + mode);

		// new clears mCurrentWord, which is static and may still hold a word from an earlier edit;
		// edit loads the serialized Word from the extras.
		if (mode.equals("new")) {
			mCurrentWord = null;
			populateFields(null);
		} else if (mode.equals("edit")) {
			Word word = (Word) extras.getSerializable("item");
			mCurrentWord = word;
			populateFields(word);
		}
		// A recreated screen takes back its recordings and shows each slot as it was shown before
		if (_restored) {
			mSoundTempValues = (HashMap<String, String>) savedInstanceState.getSerializable("mSoundTempValues");
			int[] shown = savedInstanceState.getIntArray("mSoundButtons");
			ImageView[] buttons = getSoundButtons();
			// Relies on getSoundButtons returning the buttons in the same order as when
			// onSaveInstanceState stored their visibility.
			for (int j = 0; j < shown.length; j++) {
				buttons[j].setVisibility(shown[j]);
			}
		}

		// onDestroy releases this player, and startPlaying resets it before each use.
		this.mPlayer = new MediaPlayer();
		// Comes last because setDataToList reads mCurrentWord, _restored and the restored question
		// list.
		initListView();

	}

	// Acts only when the bundle carries recreate; a fresh launch keeps the defaults.
	// mSoundTempValues and the button visibility are taken back later in onCreate, after the views
	// exist and populateFields has run.
	private void restoreState(Bundle state) {
		// onSaveInstanceState always writes "recreate" together with the question array, so
		// selectedQuestions is non-null whenever this branch runs.
		if (state != null && state.containsKey("recreate")) {
			_restored = true;
			mCurrentPhotoPath = state.getString("mCurrentPhotoPath");
			mOldPhotoPath = state.getString("mOldPhotoPath");
			_syllNum = state.getString("_syllNum");

			String[] selectedQuestions = state.getStringArray("mSelectedQuestions");

			// The static list is replaced, not appended to, so each restored question appears
			// once.
			mSelectedQuestions = new ArrayList<String>();
			for (int i = 0; i < selectedQuestions.length; i++) {
				mSelectedQuestions.add(selectedQuestions[i]);
			}

			// The counter is saved separately; handleCheck and setDataToList change it together
			// with the list, so it matches the list's length.
			mQuestionsCounter = state.getInt("mQuestionsCounter");
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Writes what restoreState and the end of onCreate read back; the recreate flag marks the
		// bundle as holding this screen's state.
		super.onSaveInstanceState(outState);

		//state
		outState.putBoolean("recreate", true);
		outState.putString("mode", "restore");
		outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
		outState.putString("mOldPhotoPath", mOldPhotoPath);
		outState.putSerializable("mSoundTempValues", mSoundTempValues);
		// Visibility of the twelve sound buttons in getSoundButtons order, so the recreated screen
		// shows which slots hold a recording.
		ImageView[] buttons = getSoundButtons();
		int[] shown = new int[buttons.length];
		for (int i = 0; i < shown.length; i++) {
			shown[i] = buttons[i].getVisibility();
		}
		outState.putIntArray("mSoundButtons", shown);
		// Saves the checked radio button's tag; setNumberOfSyllables later looks it up as an id
		// resource name, so each button's tag has to match its id name.
		outState.putString("_syllNum", getNumberofSyllables());

		// Copied into an array because the bundle stores string arrays.
		String[] selectedQuestions = new String[mSelectedQuestions.size()];
		for (int i = 0; i < mSelectedQuestions.size(); i++) {
			selectedQuestions[i] = mSelectedQuestions.get(i);
		}

		outState.putStringArray("mSelectedQuestions", selectedQuestions);
		outState.putInt("mQuestionsCounter", mQuestionsCounter);

	}

	// Fills the form from the word, or clears it when word is null. In edit mode it points the
	// four slots at the stored sound files, shows play and delete where a file exists, and seeds
	// mSoundTempValues so each temporary record path maps to its stored file until the user
	// records over it.
	private void populateFields(Word word) {
		String name;
		if (word == null) {
			name = "";
		} else {
			// The real name is stored base64-encoded; the decoded text is what the user sees and
			// edits.
			name = Util.base64Decode(word.getRealName());
		}
		mItemNameEditText.setText(name);	

		// After a recreation the photo paths came from the bundle and may point to a newly chosen
		// photo, so they are not reset here.
		if (!_restored) {
			String photoPath = word == null ? null :
				Util.getAppFolder(mContext) + "/photos/" + word.getImage();
				mCurrentPhotoPath = photoPath;
				mOldPhotoPath = photoPath;
		}

		if (mCurrentPhotoPath != null) {
			setPicturePlaceholder();
		} 

		if (word != null) {
			// The decoded name is kept so the save can tell whether the item was renamed.
			mOldSoundFileName = name;
			// Stored files are named after the word: for a word named w they are sounds/w.m4a,
			// w_2.m4a for the definition, w_1.m4a for the phrase completion and w_3.m4a for the
			// first sound.
			mWordRecordFileName = Util.getAppFolder(mContext) + "/sounds/"
					+ word.getName() + ".m4a";

			mDefinitionRecordFileName = Util.getAppFolder(mContext) + "/sounds/"
					+ word.getName() + "_2.m4a";

			mPhraseCompletionRecordFileName = Util.getAppFolder(mContext) + "/sounds/"
					+ word.getName() + "_1.m4a";

			mFirstSoundRecordFileName = Util.getAppFolder(mContext) + "/sounds/"
					+ word.getName() + "_3.m4a";

			mSoundFirstValues.put(FULL_SND, mWordRecordFileName);
			mSoundFirstValues.put(DEF_SND, mDefinitionRecordFileName);
			mSoundFirstValues.put(PHRASE_SND, mPhraseCompletionRecordFileName);
			mSoundFirstValues.put(FIRST_SND, mFirstSoundRecordFileName);

			// Reads mSoundFirstValues, not the name fields, so it still sees the stored files
			// after the names are reset below.
			handleSoundRec(mRecordDefinition, mDeleteDefinitionSound, mPlayDefinition, DEF_SND);
			handleSoundRec(mRecordSound, mDeleteSound, mPlaySound, FULL_SND);
			handleSoundRec(mRecordPhraseCompletion, mDeletePhraseCompletion, mPlayPhraseCompletion, PHRASE_SND);
			handleSoundRec(mRecordFirstSound, mDeleteFirstSound, mPlayFirstSound, FIRST_SND);

			// Resets the four names to the temporary record paths, which serve as slot keys from
			// here on; the puts below map each key to its stored file.
			setUpRecordPaths();
			// restoring tempory map
			mSoundTempValues.put(mWordRecordFileName, mSoundFirstValues.get(FULL_SND));
			mSoundTempValues.put(mDefinitionRecordFileName, mSoundFirstValues.get(DEF_SND));
			mSoundTempValues.put(mPhraseCompletionRecordFileName, mSoundFirstValues.get(PHRASE_SND));
			mSoundTempValues.put(mFirstSoundRecordFileName, mSoundFirstValues.get(FIRST_SND));

		}

		// Runs after mCurrentWord and _restored are set, since they decide which button is
		// checked.
		setNumberOfSyllables();
		// Runs again so the buttons are tagged with the reset record paths.
		setUpViews();
	}

	// On phones any touch on the scroll view takes focus away from the name field; returning false
	// lets the scroll view still handle the touch. Tablets keep the default behaviour.
	private void fixFocusIssue() {
		if (!Util.isTablet(mContext)) {
			ScrollView scroll = (ScrollView) findViewById(R.id.scrollView);
			scroll.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (mItemNameEditText.hasFocus()) {
						mItemNameEditText.clearFocus();
					}
					return false;
				}
			});
		}
	}

	// Enables or disables every view in mblockArrayList except the one passed, which is left as it
	// is. startRecording passes its own button so it can still be pressed to stop; a null except
	// affects them all.
	private void block(Boolean block, View except) {
		for (int i = 0; i < mblockArrayList.size(); i++) {
			if (!mblockArrayList.get(i).equals(except)) {
				mblockArrayList.get(i).setEnabled(!block);
			}
		}

	}

	private String getRecordingFolder()
	{
		return Util.getRecordingFolder(mContext);
	}

	// Looks up the views, hides the camera button when no camera is found, tags each slot's three
	// buttons with that slot's record path and registers the views block toggles. It calls
	// setUpRecordPaths first, so the tags never carry the stored-file paths populateFields set
	// just before.
	private void setUpViews() {
		setUpRecordPaths();

		mCancel = (ImageView) findViewById(R.id.cancel);
		mChoosePhoto = (ImageView) findViewById(R.id.choose_photo);
		mTakePhoto = (ImageView) findViewById(R.id.take_photo);
		// The button is hidden only when both checks fail: no app handles the capture intent and
		// no camera feature is reported.
		if (!Util.canHandleCameraIntent(mContext) && !getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
			mTakePhoto.setVisibility(View.INVISIBLE);
			Toast.makeText(mContext, R.string.device_does_not_appear_camera,
					Toast.LENGTH_LONG).show();
		}

		mPlaceholderImage = (ImageView) findViewById(R.id.placeholder_image);

		mRecordSound = (ImageView) findViewById(R.id.record_sound);
		mDeleteSound = (ImageView) findViewById(R.id.delete_sound);
		mPlaySound = (ImageView) findViewById(R.id.play_sound);

		mRecordDefinition = (ImageView) findViewById(R.id.record_play_definition);
		mDeleteDefinitionSound = (ImageView) findViewById(R.id.delete_definition);
		mPlayDefinition= (ImageView) findViewById(R.id.play_definition);

		mRecordPhraseCompletion = (ImageView) findViewById(R.id.record_play_phrase_completion);
		mPlayPhraseCompletion = (ImageView) findViewById(R.id.play_phrase_completion);
		mDeletePhraseCompletion = (ImageView) findViewById(R.id.delete_phrase_completion);

		mDone = (ImageView) findViewById(R.id.done);

		mItemNameEditText = (EditText) findViewById(R.id.name_edit_text);
		mItemNameEditText.clearFocus();

		mListViewQuestions = (ListView) findViewById(R.id.questions_list_view);

		// The listeners read this tag to pick the slot, and it is the key into mSoundTempValues.
		mRecordSound.setTag(mWordRecordFileName);
		mDeleteSound.setTag(mWordRecordFileName);
		mPlaySound.setTag(mWordRecordFileName);

		mRecordDefinition.setTag(mDefinitionRecordFileName);
		mDeleteDefinitionSound.setTag(mDefinitionRecordFileName);
		mPlayDefinition.setTag(mDefinitionRecordFileName);

		mRecordPhraseCompletion.setTag(mPhraseCompletionRecordFileName);
		mPlayPhraseCompletion.setTag(mPhraseCompletionRecordFileName);
		mDeletePhraseCompletion.setTag(mPhraseCompletionRecordFileName);

		mPlayFirstSound = (ImageView) findViewById(R.id.play_first_sound);

		mRecordFirstSound = (ImageView) findViewById(R.id.record_play_first_sound);
		mDeleteFirstSound = (ImageView) findViewById(R.id.delete_first_sound);

		mPlayFirstSound.setTag(mFirstSoundRecordFileName);
		mRecordFirstSound.setTag(mFirstSoundRecordFileName);
		mDeleteFirstSound.setTag(mFirstSoundRecordFileName);

		// Delete buttons are not added, so they stay usable while a slot is recording.
		mblockArrayList.add(mRecordSound);
		mblockArrayList.add(mRecordDefinition);
		mblockArrayList.add(mRecordPhraseCompletion);
		mblockArrayList.add(mRecordFirstSound);
		mblockArrayList.add(mCancel);
		mblockArrayList.add(mDone);

		mblockArrayList.add(mPlaySound);
		mblockArrayList.add(mPlayDefinition);
		mblockArrayList.add(mPlayPhraseCompletion);
		mblockArrayList.add(mPlayFirstSound);

		mblockArrayList.add(mChoosePhoto);
		mblockArrayList.add(mTakePhoto);

		fixFocusIssue();
	}

	// The record, play and delete buttons of the four recordings, whose shown state a recreation keeps
	private ImageView[] getSoundButtons() {
		return new ImageView[] {mRecordSound, mPlaySound, mDeleteSound, mRecordDefinition, mPlayDefinition, mDeleteDefinitionSound,
				mRecordPhraseCompletion, mPlayPhraseCompletion, mDeletePhraseCompletion, mRecordFirstSound, mPlayFirstSound, mDeleteFirstSound};
	}

	// Asks Util for the four temporary recording paths in mRecordingFolder, passing each slot's
	// name and the suffix its stored file uses; these paths identify the slots across the screen.
	private void setUpRecordPaths() {

		mWordRecordFileName = Util.getRecordFileName(mContext, "full_word", "", mRecordingFolder);
		mDefinitionRecordFileName = Util.getRecordFileName(mContext, "definition_word", "_2", mRecordingFolder); // definition
		mPhraseCompletionRecordFileName = Util.getRecordFileName(mContext, "phrase_completion", "_1", mRecordingFolder);
		mFirstSoundRecordFileName = Util.getRecordFileName(mContext, "first_sound", "_3", mRecordingFolder);
	}

	// Returns the current file of each slot in the order word, definition, phrase completion,
	// first sound, with an empty entry wherever a slot has no mapping or still holds its stored
	// file. deleteTempSoundFiles deletes what is left, so stored files survive. Example: an edit
	// that re-records only the definition yields one real path, the definition's temporary
	// recording.
	private ArrayList<String> getTempRecordPaths () {
		ArrayList<String> array = new ArrayList<String>();
		String record = mSoundTempValues.get(mWordRecordFileName);	
		String definition = mSoundTempValues.get(mDefinitionRecordFileName);
		String phrase = mSoundTempValues.get(mPhraseCompletionRecordFileName);
		String firstSound = mSoundTempValues.get(mFirstSoundRecordFileName);

		if (record == null || record.equals(mSoundFirstValues.get(FULL_SND))) {
			record = "";
		}
		array.add(record);

		if (definition == null || definition.equals(mSoundFirstValues.get(DEF_SND))) {
			definition = ""; 
		} else {
			definition= mSoundTempValues.get(mDefinitionRecordFileName);
		}
		array.add(definition);

		if (phrase == null || phrase.equals(mSoundFirstValues.get(PHRASE_SND))) {
			phrase = ""; 
		} else {
			phrase = mSoundTempValues.get(mPhraseCompletionRecordFileName);
		}
		array.add(phrase);

		if (firstSound == null || firstSound.equals(mSoundFirstValues.get(FIRST_SND))) {
			firstSound = ""; 
		} else {
			firstSound = mSoundTempValues.get(mFirstSoundRecordFileName);
		}
		array.add(firstSound);

		return array;
	}

	// Lists the edited word's stored sound files only when the name has changed, compared trimmed
	// and ignoring case; otherwise the list is empty. Missing entries become empty strings.
	// deleteFirstSoundFiles removes these after the save so the old name's files do not remain.
	private ArrayList<String> getFirstRecordPath () {
		ArrayList<String> array = new ArrayList<String>();
		String firstSound = mSoundFirstValues.get(FIRST_SND);

		String record = mSoundFirstValues.get(FULL_SND);
		String phrase = mSoundFirstValues.get(PHRASE_SND);
		String definition = mSoundFirstValues.get(DEF_SND);

		if (mOldSoundFileName != null 
				&& !mOldSoundFileName.trim().equalsIgnoreCase(mItemNameEditText.getText().toString().trim())) {

			if (definition == null) 		definition = "";
			array.add(definition);

			if (record == null) 			record = "";
			array.add(record);

			if (phrase == null)				phrase = "";
			array.add(phrase);

			if (firstSound == null) 		firstSound = "";
			array.add(firstSound);
		}
		return array;
	}

	// All four slots share one record, one play and one delete listener, which tell the slots
	// apart by the clicked view's tag. Without a microphone the record buttons are hidden, so a
	// slot's verify method passes whenever its current file exists.
	private void initClickListeners() {
		mTakePhoto.setOnClickListener(mTakePhotoClickListener);
		mChoosePhoto.setOnClickListener(mChoosePhotoClickListener);
		mCancel.setOnClickListener(mCancelClickListener);

		mRecordSound.setOnClickListener(mRecordClickListener);
		mDeleteSound.setOnClickListener(mDeleteSoundClickListener);
		mPlaySound.setOnClickListener(mPlaySoundClickListener);

		mRecordDefinition.setOnClickListener(mRecordClickListener);
		mDeleteDefinitionSound.setOnClickListener(mDeleteSoundClickListener);
		mPlayDefinition.setOnClickListener(mPlaySoundClickListener);

		mRecordPhraseCompletion.setOnClickListener(mRecordClickListener);
		mDeletePhraseCompletion.setOnClickListener(mDeleteSoundClickListener);
		mPlayPhraseCompletion.setOnClickListener(mPlaySoundClickListener);

		mRecordFirstSound.setOnClickListener(mRecordClickListener);
		mDeleteFirstSound.setOnClickListener(mDeleteSoundClickListener);
		mPlayFirstSound.setOnClickListener(mPlaySoundClickListener);

		mDone.setOnClickListener(mDoneClickListener);
		if (!Util.canHandleMicrophone(mContext)) {
			mRecordSound.setVisibility(View.INVISIBLE);
			mRecordDefinition.setVisibility(View.INVISIBLE);
			mRecordPhraseCompletion.setVisibility(View.INVISIBLE);
			mRecordFirstSound.setVisibility(View.INVISIBLE);
		}
	}

	// Saves only when verifyAll finds no problem. doSaveItem calls finish but still returns here,
	// so deletePreviousImage and deleteFirstSoundFiles run after the photo and sounds have been
	// moved to the new name.
	View.OnClickListener mDoneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Boolean status = true;
			String message = verifyAll();
			if (message != null) {				
				Util.createAlert(message, mContext).show();
				status = false;
			}

			if (status) {  
				doSaveItem();
				deletePreviousImage();
				deleteFirstSoundFiles();
			}
		}
	};

	// Plays the file mSoundTempValues holds for the clicked slot; startPlaying ignores the click
	// while something is playing.
	View.OnClickListener mPlaySoundClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String tag = v.getTag().toString();
			startPlaying(tag);
		}
	};


	// Disables the other controls until onActivityResult enables them again. Before KitKat a
	// chooser over ACTION_GET_CONTENT answers with PICK_IMAGE; from KitKat on,
	// ACTION_OPEN_DOCUMENT limited to JPEG answers with PICK_IMAGE_KIT_KAT, whose result is
	// resolved differently.
	View.OnClickListener mChoosePhotoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			block(true, null);
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent,"Select Picture"), PICK_IMAGE); 
			}else{
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/jpeg");
				startActivityForResult(intent, PICK_IMAGE_KIT_KAT);
			}
		}
	};

	// Blocks the controls like the choose listener; the camera writes into a temp file that
	// dispatchTakePictureIntent sets up.
	View.OnClickListener mTakePhotoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			block(true, null);
			dispatchTakePictureIntent(ACTION_TAKE_PHOTO);
		}
	};

	// Deleting only resets the slot's buttons; the file and its mSoundTempValues entry remain, and
	// the visible record button makes the slot's verify method fail until it is recorded again.
	// Exceptions are printed and do not reach the click dispatch.
	View.OnClickListener mDeleteSoundClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				deleteRecording(v);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// Returns RESULT_CANCELED. In edit mode nothing is deleted here, since onDestroy removes the
	// unsaved temporary recordings and keeps the stored files; when creating, the four temporary
	// recording paths are deleted at once.
	View.OnClickListener mCancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent returnIntent = new Intent();
			setResult(RESULT_CANCELED, returnIntent);

			if (mCurrentWord != null) {
				finish();
			}
			else
			{
				//Delete media files, if any
				if(mWordRecordFileName != null&&!mWordRecordFileName.isEmpty())
				{
					File f = new File(mWordRecordFileName);
					f.delete();
				}

				if(mDefinitionRecordFileName != null&&!mDefinitionRecordFileName.isEmpty())
				{
					File f = new File(mDefinitionRecordFileName);
					f.delete();
				}

				if(mPhraseCompletionRecordFileName != null&&!mPhraseCompletionRecordFileName.isEmpty())
				{
					File f = new File(mPhraseCompletionRecordFileName);
					f.delete();
				}

				if(mFirstSoundRecordFileName != null&&!mFirstSoundRecordFileName.isEmpty())
				{
					File f = new File(mFirstSoundRecordFileName);
					f.delete();
				}
				finish();

			}
		}
	};

	// mStartRecording decides whether this click starts recording into the tag's path or stops the
	// running recording.
	View.OnClickListener mRecordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String tag = v.getTag().toString();
			onRecord(mStartRecording, tag, v);
		}
	};

	/**
	 * Checks name, question count, photo and recordings.
	 * @return the first error message, or null if everything is valid
	 */
	private String verifyAll() {
		// The first failing check wins, so the user sees one problem at a time: name, question
		// count, photo, then the word, definition, first-sound and phrase-completion recordings.
		String message = verifyName();
		if (message == null) {
			message = verifyCountQuestions();
		}
		if (message == null) {
			message = verifyPhoto();
		}
		if (message == null) {
			message = verifyRecording();
		}
		if (message == null) {
			message = verifyDefinitionRecording();
		}
		if (message == null) {
			message = verifyFirstSoundRecording();
		}
		if (message == null) {
			message = verifyPhraseCompletionRecording();
		}
		return message;
	}

	// In edit mode it first removes the old CSV line and the old thumbnail, then places the photo
	// and four sounds under the computed item name, appends the new line and finishes with
	// RESULT_OK.
	protected void doSaveItem() {
		String fileName = Util.getAppFolder(getApplicationContext()) + "/db2.csv";
		String itemName = mItemNameEditText.getText().toString();

		if (mCurrentWord != null) {
			Util.deleteCSVLine(mContext, mCurrentWord.getName(), mCurrentWord.getCategory()); 
			//deleting old thumbnail
			try {
				File f = new File(Util.getAppFolder(mContext) + "/Thumbs/" + mCurrentWord.getImage());
				f.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// One computed name keys the photo path, the sound files and the CSV name and image
		// columns, so all of them stay in step.
		String customItemName = Util.getCustomItemName(itemName, mCategoryName);
		try {
			// If the photo already sits in the target's folder, copyImages moves it by rename;
			// otherwise it copies the bytes and leaves the source.
			copyImages(mCurrentPhotoPath, 
					Util.getCustomItemPhotoPath(this, 
							customItemName));
		} catch (IOException e) {                               
			Log.e(TAG, "Unable to store image", e);
			showErrorMessage(R.string.custom_word_error_save);
			e.printStackTrace();
		}


		// When the computed name equals mOldSoundFileName, each temporary recording is renamed
		// onto its final file; renameTo fails on a missing source, so a slot without a new
		// recording keeps its stored file. Otherwise each slot's current file, a new recording or
		// the stored file, moves to the new name, so unchanged sounds follow a rename.
		if (customItemName.equals(mOldSoundFileName)) {
			moveMediaToFolders(mWordRecordFileName, Util.getAppFolder(getApplicationContext()) + "/sounds/" 
					+ customItemName + ".m4a");	
			moveMediaToFolders(mDefinitionRecordFileName, Util.getAppFolder(getApplicationContext()) + "/sounds/" 
					+ customItemName + "_2.m4a");	
			moveMediaToFolders(mPhraseCompletionRecordFileName, Util.getAppFolder(getApplicationContext()) + "/sounds/" 
					+ customItemName + "_1.m4a");	
			moveMediaToFolders(mFirstSoundRecordFileName, Util.getAppFolder(getApplicationContext()) + "/sounds/" 
					+ customItemName + "_3.m4a");

		} else {
			//move the current recordings to the new item name
			moveMediaToFolders(mSoundTempValues.get(mWordRecordFileName), Util.getAppFolder(getApplicationContext()) + "/sounds/" 
					+ customItemName + ".m4a");	
			moveMediaToFolders(mSoundTempValues.get(mDefinitionRecordFileName), Util.getAppFolder(getApplicationContext()) + "/sounds/" 
					+ customItemName + "_2.m4a");	
			moveMediaToFolders(mSoundTempValues.get(mPhraseCompletionRecordFileName), Util.getAppFolder(getApplicationContext()) + "/sounds/" 
					+ customItemName + "_1.m4a");	
			moveMediaToFolders(mSoundTempValues.get(mFirstSoundRecordFileName), Util.getAppFolder(getApplicationContext()) + "/sounds/" 
					+ customItemName + "_3.m4a");	

		}

		if (mCurrentWord == null) {
			//make sure we deleted old media for new item
			File f = new File(mWordRecordFileName);
			f.delete();

			f = new File(mDefinitionRecordFileName);
			f.delete();

			f = new File(mPhraseCompletionRecordFileName);
			f.delete();

			f = new File(mFirstSoundRecordFileName);
			f.delete();
		}

		// A line that cannot be written is shown as an error and the screen stays open to try again
		if (!generateCsvFile(fileName, itemName)) {
			showErrorMessage(R.string.custom_word_error_save_item);
			return;
		}
		// Reports the save as a custom event before the result is set.
		logFlurryCustomEvent("Customisation Add Item");

		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent); 
		finish();

	}

	//delete temporary recordings
	private void deleteTempSoundFiles () {
		// Empty entries stand for slots whose file must be kept.
		ArrayList<String> tempPaths = getTempRecordPaths();
		for (String path : tempPaths) {
			File tmpFile = new File(path);
			Log.d("deleting", "" + tmpFile.exists());
			if (tmpFile.exists()) {
				Log.d("deleting", tmpFile.getAbsolutePath());
				tmpFile.delete();
			}
		}
	}

	// Deletes the old name's stored sounds after a rename; the list is empty when the name did not
	// change.
	private void deleteFirstSoundFiles () {
		ArrayList<String> tempPaths = getFirstRecordPath();
		for (String path : tempPaths) {
			File tmpFile = new File(path);
			Log.d("deleting", "" + tmpFile.exists());
			if (tmpFile.exists()) {
				Log.d("deleting", tmpFile.getAbsolutePath());
				tmpFile.delete();
			}
		}
	}

	// After an edit whose name changed, deletes the photo stored under the old image name; if
	// copyImages already moved it, the file no longer exists and is skipped.
	private void deletePreviousImage() {
		if (mCurrentWord != null) {
			if (!mItemNameEditText.getText().toString().equals(mOldSoundFileName)) {
				File source = new File(Util.getAppFolder(mContext) +"/photos/" + mCurrentWord.getImage());
				if (source.exists()) {
					source.delete();		
				}
			}			
		}
	}

	// Moves the file by rename when source and destination share a parent folder, which leaves
	// nothing at src; otherwise copies it in 1024-byte chunks unless both paths are equal.
	// Example: /d/a.jpg to /d/b.jpg is a rename, /d/a.jpg to /e/a.jpg a copy.
	public void copyImages(String src, String destination) throws IOException {
		File source = new File(src);
		File dest = new File(destination);

		if (source.getParent().equals(dest.getParent())) {
			source.renameTo(dest);
		} else {
			if (!src.equals(destination)) {
				InputStream in = new FileInputStream(src);
				OutputStream out = new FileOutputStream(destination);

				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();

			}
		}
	}

	// Appends one line to the file opened in append mode and returns false on an I/O error.
	// Example with questions a, b, c, d checked: item,,C,,item.jpg,S,y,y,y,y,n,y,a,b,c,d and a
	// newline, where C is the encoded category and S the syllable tag.
	private boolean generateCsvFile(String sFileName, String itemName) {
		try {
			FileWriter writer = new FileWriter(sFileName, true);

			//Word
			writer.append(Util.getCustomItemName(itemName, mCategoryName));
			writer.append(",");
			//Type
			writer.append(",");
			//Category
			writer.append(Util.base64Encode(mCategoryName));
			writer.append(",");
			//Real Name (this row)
			writer.append(",");
			//Image
			writer.append(Util.getCustomItemName(itemName, mCategoryName) + ".jpg");
			writer.append(",");
			//Number of Syllables
			writer.append(getNumberofSyllables());
			writer.append(",");

			//Random
			writer.append("y");
			writer.append(",");
			//DefRand
			writer.append("y,");
			//MultiRand;
			writer.append("y,");
			//Light
			writer.append("y,");
			//AutoPlay
			writer.append("n,");
			//Questions
			writer.append("y,");

			// Needs at least one selected question, since the last one is written after the loop;
			// Done reaches this only after verifyCountQuestions has passed.
			int i;
			for (i = 0; i < mSelectedQuestions.size()-1; i++) {
				writer.append(mSelectedQuestions.get(i).toString());
				writer.append(",");
			}

			//Write last question without the comma
			writer.append(mSelectedQuestions.get(i).toString());

			writer.append('\n');

			writer.close();
			return true;
		} catch(IOException e) {
			e.printStackTrace();			
			return false;
		}
	}

	// Renames fromPath to toPath unless the two are equal; a failed rename, such as one with a
	// missing source, is ignored.
	private void moveMediaToFolders(String fromPath, String toPath) {
		if (!fromPath.equals(toPath)) {
			File from = new File(fromPath);
			File to = new File(toPath);
			from.renameTo(to);
		}
	}

	// New items start on the first button, or after a recreation on the button whose id name is
	// the saved tag. Edited words take their stored count, even after a recreation; counts outside
	// 1 to 5 check no button.
	private void setNumberOfSyllables() {
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.group_syllables);
		if (mCurrentWord == null) {
			if (!_restored) {
				radioGroup.check(R.id.first_button);
			} else {
				radioGroup.check(getResources().getIdentifier(_syllNum, "id", getPackageName()));
			}
		} else {
			switch (mCurrentWord.getNumSyllables()) {
			case 1:
				radioGroup.check(R.id.first_button);
				break;
			case 2:
				radioGroup.check(R.id.second_button);
				break;
			case 3:
				radioGroup.check(R.id.third_button);
				break;
			case 4:
				radioGroup.check(R.id.fourth_button);
				break;
			case 5:
				radioGroup.check(R.id.fifth_button);
				break;
			}
		}
	}

	// Returns the checked button's tag, which goes into the CSV line and the saved state; a button
	// must be checked.
	private String getNumberofSyllables() {
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.group_syllables);
		int selectedId = radioGroup.getCheckedRadioButtonId();
		RadioButton numSyllables = (RadioButton) findViewById(selectedId);
		return numSyllables.getTag().toString();
	}

	// A slot passes only when its current file exists and its record button is hidden, meaning it
	// was recorded or loaded and not deleted since. The three other recording checks apply the
	// same rule to their slots.
	public String verifyPhraseCompletionRecording() {
		String message;
		if (mSoundTempValues.get(mPhraseCompletionRecordFileName) == null) {
			message = MESSAGE_EMPTY_RECORDING_PHRASE_COMPLETION;
		} else {
			File f = new File(mSoundTempValues.get
					(mPhraseCompletionRecordFileName));
			message = ((f.exists() && (mRecordPhraseCompletion.getVisibility() == View.INVISIBLE))) ? null
					: MESSAGE_EMPTY_RECORDING_PHRASE_COMPLETION;
		}
		return message;
	}

	public String verifyDefinitionRecording() {
		String message;
		if (mSoundTempValues.get(mDefinitionRecordFileName) == null) {
			message = MESSAGE_EMPTY_RECORDING_DEFINITION;
		} else {
			File f = new File(mSoundTempValues.get(mDefinitionRecordFileName));
			message = ((f.exists() && (mRecordDefinition.getVisibility() == View.INVISIBLE))) ? null
					: MESSAGE_EMPTY_RECORDING_DEFINITION;

		}
		return message;
	}

	public String verifyRecording() {
		String message;
		if (mSoundTempValues.get(mWordRecordFileName) == null) {
			message = MESSAGE_EMPTY_RECORDING;
		} else {
			File f = new File(mSoundTempValues.get(mWordRecordFileName));
			message = ((f.exists() && (mRecordSound.getVisibility() == View.INVISIBLE))) ? null
					: MESSAGE_EMPTY_RECORDING;
		}
		return message;
	}

	public String verifyFirstSoundRecording() {
		String message;
		if (mSoundTempValues.get(mFirstSoundRecordFileName) == null) {
			message = MESSAGE_EMPTY_RECORDING_FIRST_SOUND;
		} else {
			File f = new File(mSoundTempValues.get(mFirstSoundRecordFileName));
			message = ((f.exists() && (mRecordFirstSound.getVisibility() == View.INVISIBLE))) ? null
					: MESSAGE_EMPTY_RECORDING_FIRST_SOUND;
		}
		return message;
	}

	public String verifyPhoto() {
		return (mCurrentPhotoPath == null) ? MESSAGE_EMPTY_PHOTO : null;
	}

	// Trims the name and writes it back into the field, so doSaveItem saves it without outer
	// spaces. An edited word that keeps its decoded name skips the checks; any other name must be
	// at most 20 characters, contain a Unicode letter and be unique in the category. Example: a
	// name of Cat with spaces around it becomes Cat; 123 fails the letter check.
	public String verifyName() {
		String message = null;
		String name = mItemNameEditText.getText().toString();
		name = name.trim();
		mItemNameEditText.setText(name);

		if (mCurrentWord != null
				&& name.equals(Util.base64Decode(mCurrentWord.getRealName()))) {
			// Not changing the name - no need to check if unique
		} else {
			if(name.length() > 20) {
				message = "Item name cannot be longer than 20 characters.";
			} else if(!name.matches(".*[\\p{L}]+.*")) {
				//Name must contain at least one letter (L)
				message = MESSAGE_AT_LEAST_ONE_LETTER;
			} else if (!Util.isUniqueNameInCategory(mContext, Util.getCustomItemName(name, mCategoryName), mCategoryName)) {
				message = MESSAGE_NAME_NOT_UNIQUE;
			}
		}

		return message;
	}

	/** 
	 * @return error message if fewer than MINIMUM_QUESTIONS are selected, null otherwise
	 */
	public String verifyCountQuestions() {
		return mQuestionsCounter < MINIMUM_QUESTIONS ? MESSAGE_QUESTION_COUNT : null;
	}

	private void dispatchTakePictureIntent(int actionCode) {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// If the temp file cannot be created, the camera starts without EXTRA_OUTPUT and
		// mCurrentPhotoPath keeps its previous value. mOldPhotoPath keeps that value for a cancel.
		File f = null;
		mOldPhotoPath = mCurrentPhotoPath;
		try {
			f = setUpPhotoFile();
			mCurrentPhotoPath = f.getAbsolutePath();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(f));
		} catch (IOException e) {
			e.printStackTrace();
		}
		startActivityForResult(takePictureIntent, actionCode);
	}


	private File setUpPhotoFile() throws IOException {
		File f = createImageFile();
		mCurrentPhotoPath = f.getAbsolutePath();
		return f;
	}

	// createTempFile inserts a generated part between prefix and suffix, so two captures in the
	// same second still get different files: IMG_, the yyyyMMdd_HHmmss time, an underscore, the
	// generated part and .jpg, in the folder from Util.getPictureFileName.
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		return File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, Util.getPictureFileName(this));
	}

	// Re-enables the controls blocked before the picker or camera started, whatever the result; an
	// OK result goes to the handler for its request code.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		block(false, null);
		if (resultCode == RESULT_OK) {
			switch (requestCode) { 
			case PICK_IMAGE_KIT_KAT:
				handlePhotoFromGalleryKitKat(data);
				break;
			case PICK_IMAGE:
				handlePhotoFromGallery(data);
				break;
			case ACTION_TAKE_PHOTO:
				handlePhoto();
				break;
			}
		} else if (requestCode == ACTION_TAKE_PHOTO) {
			// A cancelled or failed capture leaves an empty temp file. It is removed and the
			// previous photo is restored. Without a temp file the previous photo is kept as it is.
			// Cancelled picker results leave the photo unchanged.
			if (mCurrentPhotoPath != null && !mCurrentPhotoPath.equals(mOldPhotoPath)) {
				File trash = new File(mCurrentPhotoPath);
				trash.delete();
			}
			mCurrentPhotoPath = mOldPhotoPath;
		}
	}

	// Keeps a persistable read grant on the chosen document and turns it into a file path through
	// MediaStore, because the rest of the screen works with file paths.
	@SuppressLint("NewApi")
	private void handlePhotoFromGalleryKitKat(Intent data) {

		Uri originalUri = data.getData();
		final int takeFlags = data.getFlags()
				& (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		getContentResolver().takePersistableUriPermission(originalUri, takeFlags);

		// Expects the document id as the last segment in the form type:id, for example "image:42"
		// gives "42". That id is used to look up the file path in MediaStore. Only the media
		// provider's image documents carry such an id; any other document leaves the photo unchanged.
		String[] document = originalUri.getLastPathSegment().split(":");
		if (!"com.android.providers.media.documents".equals(originalUri.getAuthority())
				|| document.length != 2 || !document[0].equals("image")) {
			return;
		}
		String id = document[1];
		final String[] imageColumns = {MediaStore.Images.Media.DATA };
		final String imageOrderBy = null;

		Uri uri = getUri();

		// Queries the image table chosen by getUri for the row with that id; with no row the photo
		// stays as it was.
		Cursor imageCursor = managedQuery(uri, imageColumns,
				MediaStore.Images.Media._ID + "="+id, null, imageOrderBy);

		if (imageCursor.moveToFirst()) {
			mCurrentPhotoPath = imageCursor.getString
					(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
			if (mCurrentPhotoPath != null) {
				setPicturePlaceholder();
			}
		}
	}


	// Uses the external image table when external storage is mounted, the internal one otherwise.
	private Uri getUri() {
		String state = Environment.getExternalStorageState();
		if(!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
			return MediaStore.Images.Media.INTERNAL_CONTENT_URI;

		return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	}


	// A cursor from the content resolver gives the path from the DATA column; a null cursor makes
	// the Uri's own path the photo path. A null path is stored as it is, so verifyPhoto asks for a
	// photo again and the placeholder stays unchanged.
	private void handlePhotoFromGallery(Intent data) {

		Uri selectedImage = data.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };

		// Get the cursor
		Cursor cursor = getContentResolver().query(selectedImage,
				filePathColumn, null, null, null);

		if (cursor != null) {//it means that pic is from content resolver
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			mCurrentPhotoPath = cursor.getString(columnIndex);
			if (mCurrentPhotoPath != null) {
				setPicturePlaceholder();
			}
			cursor.close();
		} else {//it means that pic is from file manager
			mCurrentPhotoPath = selectedImage.getPath();
			if (mCurrentPhotoPath != null) {
				setPicturePlaceholder();
			}
		}
	}

	// The camera wrote into mCurrentPhotoPath, set by dispatchTakePictureIntent; the photo is
	// shown, copied to the public gallery folder and scanned so other apps list it.
	private void handlePhoto() {
		if (mCurrentPhotoPath != null) {
			setPicturePlaceholder();
			//save a copy of the photo to the public gallery folder
			saveImageToGallery();
			File file = new File(mCurrentPhotoPath);
			MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() }, null, null );
		}
	}

	// ImageLoader takes a Uri string, so the path gets the file scheme; FIT_CENTER shows the whole
	// photo inside the view.
	private void setPicturePlaceholder() {
		if (mCurrentPhotoPath != null) {

			ImageLoader.getInstance().displayImage("file:///" + mCurrentPhotoPath, mPlaceholderImage);
			mPlaceholderImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
	}

	// Copies the photo into a NamingTherappy folder on external storage, named from the item name
	// and category; for example Cat in Animals gives Cat_Animals.jpg. With an empty name the
	// current time is used instead. The copy is made readable by everyone and announced both
	// through MediaScannerConnection and a scan broadcast.
	private void saveImageToGallery() {
		String fname = null;
		File galleryFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/NamingTherappy/");
		galleryFolder.mkdirs();
		String photoName = mItemNameEditText.getText().toString();

		if(photoName.isEmpty()){
			photoName = "NamingTherappyPhoto_" + Calendar.getInstance().getTime();
		}

		fname = galleryFolder.getAbsolutePath() + "/" + photoName + "_" + mCategoryName + ".jpg";

		try{
			copyImages(mCurrentPhotoPath, fname);
		} catch (IOException e) {
			e.printStackTrace();
		}

		File galleryFile = new File(fname);
		galleryFile.setReadable(true, false);

		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		MediaScannerConnection.scanFile(this, new String[] { galleryFile.getAbsolutePath() }, null, null);
		Uri contentUri = Uri.fromFile(galleryFile);
		mediaScanIntent.setData(contentUri);
		this.sendBroadcast(mediaScanIntent);

	}

	/// (DELETE SOUND) mDeleteSoundClickListener
	private void deleteRecording (View v) {
		// Picks the slot by comparing the tag with the four record paths and passes its buttons
		// and current file to handleDeleteRecordings; a tag that matches none does nothing.
		String tag = v.getTag().toString();
		String path = mSoundTempValues.get(tag);

		if (tag.equals(mWordRecordFileName)) 
			handleDeleteRecordings(mDeleteSound, mRecordSound, mPlaySound, path);
		else if (tag.equals(mDefinitionRecordFileName)) 
			handleDeleteRecordings(mDeleteDefinitionSound, mRecordDefinition, mPlayDefinition, path);
		else if (tag.equals(mPhraseCompletionRecordFileName)) 
			handleDeleteRecordings(mDeletePhraseCompletion, mRecordPhraseCompletion, mPlayPhraseCompletion, path);
		else if (tag.equals(mFirstSoundRecordFileName)) 
			handleDeleteRecordings(mDeleteFirstSound, mRecordFirstSound, mPlayFirstSound, path);
	}

	// Stops the player when it is playing this slot's file, then shows only the record button with
	// its record icon; the file itself stays.
	private void handleDeleteRecordings(ImageView deleteView, ImageView recordView, ImageView playView, String path) {
		if (path.equals(mCurrentPlayTrack) && mPlayer != null) {
			mPlayer.stop();
			mCurrentPlayTrack = null;
		}

		deleteView.setVisibility(View.INVISIBLE);
		recordView.setVisibility(View.VISIBLE);
		recordView.setImageResource(Constants.RECORD_ICON);
		playView.setVisibility(View.INVISIBLE);
	}

	// Stops a running recording, releases the player and deletes recordings made during this visit
	// that were never saved. After a save they have already been moved away. A recreation (the phone
	// turned) keeps them for the new screen.
	@Override
	protected void onDestroy() {
		if (mRecorder != null) {
			stopRecording();
		}
		mPlayer.release();
		//these files should be deleted because they exist in this activity only
		//they are  not in db
		if (!isChangingConfigurations()) {
			deleteTempSoundFiles();
		}
		super.onDestroy();
	}

	// Shows play and delete for the slot that just recorded and maps its record path to itself in
	// mSoundTempValues, so playing, verifying and saving now use the new recording instead of any
	// stored file.
	private void handleStopRecording (String tag) {
		if (tag.equals(mWordRecordFileName))
			handleWordRecording();
		else if (tag.equals(mDefinitionRecordFileName))
			handleDefinitionRecording();
		else if (tag.equals(mPhraseCompletionRecordFileName))
			handlePhraseCompletionRecording();
		else if (tag.equals(mFirstSoundRecordFileName))
			handleFirstSoundRecording();

		mSoundTempValues.put(tag, tag);
	}

	// Turns the slot's record button into a stop button; clicking the same button then stops the
	// recording.
	private void handleStartRecording (String tag) {
		if (tag.equals(mWordRecordFileName))
			mRecordSound.setImageResource(Constants.STOP_ICON);
		else if (tag.equals(mDefinitionRecordFileName))
			mRecordDefinition.setImageResource(Constants.STOP_ICON);
		else if (tag.equals(mPhraseCompletionRecordFileName))
			mRecordPhraseCompletion.setImageResource(Constants.STOP_ICON);
		else if (tag.equals(mFirstSoundRecordFileName))
			mRecordFirstSound.setImageResource(Constants.STOP_ICON);

	}

	private void handleFirstSoundRecording() {
		mRecordFirstSound.setVisibility(View.INVISIBLE);
		mDeleteFirstSound.setVisibility(View.VISIBLE);
		mPlayFirstSound.setVisibility(View.VISIBLE);
	}

	private void handlePhraseCompletionRecording() {
		mRecordPhraseCompletion.setVisibility(View.INVISIBLE);
		mDeletePhraseCompletion.setVisibility(View.VISIBLE);
		mPlayPhraseCompletion.setVisibility(View.VISIBLE);
	}

	private void handleDefinitionRecording() {
		mRecordDefinition.setVisibility(View.INVISIBLE);
		mDeleteDefinitionSound.setVisibility(View.VISIBLE);
		mPlayDefinition.setVisibility(View.VISIBLE);
	}

	private void handleWordRecording() {
		mRecordSound.setVisibility(View.INVISIBLE);
		mDeleteSound.setVisibility(View.VISIBLE);
		mPlaySound.setVisibility(View.VISIBLE);
	}

	// Shows play and delete when the stored file for soundType exists, otherwise the record button
	// with its record icon. mSoundFirstValues must hold soundType, as populateFields fills it just
	// before calling this.
	private void handleSoundRec(ImageView record, ImageView delete, ImageView play, int soundType) {
		File f = new File(mSoundFirstValues.get(soundType));
		if (f.exists()) {
			record.setVisibility(View.INVISIBLE);
			delete.setVisibility(View.VISIBLE);
			play.setVisibility(View.VISIBLE);
		}
		else {
			record.setVisibility(View.VISIBLE);
			record.setImageResource(Constants.RECORD_ICON);
			delete.setVisibility(View.INVISIBLE);
			play.setVisibility(View.INVISIBLE);
		}
	}

	//record playback
	private void startPlaying(String tag) {
		// A click while the player is busy is ignored; otherwise the player is reset so it accepts
		// a new data source and the slot's current file is played. A file that cannot be opened
		// plays nothing.
		if (!mPlayer.isPlaying()) {
			releaseMediaPlayer();
			try {
				mCurrentPlayTrack = mSoundTempValues.get(tag);
				mPlayer.setDataSource(mCurrentPlayTrack);
				mPlayer.prepare();
				mPlayer.start();
			} catch (IOException e) {
				//don't play anything
			}
		}
	}

	// A fresh Handler is made for each recording and the timer starts at once, so the first tick
	// runs right away.
	private void onRecord(boolean start, String filePath, View v) {
		if (start) {
			startRecording(filePath, v);
			mHandler = new Handler();
			startRepeatingTask();
		} else {
			stopRecording();
		}
	}

	// Ticks counted by mRunnable; stopRecording sets it back to 0 for the next recording.
	private int cnt;
	// stops the recording automatically after 10 ticks of mInterval
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Example: starting from 0 it posts ten times, one second apart, and the eleventh run,
			// about ten seconds in, stops the recording.
			if (cnt < 10) {
				updateStatus();
				mHandler.postDelayed(mRunnable, mInterval);
				cnt ++;
			} else {
				stopRecording();
			}
		}
	};

	private void updateStatus() {
		Log.d("cnt", "" + cnt);
	}

	// Runs the first tick directly on the calling thread; later ticks come through mHandler.
	private void startRepeatingTask() {
		mRunnable.run();
	}

	// Drops the pending tick so no tick fires after the recording has ended.
	private void stopRepeatingTask() {
		mHandler.removeCallbacks(mRunnable);
	}

	// Updates the slot first, then frees the recorder. stop can throw IllegalStateException, which
	// is logged, and the recorder is still reset and released. Controls are unblocked and the
	// timer cancelled only when a recorder existed.
	private void stopRecording(){
		Log.e("stopRecording", "stopRecording");		
		handleStopRecording(mLastStartedRecording);
		cnt = 0;
		mStartRecording = true;
		if(null != mRecorder){
			try {
				mRecorder.stop();
			} catch (IllegalStateException e) {
				Log.e("StoppedRecording", "" + e.getMessage());				
			}
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
			block(false, null);
			stopRepeatingTask();
		}
	}

	// Marks the slot as recording before preparing, then records from the microphone as 3GPP with
	// AMR narrowband into the slot's record path. A recorder is configured only when none exists,
	// and stopRecording clears it, so each recording gets a new one. If prepare fails it returns
	// with the stop icon shown and mStartRecording false, so the next click calls stopRecording.
	private void startRecording(String filePath, View v) {
		Log.i("startRecording", "startRecording");
		handleStartRecording(filePath);
		mLastStartedRecording = filePath;
		mStartRecording = false;

		if (mRecorder == null){
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setOutputFile(filePath);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		}

		try {
			mRecorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		mRecorder.start();
		block(true, v);
	}

	// Builds the rows, sizes the list to show all of them and turns off its focus. A row click
	// reads the tag of the row's checkbox, toggles it through handleCheck and redraws the list.
	private void initListView() {
		questions = setDataToList();

		mQuestionsItemAdapter = new QuestionsItemListAdapter(mContext, questions);
		mListViewQuestions.setAdapter(mQuestionsItemAdapter);
		setListViewHeightBasedOnChildren(mListViewQuestions);
		mListViewQuestions.setFocusable(false);
		mListViewQuestions.setFocusableInTouchMode(false);

		// Adding OnItemClickListener to listView
		mListViewQuestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				String tag = v.findViewById(R.id.choose_question_checkbox).getTag().toString();
				handleCheck(questions, position, tag);
				mQuestionsItemAdapter.notifyDataSetChanged();
			}
		});
	}

	// Tags of the checked questions, written to the CSV in this order. Being static, it is rebuilt
	// by restoreState or setDataToList on each creation.
	private static ArrayList<String> mSelectedQuestions = new ArrayList<String>();

	// Unchecking removes the tag and lowers the count. Checking adds it only while fewer than
	// MAXIMUM_QUESTIONS are checked, so with six checked a seventh click shows
	// MAXIMUM_QUESTIONS_ALERT and changes nothing.
	public void handleCheck(ArrayList<QuestionListItem> questions, int position, String tag) {

		if (questions.get(position).getIsChecked()) {
			questions.get(position).setIsChecked(false);
			mQuestionsCounter --;
			for (int i = 0; i < mSelectedQuestions.size(); i++) {
				if (mSelectedQuestions.get(i).equals(tag))
					mSelectedQuestions.remove(i);
			}
		} else {
			if (mQuestionsCounter < MAXIMUM_QUESTIONS) {
				questions.get(position).setIsChecked(true);
				mQuestionsCounter ++;
				mSelectedQuestions.add(tag);
			} else {
				Toast toast = Toast.makeText(mContext,
						MAXIMUM_QUESTIONS_ALERT,
						Toast.LENGTH_SHORT);
				if (!toast.getView().isShown()) {
					toast.show();
				}
			}
		}
	}

	// Sets the list's height to fit every row at a fixed row size: rows times
	// add_item_list_item_size, plus one divider between each pair of rows, plus top and bottom
	// padding. Example: 26 rows of 48 px with 1 px dividers and no padding give 1248 + 25 = 1273
	// px.
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter(); 
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = (int) (listView.getCount() * getResources().getDimension(R.dimen.add_item_list_item_size));

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		int dividerHeight = listView.getDividerHeight() * (listAdapter.getCount() - 1);
		int padding = listView.getPaddingTop() + listView.getPaddingBottom();
		params.height = totalHeight + dividerHeight + padding;
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	// True when type is one of the word's six question fields.
	private boolean getQuestionChecked (Word word, String type) {
		ArrayList<String> types = new ArrayList<String>();

		types.add(word.getQ1());
		types.add(word.getQ2());
		types.add(word.getQ3());
		types.add(word.getQ4());
		types.add(word.getQ5());
		types.add(word.getQ6());

		return types.contains(type);
	}

	// Builds 26 rows from the describe_question strings 1 to 26, with tag and icon from Constants
	// at the same index, then sorts them by QuestionListItem's natural order. The checked state
	// comes from the restored list, the edited word or, for a new item, none. Unless restored,
	// mSelectedQuestions and the count are rebuilt from the word's non-empty Q1 to Q6; four filled
	// fields give a count of 4.
	private ArrayList<QuestionListItem> setDataToList() {
		ArrayList<QuestionListItem> questions = new ArrayList<QuestionListItem>();
		int id;
		boolean isChecked;
		for (int i = 1; i <= 26; i++) {
			id = getResources().getIdentifier("describe_question_" 
					+ String.valueOf(i), "string", getPackageName());
			String qName = getResources().getString(id);
			String tag = Constants.QUESTION_TYPES[i-1];

			int icon = Constants.ICONS_ARRAY[i-1];

			if (_restored) {
				isChecked = mSelectedQuestions.contains(Constants.QUESTION_TYPES[i-1]);
			} else {
				isChecked = mCurrentWord == null ? false 
						: getQuestionChecked(mCurrentWord, Constants.QUESTION_TYPES[i-1]);
			}

			questions.add(new QuestionListItem(qName, icon, isChecked, tag));
		}
		Collections.sort(questions);

		if (!_restored) {
			mSelectedQuestions = new ArrayList<String>();
			mQuestionsCounter = 0;
			if (mCurrentWord != null) {
				if (mCurrentWord.getQ1() != null && !mCurrentWord.getQ1().isEmpty()) {
					mSelectedQuestions.add(mCurrentWord.getQ1());
					mQuestionsCounter++;
				}
				if (mCurrentWord.getQ2() != null && !mCurrentWord.getQ2().isEmpty()) {
					mSelectedQuestions.add(mCurrentWord.getQ2());
					mQuestionsCounter++;
				}
				if (mCurrentWord.getQ3() != null && !mCurrentWord.getQ3().isEmpty()) {
					mSelectedQuestions.add(mCurrentWord.getQ3());
					mQuestionsCounter++;

				}if (mCurrentWord.getQ4() != null && !mCurrentWord.getQ4().isEmpty()) {
					mSelectedQuestions.add(mCurrentWord.getQ4());
					mQuestionsCounter++;

				}if (mCurrentWord.getQ5() != null && !mCurrentWord.getQ5().isEmpty()) {
					mSelectedQuestions.add(mCurrentWord.getQ5());
					mQuestionsCounter++;

				}if (mCurrentWord.getQ6() != null && !mCurrentWord.getQ6().isEmpty()) {
					mSelectedQuestions.add(mCurrentWord.getQ6());
					mQuestionsCounter++;
				}
			} else {
				mQuestionsCounter = 0;
				mSelectedQuestions = new ArrayList<String>();
			}
		}
		return questions;
	}

	// Returns the player to its idle state so setDataSource can be called again; errors are
	// printed and ignored.
	private void releaseMediaPlayer() {
		if (mPlayer != null) {
			try {
				mPlayer.reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	// Shows the string in a dialog with an empty title through the support fragment manager.
	private void showErrorMessage(int message){
		AlertDialogFragment newFragment = AlertDialogFragment.newInstance(
				"", getString(message));
		newFragment.show(getSupportFragmentManager(), null);
	}
}
