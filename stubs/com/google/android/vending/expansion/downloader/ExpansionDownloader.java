/*
 * Stand-in for Google Play's APK expansion file downloader (a host service that can't be had
 * here). Instead of fetching the media zip from the store, it writes one in the same layout:
 * photos/ holds a plain one-colour placeholder for every image the app's word lists name, and
 * sounds/ a blank sound for every sound the app plays for those words (each cue and language),
 * the describe prompts and the feedback sounds; blank entries pad it to the expected file count.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ExpansionDownloader {
    private static final String WORD_LISTS = "database";
    private static final String[] CUE_SUFFIXES = {"", "_1", "_2", "_3"};
    private static final String[] SOUND_CUES = {"startsound", "endsound", "rhyme", "syllables"};

    private ExpansionDownloader() {
    }

    /**
     * Writes the expansion zip to the target file, padded with blank sounds to fileCount entries.
     */
    public static void download(Context context, File target, int fileCount) throws IOException {
        Set<String> photos = new TreeSet<>();
        Set<String> sounds = new TreeSet<>();
        sounds.add("nt_correct");
        sounds.add("nt_incorrect");
        for (String list : context.getAssets().list(WORD_LISTS)) {
            String lang = list.substring(list.indexOf('_') + 1, list.lastIndexOf('.'));
            String suffix = lang.contains("us") ? "" : "_" + lang;
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(WORD_LISTS + "/" + list), "UTF-8"));
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                String[] row = line.split(",");
                if (row.length < 6) {
                    continue;
                }
                photos.add(row[5]);
                for (String cue : CUE_SUFFIXES) {
                    sounds.add("nt_" + row[0] + cue + suffix);
                }
                for (int q = 13; q < row.length; q++) {
                    sounds.add("description" + row[q].toLowerCase(Locale.US) + suffix);
                }
                for (String cue : SOUND_CUES) {
                    sounds.add("description" + cue + suffix);
                }
            }
            reader.close();
        }

        target.getParentFile().mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target));
        for (String photo : photos) {
            zip.putNextEntry(new ZipEntry("photos/" + photo));
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF000000 | (photo.hashCode() & 0xFFFFFF));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, zip);
            zip.closeEntry();
        }
        for (String sound : sounds) {
            zip.putNextEntry(new ZipEntry("sounds/" + sound + ".m4a"));
            zip.closeEntry();
        }
        for (int i = photos.size() + sounds.size(); i < fileCount; i++) {
            zip.putNextEntry(new ZipEntry("sounds/blank_" + i + ".m4a"));
            zip.closeEntry();
        }
        zip.close();
    }
}
