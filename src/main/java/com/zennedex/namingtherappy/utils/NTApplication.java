/*
 * Application subclass that, after TherapyApplication's setup, initialises the Flurry wrapper with
 * the key from string resources.
 */
package com.zennedex.namingtherappy.utils;

import com.zennedex.namingtherappy.R;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.util.Flurry;

public class NTApplication extends TherapyApplication
{

    @Override
    public void onCreate()
    {
        super.onCreate();
        Flurry.init(this, this.getString(R.string.flurry_key));
    }

}
