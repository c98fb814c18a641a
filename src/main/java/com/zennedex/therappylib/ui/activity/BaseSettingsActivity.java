package com.zennedex.therappylib.ui.activity;

import android.preference.PreferenceActivity;
import android.view.MotionEvent;

import com.zennedex.therappylib.util.Flurry;

/**
 * Base settings activity that is used as the default settings activity.
 */
public class BaseSettingsActivity extends PreferenceActivity {
    /**
     * Id of the single pointer whose events are passed on. INVALID_POINTER_ID means no gesture is
     * being tracked.
     */
    private int mCurrentPointerId = MotionEvent.INVALID_POINTER_ID;

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stopSession in onStop.
        Flurry.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Flurry.stopSession(this);
    }

    /**
     * Limits touch input to one finger at a time. Tracking starts only on a down event with a
     * single pointer. Events for any other pointer are consumed and never reach the views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN && ev.getPointerCount() == 1) {
            mCurrentPointerId = ev.getPointerId(0);
        }

        if(mCurrentPointerId != MotionEvent.INVALID_POINTER_ID) {
            // findPointerIndex returns -1 if the tracked pointer is absent from this event.
            // getActionIndex is never negative, so such events are consumed.
            int pointerIndex = ev.findPointerIndex(mCurrentPointerId);

            // Only do something when the event comes from the current pointer.
            if(ev.getActionIndex() == pointerIndex) {

                switch (ev.getAction()) {
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Reset the current pointer when the event is either cancelled, up or one of the pointer ups.
                        mCurrentPointerId = MotionEvent.INVALID_POINTER_ID;
                        break;
                }

                return super.dispatchTouchEvent(ev);
            }

            return true;
        }

        // Events without a tracked pointer are consumed.
        return true;
    }
}
