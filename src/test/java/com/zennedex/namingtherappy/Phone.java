package com.zennedex.namingtherappy;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does for the app what the phone would: starts the screens the app asks for, idles the main
 * looper while background work finishes, and gives MediaPlayer media info.
 */
public final class Phone {
    private Phone() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets MediaPlayer prepare any file, as a phone's media framework would. */
    public static void giveMediaInfo() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(500, 0);
            }
        });
    }

    /** Starts the app from its launcher icon. */
    public static Activity launch() {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return start(intent);
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until the activity asks for another screen, and returns that intent. */
    public static Intent nextIntent(Activity from) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            pause();
        }
        throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
    }

    /** Starts the screen that the activity asked for. */
    public static Activity follow(Activity from) {
        Intent next = nextIntent(from);
        if (next.getComponent() == null) {
            throw new AssertionError("not a screen: " + next);
        }
        next.setComponent(new ComponentName(context(), next.getComponent().getClassName()));
        return start(next);
    }

    /** Runs the start: the splash and, on a first run, the media download; returns the screen reached. */
    public static Activity startApp() {
        Activity screen = follow(launch());
        if (!screen.getClass().getSimpleName().equals("Main")) {
            screen = follow(screen);
        }
        return screen;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives background work (the media download, the advert requests, the backup service) 10 ms
     * before the next look.
     */
    static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper for up to ten seconds until Home's Other apps shows its new-advert badge. */
    public static boolean advertBadgeShown(Activity home) {
        View badge = home.findViewById(R.id.otherAppsAlert);
        for (int i = 0; i < 1000 && badge.getVisibility() != View.VISIBLE; i++) {
            idle();
            pause();
        }
        return badge.getVisibility() == View.VISIBLE;
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> labels(View view) {
        List<String> labels = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return labels;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            labels.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                labels.addAll(labels(group.getChildAt(i)));
            }
        }
        return labels;
    }
}
