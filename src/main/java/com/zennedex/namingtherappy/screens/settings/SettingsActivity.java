package com.zennedex.namingtherappy.screens.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.utils.AppActivity;
import com.zennedex.namingtherappy.utils.Util;

public class SettingsActivity extends AppActivity {
    private ImageView mHomeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nt_activity_settings);
        initToolbar();
        // The settings screen lives in a fragment placed in nt_container under the tag
        // "nt_settings". On a recreation the fragment manager has already restored it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.nt_container, new SettingsFragment(), "nt_settings")
                    .commit();
        }
    }

    /**
     * The toolbar home button closes settings and logs the event only when data collection is
     * allowed.
     */
    private void initToolbar() {
        // Add functionality to home button
        mHomeBtn = (ImageView) findViewById(R.id.action_home);
        mHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.shouldCollectData(getApplicationContext())) {
                    FlurryAgent.logEvent("Settings Done");
                }
                finish();
            }
        });
    }
}
