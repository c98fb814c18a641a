package com.zennedex.namingtherappy;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): launches the app from its launcher icon under Robolectric, lets the
 * splash and the first-run media unpacking finish, and prints the screen reached and its buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Activity screen = Phone.startApp();
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("Buttons: " + Phone.labels(screen.getWindow().getDecorView()));
    }
}
