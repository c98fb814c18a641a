package com.zennedex.namingtherappy.screens.settings;

import android.content.Context;
import android.support.v7.preference.ListPreference;
import android.util.AttributeSet;

// Used to disable some features of the app in the lite version
public class LiteListPreference extends ListPreference {
    public LiteListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overriding onClick with an empty body keeps the list dialog from opening, so the value
     * cannot change here.
     */
    @Override
    protected void onClick() {
        // Do nothing, this ListPreference should do nothing in the lite version
    }
}
