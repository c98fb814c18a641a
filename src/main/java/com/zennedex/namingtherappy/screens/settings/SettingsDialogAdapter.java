/*
 * Supplies the row views for a list of SettingsListItem values, showing each item's name in a text
 * view. Rows are recycled: a newly inflated row stores a ViewHolder in its tag, so a later call
 * that gets the same row back skips the findViewById lookups.
 */
package com.zennedex.namingtherappy.screens.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zennedex.namingtherappy.R;

import java.util.ArrayList;

public class SettingsDialogAdapter extends ArrayAdapter<SettingsListItem> {
    private final Context mContext;
    private final ArrayList<SettingsListItem> mValues;

    public SettingsDialogAdapter(Context context, ArrayList<SettingsListItem> values) {
        super(context, R.layout.choose_category_list_item, values);
        this.mContext = context;
        this.mValues = values;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        final ViewHolder viewHolder;

        // A null convertView means no recycled row is available, so a new row is inflated; parent
        // is passed only for its layout parameters, and attachToRoot is false because the list
        // attaches the row itself.
        if (item == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            item = inflater.inflate(R.layout.number_of_syllables_dialog_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.setCheckBox((CheckBox) item.findViewById(R.id.item_check_box));
            viewHolder.setItemName((TextView) item.findViewById(R.id.item_name));
            item.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) item.getTag();
        }

        // The text is set on every call because a recycled row still shows whatever item it held
        // before.
        viewHolder.getItemName().setText(mValues.get(position).getName());

        return item;
    }

    /**
     * Caches a row's check box and name view so a reused row needs no new lookups in the view
     * tree.
     */
    static class ViewHolder {
        private CheckBox mCheckBox;
        private TextView mItemName;

        public CheckBox getCheckBox() {
            return mCheckBox;
        }

        public void setCheckBox(CheckBox mCheckBox) {
            this.mCheckBox = mCheckBox;
        }

        public TextView getItemName() {
            return mItemName;
        }

        public void setItemName(TextView mItemName) {
            this.mItemName = mItemName;
        }
    }
}
