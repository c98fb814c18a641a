package com.zennedex.therappylib.advert;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Advert store is simple key and value store that is backed by {@code SharedPreferences} to indicate and store
 * which advertisements from the therapy application has been shown before to the user.
 */
public class AdvertStore {
    private static final String TAG = "AdvertStore";

    private final Context mContext;
    private final SharedPreferences mPreferences;

    /**
     * Each storeId gets its own preferences file, so adverts from different URLs keep separate
     * seen state.
     */
    public AdvertStore(Context context, String storeId) {
        mContext = context;
        mPreferences = mContext.getSharedPreferences(storeId, Context.MODE_PRIVATE);
    }

    /**
     * Check whether the advertisement with the given id has been shown to the user or not.
     *
     * @param id the id to check
     * @return true if the advertisement has been shown to the user before
     */
    public boolean isAdvertSeen(String id) {
        // Only the presence of the key matters; the stored value is never read.
        return mPreferences.contains(id);
    }

    /**
     * Call to indicate that the advertisement with the given id has been shown to the user.
     *
     * @param id the id to indicate
     */
    public void setAdvertSeen(String id) {
        // commit() writes synchronously before returning, so the seen state is on disk once this
        // call completes.
        mPreferences.edit().putBoolean(id, true).commit();
    }
}
