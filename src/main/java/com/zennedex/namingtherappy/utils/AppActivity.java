package com.zennedex.namingtherappy.utils;

import com.zennedex.therappylib.ui.activity.BaseTherapyActivity;

/**
 * The app's base screen.
 */
public class AppActivity extends BaseTherapyActivity {

    /**
     * Logs the event only while the user allows data collection.
     */
    protected void logFlurryCustomEvent(String event) {
        Collector.collectData(event, this);
    }
}
