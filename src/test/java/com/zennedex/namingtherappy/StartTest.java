/*
 * Robolectric tests of app start and media unpacking. A first launch must go Splash, then
 * Downloader, then Main, leaving photos and sounds under the app folder, and a later launch goes
 * straight to Main. A folder holding only photos, left by a stopped unpack, must still send the
 * app through the downloader.
 */
package com.zennedex.namingtherappy;

import android.app.Activity;

import com.zennedex.namingtherappy.obbdownloader.DownloaderActivity;
import com.zennedex.namingtherappy.screens.Main;
import com.zennedex.namingtherappy.screens.SplashActivity;
import com.zennedex.namingtherappy.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunUnpacksTheMediaAndLaterRunsGoStraightHome() {
        Activity splash = Phone.launch();
        assertTrue(splash instanceof SplashActivity);
        Activity downloader = Phone.follow(splash);
        assertTrue(downloader instanceof DownloaderActivity);
        assertTrue(Phone.follow(downloader) instanceof Main);

        String folder = Util.getAppFolder(splash);
        // The photo must have bytes; the sounds are only checked to exist.
        assertTrue(new File(folder, "photos/nt_cat.jpg").length() > 0);
        assertTrue(new File(folder, "sounds/nt_cat_2.m4a").exists());
        assertTrue(new File(folder, "sounds/descriptionsize_uk.m4a").exists());
        assertTrue(Util.expansionIsDownloadedAndUnzipped(splash));

        Activity again = Phone.launch();
        // This time follow skips the downloader.
        assertEquals(Main.class, Phone.follow(again).getClass());
    }

    @Test
    public void anUnpackStoppedBeforeTheSoundsIsUnpackedAgain() throws Exception {
        // What an earlier first run leaves when it is stopped after the photos.
        File photos = new File(Util.getAppFolder(RuntimeEnvironment.getApplication()), "photos");
        // Both calls must return true, so the folder starts with nothing but the one photo.
        assertTrue(photos.mkdirs() && new File(photos, "nt_cat.jpg").createNewFile());

        // A photos folder alone does not count as unpacked.
        Activity downloader = Phone.follow(Phone.launch());
        assertTrue(downloader instanceof DownloaderActivity);
        assertTrue(Phone.follow(downloader) instanceof Main);
        assertTrue(Util.expansionIsDownloadedAndUnzipped(downloader));
    }
}
