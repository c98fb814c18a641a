/*
 * Shows the info page from a string resource in a WebView and routes each link tapped in it to a
 * native action: the Facebook or Twitter app or the browser, a Pinterest pin, an email chooser,
 * the store's app list, or the browser. Most of these routes, and the link text under the page, do
 * nothing while the child-friendly mode preference is on, and Flurry events record which links
 * were used. A switch, filled from the stored data-collection setting before its listener is
 * attached, turns analytics on or off. The toolbar home button and the options-menu home item both
 * leave the screen.
 */
package com.zennedex.namingtherappy.screens.infoscreen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.pinterest.pinit.PinIt;
import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.screens.Main;
import com.zennedex.namingtherappy.utils.AppActivity;
import com.zennedex.namingtherappy.utils.AppStoreUtil;
import com.zennedex.namingtherappy.utils.Util;
import com.zennedex.therappylib.util.AppUtil;
import com.zennedex.therappylib.util.Flurry;

/**
 * This activity displays the info page in a web view.
 * The email, twitter, facebook, pinterest and other links in the presented html
 * are handled here; a switch toggles data collection.
 *
 */

public class InfoScreenActivity extends AppActivity
{
  /**
   * Same object as this activity, kept so the anonymous WebViewClient can pass the activity where
   * a Context is needed.
   */
  private Context mContext;
  /**
   * Stored data-collection setting, read once in onCreate; it only sets the switch's first state
   * and is not updated when the switch changes.
   */
  private Boolean valueDataCollect;
  private ImageView mHomeBtn;

  @Override
  protected void onCreate (final Bundle savedInstanceState)
  {
    super.onCreate (savedInstanceState);

    mContext = this;

    logFlurryCustomEvent("Info Screen");

    setContentView (R.layout.activity_info_screen);

    initToolbar ();
    loadContent();
    
    // Must be read before initSwitch runs, because that method unboxes this value into setChecked.
    valueDataCollect = Util.shouldCollectData(getApplicationContext());

    final TextView textUrl = (TextView) findViewById(R.id.text_url);
    textUrl.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        SharedPreferences prefs;

        prefs = PreferenceManager.getDefaultSharedPreferences(InfoScreenActivity.this);
        // The key defaults to false, so a missing preference lets the tap open the browser; with
        // child-friendly mode on the tap does nothing.
        boolean isChildFriendly = prefs.getBoolean("nt_child_friendly_mode", false);

        if(!isChildFriendly) {
          final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://appmaker.example/"));
          startActivity(browserIntent);
        }
      }
    });

    initSwitch ();
  }

  private void initToolbar ()
  {
    mHomeBtn = (ImageView) findViewById (R.id.action_home);
    mHomeBtn.setOnClickListener (new View.OnClickListener ()
    {
      @Override
      public void onClick (final View v)
      {
        // The event is logged only when data collection is allowed; leaving the screen happens
        // either way.
        if (Util.shouldCollectData (getApplicationContext ()))
        {
          FlurryAgent.logEvent ("InfoScreen done");
        }
        onBackPressed ();
      }
    });
  }

  private void initSwitch ()
  {
    final SwitchCompat dataCollectSwitch = (SwitchCompat) findViewById (R.id.data_collection);

    // Set before the listener is attached, so restoring the stored state does not fire
    // onCheckedChanged and log a toggle event.
    dataCollectSwitch.setChecked (valueDataCollect);
    dataCollectSwitch.setOnCheckedChangeListener (dataCollectListener);
  }

  CompoundButton.OnCheckedChangeListener dataCollectListener = new CompoundButton.OnCheckedChangeListener ()
  {
    @Override
    public void onCheckedChanged (final CompoundButton buttonView, final boolean isChecked)
    {
      // The toggle event is logged before Flurry.setCollectData applies the new value.
      if (isChecked)
        logFlurryCustomEvent("Info Analytics On");
      else
        logFlurryCustomEvent("Info Analytics Off");

      // Writes the preference and the Flurry wrapper's cached state, so its events stop too.
      Flurry.setCollectData (getApplicationContext (), isChecked);
    }
  };

  private void loadContent() {
    final WebView wv = (WebView) findViewById(R.id.content_webview);
    wv.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // Any non-null URL returns true, so the WebView never navigates away from the info page
        // itself; each link is handled below or, when its branch is gated off, dropped. Only a
        // null URL returns false and leaves loading to the WebView.
        boolean result = false;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(InfoScreenActivity.this);
        if (url != null) {
          result = true;
          // Branches match by substring (mailto by prefix) and the first match wins; a URL
          // matching none falls to the last branch and is passed to Util.openBrowser.
          if (url.contains("http://www.facebook.com/appmaker")) {
            logFlurryCustomEvent("Info Facebook");
            
            if(!prefs.getBoolean("nt_child_friendly_mode", false)) {
              // Prefers the installed Facebook app by package name, otherwise hands the tapped URL
              // to Util.openBrowser.
              if (Util.isAppInstalled(mContext, "com.facebook.katana")) {
                AppUtil.openFacebookApp(mContext);
              } else {
                Util.openBrowser(url, view);
              }
            }
            
          } else if (url.contains("http://www.twitter.com/appmaker")) {
            
            if(!prefs.getBoolean("nt_child_friendly_mode", false)) {
              logFlurryCustomEvent("Info Twitter");
  
              if (Util.isAppInstalled(mContext, "com.twitter.android")) {
                Util.openTwitterApp(mContext);
              } else {
                Util.openBrowser(url, view);
              }
            }
            
          } else if (url.contains("https://www.pinterest.com/appmaker")) {
            // This branch has no child-friendly check, and the pin is built from string resources
            // rather than from the tapped URL.
            handlePinterestUrl(url);
            
          } else if (url.startsWith("mailto:")) {
            
            if(!prefs.getBoolean("nt_child_friendly_mode", false)) {
              openEmailIntent();
            }
            
          } else if (url.contains("http://appmaker.example/newsletter/")) {
            logFlurryCustomEvent("Info Newsletter");
            
            if(!prefs.getBoolean("nt_child_friendly_mode", false)) {
              Util.openBrowser(url, view);
            }
            
          } else if (url.contains("http://appmaker.example/apps")) {
            
            if(!prefs.getBoolean("nt_child_friendly_mode", false)) {
              logFlurryCustomEvent("Info Other Apps");
              AppStoreUtil.openStoreAllApps(mContext);
            }
            
          } else {
            if(!prefs.getBoolean("nt_child_friendly_mode", false)) {
              logFlurryCustomEvent("Info Website");
              Util.openBrowser(url, view);
            }
          }
        }
        return result;
      }
    });
    // The client is set before loadUrl, so links on the first loaded page already go through it.
    wv.loadUrl(getString(R.string.nt_info_web_path));
    // A fully transparent background, so the layout behind the page shows through.
    wv.setBackgroundColor(Color.TRANSPARENT);
    wv.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(final View v, final MotionEvent event) {
        // Consuming each move event stops drag scrolling of the page, while down and up events
        // still reach the WebView so links can be tapped.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
          return true;
        }
        return false;
      }
    });
    wv.setHorizontalScrollBarEnabled(false);
    // One-column layout fits the content to the view width, matching the hidden horizontal scroll
    // bar.
    wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
  }
  
  private void handlePinterestUrl(final String url) {
    Flurry.logEvent("Info Pinterest");

    final PinIt pinIt = new PinIt();
    pinIt.setImageUrl(getString(R.string.pin_image_url));
    pinIt.setUrl(getString(R.string.pin_url));
    pinIt.setDescription(getString(R.string.pin_description));
    pinIt.doPinIt(this);
  }
  
  
  /**
   * Opens a chooser with an empty title for a send intent carrying the info address, a subject
   * from resources and an empty body.
   */
  protected void openEmailIntent() {
    final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
    intent.setType("plain/text");
    intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "info@appmaker.example" });
    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.info_feedback_subject));
    intent.putExtra(android.content.Intent.EXTRA_TEXT, "");

    startActivity(Intent.createChooser(intent, ""));
  }
  
  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        logFlurryCustomEvent("Info Done");
        
        final Intent homeIntent = new Intent(this, Main.class);
        // With CLEAR_TOP, if Main is already in the task the activities above it, this one
        // included, are removed instead of a second Main being stacked.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
      // The home case has no break and runs into default, which only breaks; both end in the super
      // call.
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }
}
