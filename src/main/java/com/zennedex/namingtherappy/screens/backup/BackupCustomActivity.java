/*
 * Screen for saving and restoring custom items as backup files. It lists the .ntbackup names that
 * BackupHelper finds, asks for confirmation in a dialog, then starts BackupService and covers the
 * screen with a progress overlay. Dialog tags route each confirmation in onDialogButtonClick, and
 * the chosen restore name travels in the dialog's arguments. The outcome comes back as one of four
 * local broadcasts; each receiver logs an analytics event, shows a result dialog and hides the
 * overlay. The receivers are registered only between onStart and onStop.
 */
package com.zennedex.namingtherappy.screens.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.utils.AppActivity;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.util.AppUtil;
import com.zennedex.therappylib.util.Flurry;

import java.util.List;

public class BackupCustomActivity extends AppActivity implements AlertDialogFragment.AlertDialogListener {
    /**
     * Page opened in the browser by the instructions button.
     */
    private static final String INSTRUCTIONS_URL = "http://appmaker.example/backup/";
    /**
     * Arguments key that carries the tapped backup name from onRestoreBackupItem to
     * onDialogButtonClick. Fragment arguments survive recreation of the dialog.
     */
    private static final String ARG_DIALOG_CONFIRM_RESTORE_NAME = "restore_name";
    /**
     * Tags given to show() and matched in onDialogButtonClick. They must be compile-time constants
     * because they serve as switch case labels.
     */
    private static final String TAG_DIALOG_CONFIRM_BACKUP = "dialog_confirm_backup";
    private static final String TAG_DIALOG_CONFIRM_RESTORE = "dialog_confirm_restore";
    private View mHomeButton;
    private ListView mListView;
    private ArrayAdapter<String> mListAdapter;
    private View mBackupButton;
    private View mInstructionsButton;
    private Toolbar mToolbar;
    private BackupHelper mBackupHelper;
    private View mProgressOverlay;
    /**
     * A successful backup adds a file, so besides showing the dialog this handler reloads the
     * list; the other three receivers leave the list as it is. LocalBroadcastManager delivers on
     * the main thread, so touching views here is allowed.
     */
    private BroadcastReceiver mBackupFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Flurry.logEvent("CUSTOMISATION BACKUP COMPLETE");

            String title = getString(R.string.backup_complete_dialog_title);
            String message = getString(R.string.backup_complete_dialog_message);

            AlertDialogFragment dialog = AlertDialogFragment.newInstance(title, message);
            dialog.show(getSupportFragmentManager(), null);
            mProgressOverlay.setVisibility(View.GONE);
            refreshBackupList();
        }
    };
    /**
     * Error dialogs are built with a null title and show only the message.
     */
    private BroadcastReceiver mBackupErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Flurry.logEvent("CUSTOMISATION BACKUP FAILED");

            String message = getString(R.string.backup_error_dialog_message);

            AlertDialogFragment dialog = AlertDialogFragment.newInstance(null, message);
            dialog.show(getSupportFragmentManager(), null);
            mProgressOverlay.setVisibility(View.GONE);
        }
    };
    /**
     * Restore success shows a title with no message.
     */
    private BroadcastReceiver mRestoreFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Flurry.logEvent("CUSTOMISATION RESTORE COMPLETE");

            String title = getString(R.string.backup_restore_complete_dialog_title);

            AlertDialogFragment dialog = AlertDialogFragment.newInstance(title, null);
            dialog.show(getSupportFragmentManager(), null);
            mProgressOverlay.setVisibility(View.GONE);
        }
    };
    private BroadcastReceiver mRestoreErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Flurry.logEvent("CUSTOMISATION RESTORE FAILED");

            String message = getString(R.string.backup_restore_error_dialog_message);

            AlertDialogFragment dialog = AlertDialogFragment.newInstance(null, message);
            dialog.show(getSupportFragmentManager(), null);
            mProgressOverlay.setVisibility(View.GONE);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nt_activity_backup_custom);
        mBackupHelper = new BackupHelper();

        setupToolbar();
        // setContentView must run first so findViewById can find the views. bindContentView must
        // run before loadContentView, which uses the bound views.
        bindContentView();
        loadContentView();
    }


    @Override
    protected void onStart() {
        super.onStart();
        registerReceivers();
    }

    /**
     * No receiver is registered between onStop and onStart, so a finish or error broadcast sent in
     * that gap is never seen. Hiding the overlay and rereading the folder here keeps the screen
     * from staying blocked or showing a stale list.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        mProgressOverlay.setVisibility(View.GONE);
        refreshBackupList();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceivers();
    }

    /**
     * One action string per receiver; a broadcast with any other action is not caught here.
     */
    private void registerReceivers() {
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mBackupFinishReceiver, new IntentFilter("msg.backup.FINISH"));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mBackupErrorReceiver, new IntentFilter("msg.backup.ERROR"));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mRestoreFinishReceiver, new IntentFilter("msg.restore.FINISH"));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mRestoreErrorReceiver, new IntentFilter("msg.restore.ERROR"));
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBackupFinishReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBackupErrorReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRestoreFinishReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRestoreErrorReceiver);
    }

    private void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = (TextView) mToolbar.findViewById(R.id.title);
        title.setText(R.string.title_activity_backup_custom);
    }

    private void bindContentView() {
        mHomeButton = findViewById(R.id.action_home);
        mListView = (ListView) findViewById(R.id.selectBackupList);
        mBackupButton = findViewById(R.id.backupDataButton);
        mInstructionsButton = findViewById(R.id.instructionsButton);
        mProgressOverlay = findViewById(R.id.progressOverlay);
    }

    private void loadContentView() {
        mHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Flurry.logEvent("CUSTOMISATION BACKUP SCREEN ENDED");
                finish();
            }
        });

        // The adapter wraps this list, so clear and add in refreshBackupList change it in place.
        List<String> backupList = BackupHelper.getBackupList();
        mListAdapter = new ArrayAdapter<>(this, R.layout.list_item_1, backupList);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the bare file name from getBackupList, not a full path.
                onRestoreBackupItem(mListAdapter.getItem(position));
            }
        });

        mBackupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackupButton();
            }
        });

        mInstructionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.openBrowser(INSTRUCTIONS_URL, BackupCustomActivity.this);
            }
        });
    }

    private void onBackupButton() {
        String title = getString(R.string.backup_dialog_title);
        String message = getString(R.string.backup_dialog_message);

        AlertDialogFragment dialog = AlertDialogFragment.newConfirmInstance(title, message);
        dialog.show(getSupportFragmentManager(), TAG_DIALOG_CONFIRM_BACKUP);
    }

    /**
     * Builds the confirm dialog, then adds the name to its arguments bundle before show, so the
     * name is there when the confirm callback reads it back.
     */
    private void onRestoreBackupItem(String item) {
        String message = getString(R.string.backup_restore_dialog_message);
        String title = getString(R.string.backup_restore_dialog_title);

        AlertDialogFragment dialog = AlertDialogFragment.newConfirmInstance(title, message);
        dialog.getArguments().putString(ARG_DIALOG_CONFIRM_RESTORE_NAME, item);
        dialog.show(getSupportFragmentManager(), TAG_DIALOG_CONFIRM_RESTORE);
    }

    @Override
    public void onDialogButtonClick(AlertDialogFragment dialog) {
        // A switch on a null String throws NullPointerException, so dialogs with no tag, such as
        // the result dialogs shown here with null, are skipped.
        if (dialog.getTag() != null) {

            switch (dialog.getTag()) {
                case TAG_DIALOG_CONFIRM_BACKUP:
                    BackupService.startActionBackup(this);
                    // The overlay stays up until one of the receivers or onRestart hides it.
                    mProgressOverlay.setVisibility(View.VISIBLE);
                    break;

                case TAG_DIALOG_CONFIRM_RESTORE:
                    String name = dialog.getArguments().getString(ARG_DIALOG_CONFIRM_RESTORE_NAME);
                    BackupService.startActionRestore(this, name);
                    mProgressOverlay.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onDialogCancel(AlertDialogFragment dialog) {
    }

    /**
     * Rebuilds the adapter's contents from a fresh listing of the folder. An empty or missing
     * folder leaves the list empty.
     */
    private void refreshBackupList() {
        mListAdapter.clear();

        for (String backup : BackupHelper.getBackupList()) {
            mListAdapter.add(backup);
        }
        mListAdapter.notifyDataSetChanged();
    }
}
