/*
 * Builds a list dialog of social and rating actions, with one row per ConnectSocialAdapter.Item,
 * each tagged with an ID constant. A tapped row position is turned into its Item, and
 * handleItemClick switches on the item's id to pick a handler. Each handler logs a Flurry event
 * and opens a native app, a browser page, the Pinterest pin flow or the app store. Only one store
 * row is added, chosen by whether the device is an Amazon device. The Pinterest row needs the
 * three pin arguments. Cancelling the dialog logs a close event, while choosing a row dismisses it
 * without that event.
 */
package com.zennedex.therappylib.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.pinterest.pinit.PinIt;
import com.zennedex.therappylib.R;
import com.zennedex.therappylib.ui.adapter.ConnectSocialAdapter;
import com.zennedex.therappylib.util.AppStoreUtil;
import com.zennedex.therappylib.util.AppUtil;
import com.zennedex.therappylib.util.Flurry;
import com.zennedex.therappylib.util.ManufacturerUtil;

/**
 * Dialog for allowing user to connect to facebook, twitter, pinterest and newsletter, or rate the app
 */
public class ConnectSocialDialog extends DialogFragment {

    /**
     * Pin argument keys, read only when the Pinterest row is tapped; a missing key passes null to
     * PinIt.
     */
    public static final String ARG_PIN_IMAGE_URL = "pin_image_url";
    public static final String ARG_PIN_URL = "pin_url";
    public static final String ARG_PIN_DESCRIPTION = "pin_description";

    /**
     * Row IDs carried by each adapter item. handleItemClick switches on them with no default case,
     * so a new row needs both a constant here and a case there, or a tap on it does nothing.
     */
    private static final int ID_FACEBOOK = 1;
    private static final int ID_TWITTER = 2;
    private static final int ID_PINTEREST = 3;
    private static final int ID_NEWS_LETTER = 4;
    private static final int ID_AMAZON = 5;
    private static final int ID_GOOGLE = 6;

    /**
     * Kept in a field so the click listener can turn a row position back into its Item.
     */
    private ConnectSocialAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This makes the back button cancel the dialog, which routes to onCancel and its close
        // event.
        setCancelable(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.tl_connect_social_title);

        // Build adapter
        mAdapter = createAdapter();
        builder.setAdapter(mAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the row position in createAdapter's order, for example 2 gives the
                // Pinterest item.
                handleItemClick(mAdapter.getItem(which));
                dialog.dismiss();
            }
        });

        Dialog dialog = builder.create();
        // A tap outside the dialog counts as a cancel and logs CONNECT CLOSE. A row click calls
        // dismiss() instead, so it does not reach onCancel.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        Flurry.logEvent("CONNECT CLOSE");
    }

    private ConnectSocialAdapter createAdapter() {
        ConnectSocialAdapter adapter = new ConnectSocialAdapter(getActivity());

        adapter.add(new ConnectSocialAdapter.Item(ID_FACEBOOK, R.drawable.ic_connect_facebook, R.string.tl_like_facebook));
        adapter.add(new ConnectSocialAdapter.Item(ID_TWITTER, R.drawable.ic_connect_twitter, R.string.tl_follow_twitter));
        adapter.add(new ConnectSocialAdapter.Item(ID_PINTEREST, R.drawable.ic_connect_pinterest, R.string.tl_follow_pinterest));
        adapter.add(new ConnectSocialAdapter.Item(ID_NEWS_LETTER, R.drawable.ic_connect_news_letter, R.string.tl_news_letter));

        // Build and add unique method for app store
        if (ManufacturerUtil.isAmazonDevice()) {
            adapter.add(new ConnectSocialAdapter.Item(ID_AMAZON, R.drawable.ic_connect_amazon_appstore, R.string.tl_rate_amazon));
        } else {
            adapter.add(new ConnectSocialAdapter.Item(ID_GOOGLE, R.drawable.ic_connect_google_play, R.string.tl_rate_google));
        }

        return adapter;
    }

    private void handleItemClick(ConnectSocialAdapter.Item item) {
        switch (item.id) {
            case ID_FACEBOOK:
                handleFacebookClick();
                break;
            case ID_TWITTER:
                handleTwitterClick();
                break;
            case ID_PINTEREST:
                handlePinterestClick();
                break;
            case ID_NEWS_LETTER:
                handleNewsLetterClick();
                break;
            case ID_AMAZON:
            case ID_GOOGLE:
                handleAppStoreClick();
                break;
        }
    }

    private void handleFacebookClick() {
        Flurry.logEvent("CONNECT FACEBOOK");
        // Opens the Facebook app when its package is installed; otherwise it falls back to the web
        // page.
        if (AppUtil.isAppInstalled("com.facebook.katana", getActivity())) {
            AppUtil.openFacebookApp(getActivity());
        } else {
            AppUtil.openBrowser("http://www.facebook.com/sampleapps", getActivity());
        }
    }

    private void handleTwitterClick() {
        Flurry.logEvent("CONNECT TWITTER");
        // The same installed-app check and browser fallback as the Facebook row, using the Twitter
        // package.
        if (AppUtil.isAppInstalled("com.twitter.android", getActivity())) {
            AppUtil.openTwitterApp(getActivity());
        } else {
            AppUtil.openBrowser("http://www.twitter.com/sampleapps", getActivity());
        }
    }

    private void handlePinterestClick() {
        Flurry.logEvent("CONNECT PINTEREST");
        Bundle arguments = getArguments();
        // The pin is built from the three ARG_PIN_* arguments. getArguments() must not be null
        // here.
        PinIt pinIt = new PinIt();
        pinIt.setImageUrl(arguments.getString(ARG_PIN_IMAGE_URL));
        pinIt.setUrl(arguments.getString(ARG_PIN_URL));
        pinIt.setDescription(arguments.getString(ARG_PIN_DESCRIPTION));
        pinIt.doPinIt(getActivity());
    }

    private void handleNewsLetterClick() {
        Flurry.logEvent("CONNECT NEWSLETTER");
        AppUtil.openBrowser("http://sampleapps.example/newsletter/", getActivity());
    }

    private void handleAppStoreClick() {
        Flurry.logEvent("CONNECT REVIEW");
        AppStoreUtil.openStore(getActivity());
    }

}
