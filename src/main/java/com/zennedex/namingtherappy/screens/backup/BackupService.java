/*
 * Backs up the app's user data (the custom word list, its photos and recordings, and the category
 * list) into a zip on external storage, and restores it from such a zip, on the IntentService
 * worker thread. Callers use the two static start methods, and onHandleIntent sends each request
 * to its handler by action. Backup writes the categories to a temporary file, gathers paths from
 * the parsed word list, zips them flat by file name, then broadcasts success or error. Restore
 * removes the current files, extracts each entry into a folder chosen by its extension, and
 * reloads categories from the one entry without a known extension.
 */
package com.zennedex.namingtherappy.screens.backup;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zennedex.namingtherappy.utils.Util;
import com.zennedex.namingtherappy.utils.Word;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class BackupService extends IntentService {

    /**
     * Set by exportToCsv and deleted by handleActionBackup after zipping, so exportToCsv must run
     * first; null until a backup starts in this service instance.
     */
    private File mCategoriesFile;

    private static final String TAG = "BackupService";
    private static final String ACTION_BACKUP = "action.BACKUP";
    private static final String ACTION_RESTORE = "action.RESTORE";

    private static final String BACKUP_CSV_FILE = "rtdata.csv";
    private static final String EXTRA_RESTORE_NAME = "extra.restore.NAME";
    public static final String MSG_BACKUP_FINISH = "msg.backup.FINISH";
    public static final String MSG_BACKUP_ERROR = "msg.backup.ERROR";
    public static final String MSG_RESTORE_FINISH = "msg.restore.FINISH";


    public static final String MSG_RESTORE_ERROR = "msg.restore.ERROR";

    public static final File PUBLIC_DIR_PATH =
            new File(Environment.getExternalStorageDirectory(), "ZenneDex/Naming");

    /**
     * Folder that holds every archive; restore names are resolved inside it.
     */
    public static final File BACKUP_DIR_PATH =
            new File(PUBLIC_DIR_PATH, "backup");
    private HashMap<String,Long> mCategoryMap = new HashMap<>(  );


    public BackupService() {
        super("BackupService");
    }

    /**
     * IntentService runs queued intents one at a time on its worker thread, so a backup and a
     * restore sent to this service run in turn, not at the same time.
     */
    public static void startActionBackup(Context context) {
        Intent intent = new Intent(context, BackupService.class);
        intent.setAction(ACTION_BACKUP);
        context.startService(intent);
    }

    /**
     * name is a file name inside BACKUP_DIR_PATH, not a full path.
     */
    public static void startActionRestore(Context context, String name) {
        Intent intent = new Intent(context, BackupService.class);
        intent.setAction(ACTION_RESTORE);
        intent.putExtra(EXTRA_RESTORE_NAME, name);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or an unknown action does nothing and broadcasts nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_BACKUP.equals(action)) {
                handleActionBackup();
            } else if (ACTION_RESTORE.equals(action)) {
                String name = intent.getStringExtra(EXTRA_RESTORE_NAME);
                handleActionRestore(name);
            }
        }
    }

    /**
     * An IOException from export or zipping broadcasts MSG_BACKUP_ERROR and returns before the
     * finish message, though the finally block still runs; the categories temp file is deleted
     * only after the zip was written.
     */
    private void handleActionBackup() {
        try {
            Set<String> backupFiles = exportToCsv();
            zipBackup(backupFiles);
            mCategoriesFile.delete(  );
        } catch (IOException e) {
            Log.e(TAG, "Backup exception", e);
            sendMessage(MSG_BACKUP_ERROR);
            return;

        } finally {
            clearTempFiles();
        }
        sendMessage(MSG_BACKUP_FINISH);
    }

    private Set<String> exportToCsv() throws IOException {
        Set<String> exportFiles = new HashSet<String>();

        File exportDir = new File(Environment.getExternalStorageDirectory(), "ZenneDex/Naming");
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        mCategoriesFile = new File(exportDir, "categories");
        String categories = "";
        // One category per line: a preference array ["Food","Tools"] gives "Food\nTools\n". An
        // element that getString rejects is logged and skipped, and a null array gives an empty
        // file.
        JSONArray array = Util.getCategoriesFromSharedPrefs ( this );
        if(array != null ) {
            for (int i = 0; i < array.length (); i++) {
                try {
                    categories = categories + array.getString ( i ) + "\n";
                } catch (JSONException e) {
                    e.printStackTrace ();
                }
            }
        }
        write (mCategoriesFile, categories);
        Set<String> customFiles = getCustomFiles();
        // A Set, so a path listed twice is archived once.
        exportFiles.addAll(customFiles);
        exportFiles.add(mCategoriesFile.getAbsolutePath());

        return exportFiles;
    }


    /**
     * For each parsed word, lists its photo and four possible recordings, plus db2.csv. A word
     * "cat" with image "cat.jpg" gives photos/cat.jpg and sounds/cat.m4a, cat_1.m4a, cat_2.m4a,
     * cat_3.m4a. The files need not exist.
     */
    private Set<String> getCustomFiles() {
        Set<String> exportFiles = new HashSet<String>();
        HashMap<String,Word> wordsMap = Util.parseCSVFile2(this);
        for(Map.Entry<String,Word> entry: wordsMap.entrySet()) {
            exportFiles.add(Util.getAppFolder(getApplicationContext()) + "/photos/" + entry.getValue().getImage());
            exportFiles.add(Util.getAppFolder(getApplicationContext()) + "/sounds/" + entry.getValue().getName() + ".m4a");
            exportFiles.add(Util.getAppFolder(getApplicationContext()) + "/sounds/" + entry.getValue().getName() + "_2.m4a");
            exportFiles.add(Util.getAppFolder(getApplicationContext()) + "/sounds/" + entry.getValue().getName() + "_1.m4a");
            exportFiles.add(Util.getAppFolder(getApplicationContext()) + "/sounds/" + entry.getValue().getName() + "_3.m4a");
        }
        exportFiles.add(Util.getAppFolder(this) + "/db2.csv");
        return exportFiles;
    }

    private void zipBackup(Set<String> backupFiles) throws IOException {
        BACKUP_DIR_PATH.mkdirs();
        // If adding files fails, the partial archive is deleted and the exception is rethrown, so
        // handleActionBackup reports an error and keeps no broken backup.
        File zipFile = new File(BACKUP_DIR_PATH, BackupHelper.generateBackupName());
        FileOutputStream fos = new FileOutputStream(zipFile);
        ZipOutputStream zos = new ZipOutputStream(fos);

        try {
            addFilesToArchive(zos, backupFiles);
            zos.close();
        } catch (IOException e) {
            Log.e(TAG, "Add file to archive exception", e);
            fos.close();
            zipFile.delete();
            throw e;
        }
    }

    private void addFilesToArchive(ZipOutputStream zos, Set<String> backupFiles) throws IOException {
        for (String filePath : backupFiles) {
            Log.d(TAG, "Adding file to archive: " + filePath);
            int length;
            byte[] buffer = new byte[1024];
            File dataFile = new File(filePath);

            // A listed file that does not exist, such as the db2.csv of a user who has no custom
            // items yet, is left out.
            if (!dataFile.exists()) {
                continue;
            }
            FileInputStream fis = new FileInputStream(dataFile);
            try {
                // Each entry uses only the file name, so the archive is flat and restoreFromZip
                // puts files back by extension. Two listed files with the same name make
                // putNextEntry throw a ZipException, which fails the whole backup.
                ZipEntry ze = new ZipEntry(dataFile.getName());
                zos.putNextEntry(ze);
                while ((length = fis.read(buffer)) > 0) {
                    zos.write(buffer, 0, length);
                }
                zos.closeEntry();
            } finally {
                fis.close();
            }
        }
    }

    private void clearTempFiles() {
        File f = new File(Environment.getExternalStorageDirectory(), BACKUP_CSV_FILE);
        f.delete();
    }

    private void handleActionRestore(String name) {
        mCategoryMap.clear();
        // The paths come from the current db2.csv, so they must be collected before the archive
        // replaces it.
        Set<String> backupFiles = getCustomFiles();
        File zipFile = new File(BACKUP_DIR_PATH, name);
        // Nothing is deleted unless the backup can be read; otherwise restoreFromZip fails to
        // open it and the current data stays.
        if (zipFile.canRead()) {
            for(String old: backupFiles) {
                File oldFile = new File(old);
                oldFile.delete();
            }
        }
        try {
            restoreFromZip(zipFile);
        } catch (IOException e) {
            Log.e(TAG, "Restore failed", e);
            sendMessage(MSG_RESTORE_ERROR);
            return;
        }
        sendMessage(MSG_RESTORE_FINISH);
    }

    private void restoreFromZip(File zipFile) throws IOException {
        // Opening the archive first means a missing archive throws here, before categories and
        // files are removed.
        InputStream is = new FileInputStream(zipFile);
        // File.delete removes a folder only when it is empty, so the photos and sounds folders are
        // removed only if nothing is left in them.
        Util.deleteAllCustomCategories(this);
        File f = new File(Util.getAppFolder ( this ), "/photos/");
        f.delete();
        f = new File(Util.getAppFolder ( this ), "/sounds/");
        f.delete();
        f = new File(Util.getAppFolder ( this ), "db2.csv");
        f.delete();
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
        try {
            ZipEntry ze;

            while ((ze = zis.getNextEntry()) != null) {
                File dir;
                File targetFile;
                String fileName = ze.getName();
                Log.d(TAG, "Retrieving file from archive: " + fileName);
                // Skip entries that would escape the app folder
                if(fileName.contains("..")) {
                    continue;
                }
                // Entries are sent by extension: .csv to the app folder root, .jpg to photos, .m4a
                // to sounds.
                if(fileName.endsWith(".csv")) {
                    dir = new File(Util.getAppFolder ( this ));
                    targetFile = new File(dir, fileName);
                    uzipFiles(targetFile, zis);
                }
                else if(fileName.endsWith(".jpg")) {
                    dir = new File(Util.getAppFolder ( this ));
                    targetFile = new File(dir, "/photos/" + ze.getName());
                    uzipFiles(targetFile, zis);
                }
                else if(fileName.endsWith(".m4a")) {
                    dir = new File(Util.getAppFolder ( this ));
                    targetFile = new File(dir, "/sounds/" + ze.getName());
                    uzipFiles(targetFile, zis);
                }
                else {
                    dir = new File(Util.getAppFolder ( this ));
                    targetFile = new File(dir, ze.getName());
                    uzipFiles(targetFile, zis);
                    // Splitting "Food\nTools\n" on "\n" gives ["Food","Tools"], because
                    // String.split drops trailing empty strings.
                    String[] categ = read(Util.getAppFolder ( this )+"/categories").split("\n");
                    for(String s: categ) {
                        if(!s.equals("")) {
                            Util.saveToCategoryTosharedPrefs (this, s);
                        }
                    }
                    targetFile.delete();
                }
            }
        } finally {
            zis.close();
        }
    }
    /**
     * Copies the current entry until read returns -1 at the entry's end, creating parent folders
     * and overwriting any existing file. zis stays open so the caller can move to the next entry.
     */
    private  void uzipFiles(File targetFile,ZipInputStream zis)throws IOException{
        targetFile.getParentFile().mkdirs();

        // Open an output stream and start reading bytes to the file.
        OutputStream os = new FileOutputStream(targetFile);
        try {
            byte[] buffer = new byte[1024];
            int count;
            while ((count = zis.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
        }
        finally {
            os.close();
        }
    }

    /**
     * The message string is the broadcast action, and only receivers registered with
     * LocalBroadcastManager in this process get it.
     */
    private void sendMessage(String message) {
        Intent intent = new Intent(message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Replaces the whole content of file with text. An IOException becomes a RuntimeException, so
     * callers get no checked exception.
     */
    public static void write(File file,String text) {
        try {
            if(!file.exists ()){
                file.createNewFile ();
            }

            PrintWriter out = new PrintWriter(file.getAbsoluteFile());
            try {
                out.print(text);
            }
            finally {
                out.close();
            }
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }



    }
    /**
     * readLine strips each line terminator and a "\n" is appended, so "a\r\nb" comes back as
     * "a\nb\n". An empty file gives "".
     */
    public static String read(String filename){
        String str = "";
        StringBuilder sb = new StringBuilder (  );
        File file = new File(filename);
        try {
            BufferedReader in = new BufferedReader(new FileReader(file.getAbsoluteFile()));
            try {
                while ((str = in.readLine()) != null) {
                    sb.append(str);
                    sb.append("\n");
                }
            }
            finally {
                in.close();
            }
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
}
