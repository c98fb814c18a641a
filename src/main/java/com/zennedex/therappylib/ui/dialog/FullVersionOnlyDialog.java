/*
 * Tells the user a feature needs the full version, with an OK button and, when requested, a buy
 * button that opens the store page for the full version. newInstance packs the message and flag
 * into arguments, onCreate unpacks them into fields, and onCreateDialog passes them to the static
 * createDialog. createDialog can also be called directly with any Context, without using the
 * fragment.
 */
package com.zennedex.therappylib.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zennedex.therappylib.R;
import com.zennedex.therappylib.util.AppStoreUtil;

public class FullVersionOnlyDialog extends DialogFragment {

    private static final String ARG_MESSAGE = "message";
    private static final String ARG_BUY_LINK = "buy_link";

    private String mMessage;
    /**
     * Whether createDialog adds the buy button.
     */
    private boolean mBuyLink;

    public static FullVersionOnlyDialog newInstance(String message, boolean buyLink) {
        FullVersionOnlyDialog fragment = new FullVersionOnlyDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_BUY_LINK, buyLink);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An empty public constructor lets the framework recreate the fragment; its state travels in
     * the arguments instead.
     */
    public FullVersionOnlyDialog() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults, null and false, so the dialog has no
        // message and no buy button.
        if (getArguments() != null) {
            mMessage = getArguments().getString(ARG_MESSAGE);
            mBuyLink = getArguments().getBoolean(ARG_BUY_LINK);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(getActivity(), mMessage, mBuyLink);
    }

    public static Dialog createDialog(final Context context,
                                          String message, boolean buyLink) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.full_version_dialog_title);
        builder.setMessage(message);
        // A null listener means OK only closes the dialog.
        builder.setPositiveButton(R.string.ok, null);
        if (buyLink) {
            // The buy action sits in the negative slot, apart from OK; context is final so the
            // listener can capture it.
            builder.setNegativeButton(R.string.full_version_dialog_buy,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppStoreUtil.openStoreForFull(context);
                        }
                    });
        }
        return builder.create();
    }

}
