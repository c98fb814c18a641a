package com.zennedex.therappylib.advert;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zennedex.therappylib.R;
import com.zennedex.therappylib.ui.dialog.AdvertDialog;
import com.zennedex.therappylib.util.Md5;

/**
 * Advert Manager is responsible for downloading advert image assets from our back-end server and displaying them in
 * a dialog with a clickable link.
 */
public class AdvertManager {
    private static final String TAG = "AdvertManager";

    private final Context mContext;
    private final RequestQueue mRequestQueue;
    private final OnAdvertListener mListener;
    private final AdvertStore mAdvertStore;

    private Bitmap mAdvertBitmap;
    private AdvertResponse mAdvertResponse;

    /**
     * Starts the server request right away. The listener is only called later, after both the text
     * and the image requests succeed.
     */
    public AdvertManager(Context context, final String url, OnAdvertListener listener) {
        mContext = context;
        mListener = listener;
        mRequestQueue = Volley.newRequestQueue(context);
        // Hash the URL so that we can store all the advertisements sent by the backend server into its own store.
        mAdvertStore = new AdvertStore(context, Md5.digestHex(url));

        checkAdvertFromServer(url);
    }

    /**
     * Cancel all network requests of this manager.
     */
    public void cancel() {
        // Both the advert request and the image request are tagged with TAG, so this cancels
        // whichever of them is still pending.
        mRequestQueue.cancelAll(TAG);
    }

    /**
     * Returns whether there is an advertisement available to be shown.
     *
     * @return true if there is advertisement image ready to show
     */
    public boolean isAdvertAvailable() {
        // The bitmap and response are assigned together, so a non-null bitmap means the response
        // is set as well.
        return mAdvertBitmap != null;
    }

    /**
     * Show the ready advertisement to the screen.
     *
     * @param activity a fragment activity that is needed to show the advertisement dialog fragment
     */
    public void showCurrentAdvert(FragmentActivity activity) {
        // Call this only when isAdvertAvailable() is true. Until an image has loaded,
        // mAdvertResponse is null.
        AdvertDialog dialog = new AdvertDialog();

        Bundle arguments = new Bundle();
        arguments.putParcelable("image", mAdvertBitmap);
        arguments.putString("ad_link", mAdvertResponse.link);

        dialog.setArguments(arguments);
        dialog.show(activity.getSupportFragmentManager(), null);

        // Marking the advert as seen here means later loads of the same id no longer notify the
        // listener. The advert can still be shown explicitly.
        mAdvertStore.setAdvertSeen(mAdvertResponse.id);
    }

    // Check the given URL for the new advertisement for this application.
    private void checkAdvertFromServer(String url) {
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseAdvertResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error response for getting advert " + error);
            }
        });
        request.setTag(TAG);
        mRequestQueue.add(request);
    }

    /**
     * An empty body is ignored without logging. A body that does not have exactly four fields is
     * logged and dropped.
     */
    private void parseAdvertResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            Log.d(TAG, "Advert response: " + response);

            try {
                AdvertResponse advertResponse = new AdvertResponse(response);
                onAdvertResponse(advertResponse);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Unable to parse advert response", e);
            }
        }
    }

    // Advertisement response previously given by the server.
    private void onAdvertResponse(final AdvertResponse advertResponse) {
        // Based on the screen set, we need to choose the correct asset before we download the image.
        String imageURL;
        // The tablet_screen resource selects the asset that matches the current screen
        // configuration.
        if(mContext.getResources().getBoolean(R.bool.tablet_screen)) {
            imageURL = advertResponse.imageTablet;
        } else {
            imageURL = advertResponse.image;
        }

        Log.d(TAG, "Request advert image: " + imageURL);

        // Max width and height of 0 tell Volley to decode the bitmap at its full size.
        ImageRequest request = new ImageRequest(imageURL, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                onHandleAdvertBitmap(advertResponse, bitmap);
            }
        }, 0, 0, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Unable to lad advert image: " + error);
                    }
                });
        request.setTag(TAG);
        mRequestQueue.add(request);
    }

    private void onHandleAdvertBitmap(AdvertResponse advertResponse, Bitmap bitmap) {
        // The response and bitmap are stored first, for seen ids too, so the advert is available
        // on demand and when the listener checks. Only unseen ids notify the listener.
        mAdvertResponse = advertResponse;
        mAdvertBitmap = bitmap;

        if(!mAdvertStore.isAdvertSeen(advertResponse.id)) {
            mListener.onNewAdvertReady();
        }
    }

    public interface OnAdvertListener {
        /**
         * Called when a new advert is ready and hasn't been marked as seen by the user. You should
         * call {@link AdvertManager#isAdvertAvailable()} to verify whether an advertisement is available
         * before showing the dialog.
         */
        void onNewAdvertReady();
    }
}
