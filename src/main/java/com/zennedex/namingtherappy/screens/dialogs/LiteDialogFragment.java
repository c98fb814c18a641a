package com.zennedex.namingtherappy.screens.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.utils.AppStoreUtil;

/**
 *
 * A DialogFragment who expects a message arg. If the user does not have the Child Friendly mode set,
 * it will show also the buy button
 *
 */
public class LiteDialogFragment extends DialogFragment {

    private static final String MESSAGE_ARG = "message";
    /**
     * The Buy button listener.
     * It may be null, in case there is no Buy button displayed
     */
    private DialogInterface.OnClickListener mBuyClickListener = null;

    /**
     * The message is a string resource id. It is kept in the fragment arguments so onCreateDialog
     * can still read it after the fragment is recreated.
     */
    public static LiteDialogFragment newInstance(int message) {

        LiteDialogFragment f = new LiteDialogFragment();
        Bundle args = new Bundle();
        args.putInt(MESSAGE_ARG, message);
        f.setArguments(args);

        return f;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The preference defaults to false, so the Buy button is shown unless Child Friendly mode
        // has been turned on explicitly.
        boolean isChildFriendly = settings.getBoolean("nt_child_friendly_mode", false);

        // if the user does not have a Child Friendly mode set, display also the Buy button
        if (!isChildFriendly) {
            mBuyClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // getActivity() is read when the button is clicked, not when the dialog is
                    // built.
                    AppStoreUtil.openStoreForFull(getActivity());
                }
            };

            builder.setPositiveButton(R.string.buy, mBuyClickListener);
        }

        builder.setTitle(R.string.disabled_title);
        // getArguments() is null unless the fragment was made through newInstance, and this line
        // then throws.
        builder.setMessage(getArguments().getInt(MESSAGE_ARG));
        // A null listener means OK only dismisses the dialog.
        builder.setNegativeButton(R.string.button_ok, null);

        return builder.create();
    }

}
