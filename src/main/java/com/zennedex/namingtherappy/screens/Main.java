/*
 * Home screen of the app: it binds the menu buttons, wires each one to the screen it opens, and
 * disables buy-now, connect and other-apps when child-friendly mode is on in the default shared
 * preferences. onCreate runs initButtons before initToolbar because initToolbar uses mHomeButton,
 * which initButtons looks up. Naming practice, describe and flashcards all open
 * ChooseCategoryActivity and pass the name of the final screen in the "nextActivity" extra. When
 * mIsLiteVersion holds, the naming test button shows a notice instead of starting the test, and
 * buy-now opens the store. Settings is opened for a result so the button states can be read again
 * on return.
 */
package com.zennedex.namingtherappy.screens;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.screens.choosecategory.ChooseCategoryActivity;
import com.zennedex.namingtherappy.screens.dialogs.LiteDialogFragment;
import com.zennedex.namingtherappy.screens.infoscreen.InfoScreenActivity;
import com.zennedex.namingtherappy.screens.namingtest.NamingTestActivity;
import com.zennedex.namingtherappy.screens.settings.SettingsActivity;
import com.zennedex.namingtherappy.utils.AppActivity;
import com.zennedex.namingtherappy.utils.AppStoreUtil;
import com.zennedex.namingtherappy.utils.Util;
import com.zennedex.therappylib.ui.dialog.ConnectSocialDialog;

public class Main extends AppActivity implements OnClickListener {

    private TextView connectTextView;
    private View describeButton;
    private View flashcardsButton;
    private View namingPracticeButton;
    private View namingTestButton;
    private TextView mBuyNow;
    private View otherAppsTextView;
    private Context mContext;
    private boolean mIsChildFriendly;
    private View mHomeButton;
    /**
     * Request code for SettingsActivity, matched in onActivityResult to tell when settings may
     * have changed.
     */
    private static final int REQUEST_CODE_SETTINGS = 1;

    /**
     * This field is static, so all instances share it for the life of the process. It is set once
     * and never reset here, so the start event is logged once per process, not on every recreation
     * of the screen.
     */
    static boolean firstStart = false;

    // The edition name of this build is "lite"
    private boolean mIsLiteVersion = "lite".contains("lite");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!firstStart) {
            firstStart = !firstStart;
            logFlurryCustomEvent("Start App");
        }
        this.mContext = this;

        setContentView(R.layout.nt_activity_main);
        initButtons();
        initToolbar();
        Util.initPreferences(this);
    }


    private void initToolbar() {
        Intent intent = getIntent();

        ImageView info = (ImageView) findViewById(R.id.action_info);
        ImageView settings = (ImageView) findViewById(R.id.action_settings);

        info.setOnClickListener(this);
        settings.setOnClickListener(this);

        // The home button keeps its layout visibility unless the launching intent carries
        // isLanguage=true. Its click only finishes this screen.
        if (intent.getBooleanExtra("isLanguage", false)) {
            mHomeButton.setVisibility(View.VISIBLE);
        }
    }


    private void initButtons() {
        namingPracticeButton = findViewById(R.id.namingPracticeBtn);
        namingTestButton = findViewById(R.id.namingTestBtn);
        describeButton = findViewById(R.id.describeBtn);
        flashcardsButton = findViewById(R.id.flashcardsBtn);
        otherAppsTextView = findViewById(R.id.other_apps);
        connectTextView = (TextView) findViewById(R.id.connect_button);
        mBuyNow = (TextView) findViewById(R.id.buy_now);
        mHomeButton = findViewById(R.id.action_home);
        setButtonsState();
        addListeners();
    }

    /**
     * Reads child-friendly mode on every call, so it serves both at startup and after settings
     * returns. When the flag is true, setEnabled(false) stops clicks on the three views. False,
     * which is also the default when the key is unset, enables them.
     */
    private void setButtonsState() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mIsChildFriendly = prefs.getBoolean(
                getString(R.string.child_friendly_mode), false);
        mBuyNow.setEnabled(!mIsChildFriendly);
        connectTextView.setEnabled(!mIsChildFriendly);
        otherAppsTextView.setEnabled(!mIsChildFriendly);
    }

    private void showLiteDialog() {
        DialogFragment dialogFragment = LiteDialogFragment.newInstance(R.string.disabled_text);
        dialogFragment.show(getSupportFragmentManager(), null);
    }

    /**
     * The listener fields below are set by field initializers when the activity object is built,
     * so they are non-null here even though they are declared later. Buy-now gets a listener only
     * when mIsLiteVersion holds; otherwise tapping it does nothing.
     */
    private void addListeners() {
        mHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        namingPracticeButton.setOnClickListener(namingPracticeClickListener);
        describeButton.setOnClickListener(describeClickListener);
        connectTextView.setOnClickListener(connectClickListener);
        flashcardsButton.setOnClickListener(flashcardsClickListener);
        namingTestButton.setOnClickListener(namingTestClickListener);
        if (mIsLiteVersion) {
            mBuyNow.setOnClickListener(buyNowClickListener);
        }
    }


    /**
     * Opens the category picker. The nextActivity extra names the exercise to run once a category
     * is chosen, and the describe and flashcards listeners follow the same pattern with their own
     * names.
     */
    OnClickListener namingPracticeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent namingPracticeIntent = new Intent(getBaseContext(),
                    ChooseCategoryActivity.class);
            namingPracticeIntent.putExtra("nextActivity", "NamingPracticeActivity");
            startActivity(namingPracticeIntent);
        }
    };

    OnClickListener describeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent describeIntent = new Intent(getBaseContext(), ChooseCategoryActivity.class);
            describeIntent.putExtra("nextActivity", "DescribeActivity");
            startActivity(describeIntent);
        }
    };

    /**
     * Logs an analytics event, then opens the social-connect dialog. The pin image, link and
     * description come from string resources and are passed as the dialog's arguments.
     */
    OnClickListener connectClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            logFlurryCustomEvent("Home Connect");
            ConnectSocialDialog dialog = new ConnectSocialDialog();
            Bundle arguments = new Bundle();
            arguments.putString("pin_image_url", getString(R.string.pin_image_url));
            arguments.putString("pin_url", getString(R.string.pin_url));
            arguments.putString("pin_description", getString(R.string.pin_description));
            dialog.setArguments(arguments);
            dialog.show(getSupportFragmentManager(), null);
        }
    };

    OnClickListener flashcardsClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent flashcardsIntent = new Intent(getBaseContext(), ChooseCategoryActivity.class);
            flashcardsIntent.putExtra("nextActivity", "FlashcardsActivity");
            startActivity(flashcardsIntent);
        }
    };

    OnClickListener namingTestClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mIsLiteVersion) {
                showLiteDialog();
            } else {
                Intent namingTestIntent = new Intent(getBaseContext(), NamingTestActivity.class);
                startActivity(namingTestIntent);
            }
        }
    };

    OnClickListener buyNowClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            AppStoreUtil.openStoreForFull(mContext);
        }
    };

    /**
     * Shared handler for the toolbar info and settings icons, which it tells apart by view id; any
     * other id is ignored. FLAG_ACTIVITY_CLEAR_TOP means that if InfoScreenActivity is already in
     * the task, the activities above it are closed and it is reused instead of being stacked
     * again.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_info) {
            Intent infoScreenIntent = new Intent(this, InfoScreenActivity.class);
            infoScreenIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(infoScreenIntent);
        } else if (v.getId() == R.id.action_settings) {
            Intent settingsIntent = new Intent(this, SettingsActivity.class);
            startActivityForResult(settingsIntent, REQUEST_CODE_SETTINGS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any return from settings, OK or cancelled, triggers a
        // fresh read. A change to child-friendly mode therefore updates the buttons without
        // restarting this screen.
        if (requestCode == REQUEST_CODE_SETTINGS) {

            setButtonsState();
        }
    }
}
