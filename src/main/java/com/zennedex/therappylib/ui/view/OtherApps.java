/*
 * A home-screen button view that either opens the developer's store listing or shows an advert,
 * depending on whether its AdvertManager has one ready. The advert URL comes from the advertUrl
 * styleable attribute and is handed to a new AdvertManager, which calls back onNewAdvertReady.
 * That callback reveals an alert icon and starts mWiggleTask, a Handler loop that replays a wiggle
 * animation every WIGGLE_DELAY milliseconds. A click, a detach from the window, or disabling
 * removes the pending wiggle callback. Disabling also cancels and drops the manager, and
 * re-enabling builds a new one from the stored URL.
 */
package com.zennedex.therappylib.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zennedex.therappylib.R;
import com.zennedex.therappylib.advert.AdvertManager;
import com.zennedex.therappylib.util.AppStoreUtil;
import com.zennedex.therappylib.util.Flurry;

public class OtherApps extends RelativeLayout implements
        View.OnClickListener, AdvertManager.OnAdvertListener {
    /**
     * Gap in milliseconds between wiggle starts, as postDelayed takes milliseconds.
     */
    private static final long WIGGLE_DELAY = 3000;

    private View mTextView;
    private ImageView mAlert;
    /**
     * Created without a Looper argument, so it posts to the thread that built the view, and the
     * wiggle runs there.
     */
    private Handler mHandler = new Handler();
    /**
     * Null while the view is disabled; setEnabled(true) recreates it from mAdvertUrl.
     */
    private AdvertManager mAdvertManager;
    /**
     * Kept after init so a later setEnabled(true) can rebuild the manager after a disable has
     * cancelled it.
     */
    private String mAdvertUrl;

    public OtherApps(Context context) {
        super(context);
    }

    public OtherApps(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public OtherApps(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Inflates the layout into this view, then binds the children, reads advertUrl and creates the
     * advert manager. In the layout editor it returns right after inflating, so the preview never
     * creates a manager.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.view_other_apps, this);
        if (isInEditMode()) return;

        mTextView = findViewById(R.id.otherAppsText);
        mAlert = (ImageView)findViewById(R.id.otherAppsAlert);
        setOnClickListener(this);

        // Values resolve from the XML attributes first, then from defStyle; the TypedArray is
        // recycled as soon as the URL has been read.
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.OtherApps, defStyle, 0);
        mAdvertUrl = a.getString(R.styleable.OtherApps_advertUrl);
        a.recycle();
        mAdvertManager = new AdvertManager(getContext(), mAdvertUrl, this);
    }

    @Override
    public void onClick(View v) {
        Flurry.logEvent("HOME OTHER APPS");
        mAlert.setVisibility(View.INVISIBLE);
        mHandler.removeCallbacks(mWiggleTask);

        if (!mAdvertManager.isAdvertAvailable()) {
            AppStoreUtil.openStoreAllApps(getContext());
        } else {
            // The cast requires the view to be hosted by a FragmentActivity, because
            // showCurrentAdvert takes one.
            FragmentActivity activity = (FragmentActivity)getContext();
            mAdvertManager.showCurrentAdvert(activity);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The manager is null after setEnabled(false), hence the check.
        if (mAdvertManager != null) mAdvertManager.cancel();
        // Without this, the self-posting wiggle task would keep running after the view has left
        // the window.
        mHandler.removeCallbacks(mWiggleTask);
    }

    @Override
    public void onNewAdvertReady() {
        mAlert.setVisibility(View.VISIBLE);
        // post runs the first wiggle at once; the task then re-posts itself.
        mHandler.post(mWiggleTask);
    }


    @Override
    public void setEnabled(boolean enabled) {
        // Acts only on a real change, so repeated calls neither recreate nor cancel the manager a
        // second time.
        if (isEnabled() != enabled) {
            super.setEnabled(enabled);
            mTextView.setEnabled(enabled);
            if (enabled) {
                // Reuses an existing manager; a new one is created only if a previous disable
                // cleared it.
                if (mAdvertManager == null) {
                    mAdvertManager = new AdvertManager(getContext(), mAdvertUrl, this);
                }
            } else {
                mAdvertManager.cancel();
                mAdvertManager = null;
                mHandler.removeCallbacks(mWiggleTask);
                mAlert.setVisibility(View.INVISIBLE);
            }
        }
    }

    // Repeats the wiggle animation until the callbacks are removed
    private Runnable mWiggleTask = new Runnable() {
        @Override
        public void run() {
            // The animation is loaded fresh on each run and applied to this whole view, not just
            // the alert icon.
            Animation wiggle = AnimationUtils.loadAnimation(getContext(), R.anim.wiggle);
            startAnimation(wiggle);
            mHandler.postDelayed(mWiggleTask, WIGGLE_DELAY);
        }
    };
}
