package com.zennedex.namingtherappy.screens.backup;

import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BackupHelper {
    /**
     * Returns bare file names ending in ".ntbackup" from ZenneDex/Naming/backup on external
     * storage. The list is empty when the folder is missing or cannot be listed. The order is
     * whatever listFiles gives.
     */
    public static List<String> getBackupList() {
        List<String> backupList = new ArrayList<>();
        File[] fileList = new File(Environment.getExternalStorageDirectory(), "ZenneDex/Naming/backup")
                .listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.endsWith(".ntbackup");
                    }
                });
        if (fileList != null) {
            for (File file : fileList) {
                backupList.add(file.getName());
            }
        }
        return backupList;
    }

    public static String generateBackupName() {
        // Names are timestamps down to the second. Locale.US keeps the digits ASCII, and two
        // backups made in the same second get the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
        return dateFormat.format(new Date()) + ".ntbackup";
    }
}
