package com.zennedex.therappylib;

import android.app.Application;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pinterest.pinit.PinIt;

/**
 * Therapy application class that initializes essential components across different
 * therapy applications.
 */
public class TherapyApplication extends Application {
    /**
     * Assigned only at the end of onCreate.
     */
    private static TherapyApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();

        // Get the display size for configuring the image loader.
        DisplayMetrics display = getResources().getDisplayMetrics();
        // Limit the cached image width to a third of the screen width.
        int width = display.widthPixels / 3;
        // Limit the cached image height to half of the screen height.
        int height = display.heightPixels / 2;

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .build();

        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .memoryCacheExtraOptions(width, height)
                .build();

        // The image loader must be initialised before any image is displayed. Application.onCreate
        // runs before any activity, so the loader is ready in time.
        ImageLoader.getInstance().init(imageLoaderConfiguration);

        // Setup the Pinterest client id before using it.
        PinIt.setPartnerId(GlobalConfig.PINTEREST_CLIENT_ID);

        sInstance = this;

    }

    /**
     * Returns the singleton instance of the current therapy application.
     *
     * @return the current therapy application instance
     */
    public static TherapyApplication getInstance() {
        // Returns null if called before onCreate has run.
        return sInstance;
    }
}
