/*
 * Builds a platform AlertDialog from arguments that the two factory methods store, so the title,
 * message and confirm flag come back when the framework recreates the fragment. Pressing OK and
 * cancelling the dialog are each reported to the host activity, but only when it implements
 * AlertDialogListener. The Cancel button of a confirm dialog has no listener of its own: it
 * dismisses the dialog and reports nothing.
 */
package com.zennedex.therappylib.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zennedex.therappylib.R;

/**
 * Simple alert with an optional title and message. A confirm alert also has a cancel button. The
 * answer goes to the host activity when it implements {@link AlertDialogListener}.
 */
public class AlertDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_CONFIRM = "confirm";

    /**
     * Told about the button the user pressed, with the dialog so its tag and arguments can be read.
     */
    public interface AlertDialogListener {
        /**
         * Called for the OK button only. The dialog is passed so one listener can tell several
         * dialogs apart by their tag or arguments.
         */
        void onDialogButtonClick(AlertDialogFragment dialog);

        void onDialogCancel(AlertDialogFragment dialog);
    }

    public static AlertDialogFragment newInstance(String title, String message) {
        return create(title, message, false);
    }

    public static AlertDialogFragment newConfirmInstance(String title, String message) {
        return create(title, message, true);
    }

    /**
     * Both factories come through here. The values go into the argument bundle rather than fields
     * because only the arguments are restored after the fragment is recreated.
     */
    private static AlertDialogFragment create(String title, String message, boolean confirm) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_CONFIRM, confirm);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getArguments().getString(ARG_TITLE));
        builder.setMessage(getArguments().getString(ARG_MESSAGE));
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The host is checked when the click happens; an activity that does not implement
                // the listener gets no callback.
                if (getActivity() instanceof AlertDialogListener) {
                    ((AlertDialogListener) getActivity()).onDialogButtonClick(AlertDialogFragment.this);
                }
            }
        });
        if (getArguments().getBoolean(ARG_CONFIRM)) {
            // With a null listener this button only dismisses the dialog, and dismissing does not
            // lead to onCancel.
            builder.setNegativeButton(R.string.button_cancel, null);
        }
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() instanceof AlertDialogListener) {
            ((AlertDialogListener) getActivity()).onDialogCancel(this);
        }
    }
}
