/*
 * Copies files bundled in the app's assets to storage and tests whether an asset exists.
 * copyAllAssetFiles lists one asset folder and hands each entry's stream to copyStreamToFile,
 * which writes it out in 1 KB chunks.
 */
package com.zennedex.therappylib.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * Copies only the folder's direct entries into target, overwriting files of the same name. An
     * IOException ends the loop, so later files are not copied, and it is only logged.
     */
    public static void copyAllAssetFiles(Context context, String assetsDir, File target) {
        target.mkdirs();

        try {
            String[] fileArray = context.getAssets().list(assetsDir);
            for (String file : fileArray) {
                InputStream dataStream = context.getAssets().open(assetsDir + "/" + file);
                try {
                    copyStreamToFile(dataStream, new File(target, file));
                } finally {
                    dataStream.close();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Unable to copy asset files", e);
        }
    }

    /**
     * Leaves the input stream open for the caller to close, as copyAllAssetFiles does in its
     * finally block.
     */
    public static void copyStreamToFile(InputStream stream, File destination)
            throws IOException {
        OutputStream out = new FileOutputStream(destination);
        try {
            byte[] buf = new byte[1024];
            int len;
            while ((len = stream.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            out.close();
        }
    }

    /**
     * Opens the asset and closes it at once. Any IOException, including a missing file, yields
     * false after its stack trace is printed.
     */
    public static boolean isAssetExist(Context context, String name) {
        boolean exist;
        try {
            context.getAssets().open(name).close();
            exist = true;
        } catch (IOException e) {
            e.printStackTrace();
            exist = false;
        }
        return exist;
    }
}
