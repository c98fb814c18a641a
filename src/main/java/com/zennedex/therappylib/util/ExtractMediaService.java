/*
 * Unpacks a zip from the app's assets into a directory on IntentService's worker thread and
 * reports the outcome by local broadcast. Callers use start, which puts the zip name and target
 * path into the intent. onHandleIntent reads them back, runs extractMedia, and maps an IOException
 * to an error code. publishResult then sends MSG_COMPLETE with that code under ATTR_RESULT_CODE.
 * Files that already exist are skipped, so a rerun after an interrupted extraction carries on
 * where it stopped.
 */
package com.zennedex.therappylib.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ExtractMediaService extends IntentService {
    /**
     * Broadcast action; a receiver must register through LocalBroadcastManager to get it.
     */
    public static final String MSG_COMPLETE = "extract_complete";
    /**
     * Result codes sent under ATTR_RESULT_CODE; only one of them is set per request.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_NOSPACE = 1;
    public static final int ERROR_OTHER = 2;

    private static final String TAG = "ExtractMediaService";
    private static final String ATTR_ZIP_NAME = "zip_name";
    private static final String ATTR_TARGET_PATH = "target_path";
    public static final String ATTR_RESULT_CODE = "result_code";

    public static void start(Context context, String zipName, String extractTo) {
        Intent sendIntent = new Intent(context,  ExtractMediaService.class);
        sendIntent.putExtra(ATTR_ZIP_NAME, zipName);
        sendIntent.putExtra(ATTR_TARGET_PATH, extractTo);
        context.startService(sendIntent);
    }

    public ExtractMediaService() {
        super("ExtractMediaService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int errorCode;
        try {
            String zipName = intent.getStringExtra(ATTR_ZIP_NAME);
            String extractTo = intent.getStringExtra(ATTR_TARGET_PATH);
            extractMedia(zipName, extractTo);
            errorCode = ERROR_NONE;
        } catch (IOException e) {
            Log.e(TAG, "Extract media failed", e);
            // A full disk is recognised by the errno name ENOSPC in the message; other
            // IOExceptions, and those with no message, become ERROR_OTHER.
            if (e.getMessage() != null && e.getMessage().contains("ENOSPC"))
                errorCode = ERROR_NOSPACE;
            else errorCode = ERROR_OTHER;
        }
        // Runs after success and after an IOException alike, so a listener gets one result per
        // request; any other exception type skips it.
        publishResult(errorCode);
    }

    /**
     * Streams the archive entry by entry; each entry's data is read from the ZipInputStream until
     * it returns -1 at that entry's end.
     */
    private void extractMedia(String zipName, String extractTo)
            throws IOException {
        InputStream fis = getAssets().open(zipName);
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
        try {

            while (true) {
                ZipEntry ze = zis.getNextEntry();

                if (ze == null) {
                    break;
                }

                // Entry names are resolved under extractTo, which keeps the archive's folder
                // structure.
                File outputFile = new File(extractTo, ze.getName());

                // Directory entries need no file of their own; their folders are made by mkdirs
                // for the files inside them.
                if (ze.isDirectory() || outputFile.exists()) {
                    continue;
                }

                Log.d(TAG, "Retrieving file from archive: " + ze.getName());
                outputFile.getParentFile().mkdirs();
                OutputStream fout = new FileOutputStream(outputFile);

                byte buffer[] = new byte[1024];
                int count;
                try {
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                } catch (IOException e) {
                    // A partial file would be skipped as existing on a rerun, so it is removed.
                    outputFile.delete();
                    throw e;
                } finally {
                    fout.close();
                }
            }

        } finally {
            // Closing the zip stream also closes the buffered asset stream it wraps.
            zis.close();
        }
    }

    private void publishResult(int result) {
        Log.d(TAG, "publishResult: " + result);
        Intent intent = new Intent(MSG_COMPLETE);
        intent.putExtra(ATTR_RESULT_CODE, result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
