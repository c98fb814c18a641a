/*
 * Shows an advert dialog whose image, a Bitmap, and link URL come from the fragment's arguments
 * bundle, so the caller must set both before showing it. Tapping the image opens the link in a
 * browser. The other-apps button opens the store listing of all apps. The done button just closes
 * the dialog. Each of the three actions logs its own Flurry event and then dismisses the dialog.
 */
package com.zennedex.therappylib.ui.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.zennedex.therappylib.R;
import com.zennedex.therappylib.util.AppStoreUtil;
import com.zennedex.therappylib.util.AppUtil;
import com.zennedex.therappylib.util.Flurry;

public class AdvertDialog extends DialogFragment {

    /**
     * Key for the string URL; it is read only when the image is tapped, not while the dialog is
     * built.
     */
    public static final String ARG_ADVERT_LINK = "ad_link";
    /**
     * Key for the Bitmap parcelable shown as the advert; getArguments() is used directly, so an
     * arguments bundle must be set before the dialog is created.
     */
    public static final String ARG_IMAGE = "image";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Log only on first creation, not when recreated after rotation
        if (savedInstanceState == null) {
            Flurry.logEvent("ADVERT OPENED");
        }

        // Build dialog based on style of AppCompat Light, allowing us to apply styles
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_AppCompat_Light_Dialog);
        // Window features must be requested before setContentView below, or Android throws when
        // content has already been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own drawing visible, without
        // the theme's dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Set layout
        dialog.setContentView(R.layout.dialog_advert);

        // Bind image view and added listener to images
        ImageView adImage = (ImageView) dialog.findViewById(R.id.image);
        // If ARG_IMAGE is absent, the bitmap is null and the image view shows nothing.
        Bitmap bitmap = getArguments().getParcelable(ARG_IMAGE);
        adImage.setImageBitmap(bitmap);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Flurry.logEvent("ADVERT IMAGE SELECTED");
                // Arguments are kept across recreation, so the link is still available after a
                // rotation.
                String link = getArguments().getString(ARG_ADVERT_LINK);
                AppUtil.openBrowser(link, getActivity());
                AdvertDialog.this.dismiss();
            }
        });

        // Bind the other apps button
        View otherAppsButton = dialog.findViewById(R.id.otherAppsButton);
        otherAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Flurry.logEvent("ADVERT OTHER APPS");
                AppStoreUtil.openStoreAllApps(getActivity());
                AdvertDialog.this.dismiss();
            }
        });

        // Bind the done button
        View doneButton = dialog.findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Flurry.logEvent("ADVERT CLOSED");
                AdvertDialog.this.dismiss();
            }
        });

        // Return dialog
        return dialog;
    }
}
