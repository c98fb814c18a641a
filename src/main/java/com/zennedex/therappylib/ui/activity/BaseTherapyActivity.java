package com.zennedex.therappylib.ui.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import com.zennedex.therappylib.util.Flurry;

/**
 * Base therapy activity is the base activity that is shared by all therapy applications.
 */
public class BaseTherapyActivity extends AppCompatActivity {

    /**
     * Id of the only pointer allowed through to the views. INVALID_POINTER_ID means no gesture is
     * in progress.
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
     * Allows only one finger to interact at a time. A gesture is tracked only when it begins with
     * a single pointer down. Every event from another pointer returns true without being
     * dispatched.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN && ev.getPointerCount() == 1) {
            mCurrentPointerId = ev.getPointerId(0);
        }

        if(mCurrentPointerId != MotionEvent.INVALID_POINTER_ID) {
            // The result is -1 when the tracked pointer is not part of this event. It then never
            // matches the action index, so the event is swallowed.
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
