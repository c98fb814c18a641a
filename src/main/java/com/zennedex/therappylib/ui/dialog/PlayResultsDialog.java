/*
 * Shows the results menu for a play session, with a custom title view holding the title and the
 * message. Below it is a list of Continue (only when allowed), Email results, Try again and Done.
 * The host activity must implement PlayResultsDialogListener, which onAttach checks. A tapped list
 * position is turned into an item constant through mItemIdArray, and the matching listener method
 * is called.
 */
package com.zennedex.therappylib.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zennedex.therappylib.R;

import java.util.ArrayList;
import java.util.List;

public class PlayResultsDialog extends DialogFragment implements DialogInterface.OnClickListener  {

    /**
     * Callbacks the hosting activity implements; each tap on a row calls exactly one of them.
     */
    public interface PlayResultsDialogListener {
        public void onPlayResultsContinue();
        public void onPlayResultsSendEmail();
        public void onPlayResultsTryAgain();
        public void onPlayResultsDone();
    }

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_ALLOW_CONTINUE = "allow_continue";

    /**
     * These IDs are not list positions, because the optional Continue row shifts every position
     * after it.
     */
    private static final int ITEM_CONTINUE = 0;
    private static final int ITEM_EMAIL = 1;
    private static final int ITEM_TRY_AGAIN = 2;
    private static final int ITEM_DONE = 3;

    private PlayResultsDialogListener mListener;
    /**
     * Runs parallel to the label list built in onCreateDialog. With allowContinue false it holds
     * [1, 2, 3], so position 0 maps to ITEM_EMAIL.
     */
    private List<Integer> mItemIdArray = new ArrayList<>();

    private String mTitle;
    private String mMessage;
    private boolean mAllowContinue;

    public static PlayResultsDialog newInstance(String title, String message,
                                                boolean allowContinue) {
        PlayResultsDialog fragment = new PlayResultsDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_ALLOW_CONTINUE, allowContinue);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An empty public constructor lets the framework recreate the fragment from its arguments.
     */
    public PlayResultsDialog() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_TITLE);
            mMessage = getArguments().getString(ARG_MESSAGE);
            mAllowContinue = getArguments().getBoolean(ARG_ALLOW_CONTINUE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        // No parent is given because the builder attaches this view as the dialog's custom title.
        View customTitleView = inflater.inflate(R.layout.dialog_title_result, null);

        TextView titleTextView = (TextView) customTitleView.findViewById(R.id.title);
        titleTextView.setText(mTitle);

        TextView messageTextView = (TextView) customTitleView.findViewById(R.id.message);
        messageTextView.setText(mMessage);

        builder.setCustomTitle(customTitleView);

        List<String> items = new ArrayList<>();

        // Continue is added first, so when present it takes position 0 and the other rows move
        // down by one.
        if (mAllowContinue) {
            items.add(getResources().getString(R.string.result_dialog_continue));
            mItemIdArray.add(ITEM_CONTINUE);
        }

        items.add(getResources().getString(R.string.result_dialog_email_results));
        mItemIdArray.add(ITEM_EMAIL);

        items.add(getResources().getString(R.string.result_dialog_try_again));
        mItemIdArray.add(ITEM_TRY_AGAIN);

        items.add(getResources().getString(R.string.result_dialog_done));
        mItemIdArray.add(ITEM_DONE);

        // The row layout must contain a TextView with id android.R.id.text1, where ArrayAdapter
        // writes each string.
        ArrayAdapter<String> itemsAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.list_item_result_dialog,
                android.R.id.text1,
                items);

        // Passing this routes row taps to onClick below; AlertDialog closes a list dialog after an
        // item is chosen.
        builder.setAdapter(itemsAdapter, this);

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is rethrown with a clear message, so a wrong host fails at attach time
            // rather than at the first tap.
            mListener = (PlayResultsDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement PlayResultsDialogListener.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment does not keep a reference to the old activity.
        mListener = null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped position, translated to an item constant before the switch.
        switch (mItemIdArray.get(which)) {
            case ITEM_CONTINUE:
                mListener.onPlayResultsContinue();
                break;
            case ITEM_EMAIL:
                mListener.onPlayResultsSendEmail();
                break;
            case ITEM_TRY_AGAIN:
                mListener.onPlayResultsTryAgain();
                break;
            case ITEM_DONE:
                mListener.onPlayResultsDone();
                break;
        }
    }
}
