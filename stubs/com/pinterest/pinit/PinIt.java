/*
 * Stand-in for the Pinterest PinIt SDK (not served by any registry): doPinIt opens Pinterest's
 * pin-create page for the image, url and description in the browser.
 */
package com.pinterest.pinit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PinIt {
    private static String sPartnerId;

    private String mImageUrl;
    private String mUrl;
    private String mDescription;

    public static void setPartnerId(String partnerId) {
        sPartnerId = partnerId;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void doPinIt(Context context) {
        Uri.Builder uri = Uri.parse("https://www.pinterest.com/pin/create/button/").buildUpon();
        appendIfSet(uri, "url", mUrl);
        appendIfSet(uri, "media", mImageUrl);
        appendIfSet(uri, "description", mDescription);
        appendIfSet(uri, "partner", sPartnerId);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void appendIfSet(Uri.Builder uri, String name, String value) {
        if (value != null) {
            uri.appendQueryParameter(name, value);
        }
    }
}
