/*
 * Shows a screen holding only a horizontal progress bar while a background task prepares the
 * expansion file, then opens Main. The task fetches the file when Util.expansionIsDownloaded
 * reports it missing, stores a downloaded-but-not-unzipped status, and copies the file's photos/
 * and sounds/ entries into the app folder, publishing a percentage after each entry. On the UI
 * thread, onPostExecute stores the final status: unzipped when the task returned true, or not
 * downloaded after any IOException. It then starts Main and finishes this screen.
 */
package com.zennedex.namingtherappy.obbdownloader;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.google.android.vending.expansion.downloader.ExpansionDownloader;
import com.zennedex.namingtherappy.screens.Main;
import com.zennedex.namingtherappy.utils.Constants;
import com.zennedex.namingtherappy.utils.Util;
import com.zennedex.therappylib.ui.activity.BaseTherapyActivity;
import com.zennedex.therappylib.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Has the expansion file fetched when it is missing, unpacks its photos and sounds into the app
 * folder behind a progress bar, then opens Main.
 */
public class DownloaderActivity extends BaseTherapyActivity {
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The horizontal style is needed for setProgress to draw a bar; its default maximum of 100
        // matches the percentages that unzip publishes.
        mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        setContentView(mProgressBar);
        new UnzipTask().execute();
    }

    private class UnzipTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            File expansion = new File(Util.getFullDownloadPath(DownloaderActivity.this));
            try {
                if (!Util.expansionIsDownloaded(DownloaderActivity.this)) {
                    ExpansionDownloader.download(DownloaderActivity.this, expansion,
                            Util.getNumberFilesInExpansion());
                }
                // This status is stored before unpacking starts, so an unpack that never completes
                // leaves a value different from both final outcomes.
                Util.setDownloadStatusInSharedPreferences(DownloaderActivity.this,
                        Constants.EXPANSION_DOWNLOADED_NOT_UNZIPPED);
                unzip(expansion, Util.getAppFolder(DownloaderActivity.this));
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Progress counts every entry, including folders and files outside photos/ and sounds/, so
         * it reaches 100 only at the last entry. With 4 entries it publishes 25, 50, 75 and 100.
         */
        private void unzip(File expansion, String folder) throws IOException {
            ZipFile zip = new ZipFile(expansion);
            int done = 0;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (!entry.isDirectory() && (name.startsWith("photos/") || name.startsWith("sounds/"))) {
                    // The entry name keeps its subfolder, so photos/x.jpg lands at
                    // folder/photos/x.jpg, and mkdirs creates that subfolder first.
                    File file = new File(folder, name);
                    file.getParentFile().mkdirs();
                    InputStream in = zip.getInputStream(entry);
                    FileUtil.copyStreamToFile(in, file);
                    in.close();
                }
                // The multiplication comes before the division so integer math does not round
                // every early step down to 0. With 3 entries this gives 1*100/3 = 33, then 66,
                // then 100.
                publishProgress(++done * 100 / zip.size());
            }
            zip.close();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            mProgressBar.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Boolean unzipped) {
            // An IOException caught in doInBackground arrives here as false and resets the status
            // to not downloaded. Main opens in either case.
            Util.setDownloadStatusInSharedPreferences(DownloaderActivity.this, unzipped ?
                    Constants.EXPANSION_UNZIPPED : Constants.EXPANSION_NOT_DOWNLOADED);
            startActivity(new Intent(DownloaderActivity.this, Main.class));
            finish();
        }
    }
}
