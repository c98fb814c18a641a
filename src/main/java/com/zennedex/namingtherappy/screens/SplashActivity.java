/*
 * Launch screen that decides where the app starts. A background task checks whether the expansion
 * content is downloaded and unzipped. Back on the UI thread, it opens Main if so and
 * DownloaderActivity if not, and finishes itself either way. When the check fails, the task first
 * moves data from an older layout: it deletes files under the package-named external folder, gives
 * each file in the sounds folder an .m4a extension, and moves four settings from literal keys to
 * keys named by string resources.
 */
package com.zennedex.namingtherappy.screens;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.preference.PreferenceManager;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.obbdownloader.DownloaderActivity;
import com.zennedex.namingtherappy.utils.Util;
import com.zennedex.therappylib.ui.activity.BaseTherapyActivity;
import com.zennedex.therappylib.util.Flurry;

import java.io.File;

public class SplashActivity extends BaseTherapyActivity {
    private Context mContext;


    private void updateSettings() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preference.edit();

        // Each old value is copied to its new key, with a default when the old key is absent:
        // trials from a resource, an empty email, cues "3" and child mode false. The old keys are
        // then removed, and apply writes the changes asynchronously.
        editor.putString(getString(R.string.number_of_trials),
                preference.getString("number_of_trials",
                        getString(R.string.def_value_number_of_trials)));
        editor.putString(getString(R.string.email_results_to),
                preference.getString("email_results_to", ""));
        editor.putString(getString(R.string.describe_mode_cues),
                preference.getString("describe_mode_cues", "3"));
        editor.putBoolean(getString(R.string.child_friendly_mode),
                preference.getBoolean("child_friendly_mode", false));

        editor.remove("number_of_trials");
        editor.remove("email_results_to");
        editor.remove("describe_mode_cues");
        editor.remove("child_friendly_mode");
        editor.apply();
    }

    private void updateCustomItems() {
        File soundsFolder = new File(Util.getAppFolder(getApplicationContext()) + "/sounds/");
        if (soundsFolder.exists()) {
            File[] fileList = soundsFolder.listFiles();
            if (fileList != null) {
                if (fileList.length > 0) {
                    for (File old : soundsFolder.listFiles()) {
                        // Cuts the last four characters of the path, taken as a dot and a
                        // three-letter extension, and appends .m4a, so sounds/cat.wav becomes
                        // sounds/cat.m4a. The result of renameTo is not checked, so a failed
                        // rename leaves the file as it was with no notice.
                        File renamed = new File(old.getAbsolutePath().substring(0, old.getAbsolutePath().length() - 4) + ".m4a");
                        old.renameTo(renamed);
                    }
                }
            }
        }
    }

    private void deleteOldFolder() {
        // getExternalFilesDir returns null when shared storage is unavailable, hence the null
        // check. Only direct children are deleted, and File.delete fails on a non-empty directory,
        // so such folders remain.
        File expansionFolder = mContext.getExternalFilesDir(mContext.getPackageName());
        if (expansionFolder != null && expansionFolder.exists()) {
            File[] oldFiles = expansionFolder.listFiles();
            if (oldFiles != null) {
                for (File old : oldFiles) {
                    old.delete();
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mContext = this;
        // savedInstanceState is null only on a fresh launch, so recreation does not log the start
        // again. The check task still runs on every onCreate.
        if (savedInstanceState == null) {
            Flurry.logEvent("START APP");
        }
        CheckExpansionFIleTask checkExpansionFIleTask = new CheckExpansionFIleTask();
        checkExpansionFIleTask.execute();
    }

    private class CheckExpansionFIleTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = Util.expansionIsDownloadedAndUnzipped(mContext);

            if (!result) {
                deleteOldFolder();
                updateCustomItems();
                updateSettings();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Intent intent = result ?
                    new Intent(mContext, Main.class) :
                    new Intent(mContext, DownloaderActivity.class);

            startActivity(intent);
            finish();
        }
    }
}
