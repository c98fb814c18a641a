/*
 * Renders CustomizeWordListItem rows for the word customization screen, recycling row views
 * through a cached ViewHolder. A custom word's stored name is Base64-decoded for display and its
 * thumbnail is loaded from the custom item photo path. A built-in word keeps its name as is, and
 * its image comes from the unzipped expansion folder. Both load through the shared ImageLoader.
 * Two scans over the items report whether all words or at least one word is checked, and the
 * activity uses them to drive its select-all checkbox.
 */
package com.zennedex.namingtherappy.screens.customizewordlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.utils.Util;

import java.util.ArrayList;

public class CustomizeWordListAdapter extends ArrayAdapter <CustomizeWordListItem> {
    private final Context mContext;
    private final ArrayList<CustomizeWordListItem> mValues;

    /**
     * The list is shared with ArrayAdapter and with the activity that owns it, so the activity
     * changing check flags and calling notifyDataSetChanged is what refreshes these rows.
     */
    public CustomizeWordListAdapter(Context context, ArrayList<CustomizeWordListItem> values) {
        super(context, R.layout.customize_word_list_item, values);
        mContext = context;
        mValues = values;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.customize_word_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.setNameText((TextView) convertView.findViewById(R.id.customize_word_list_word_name));
            viewHolder.setThumb((ImageView) convertView.findViewById(R.id.customize_word_list_word_thumbnail));
            viewHolder.setCheckBox((CheckBox) convertView.findViewById(R.id.choose_category_checkBox));
            // Keeping the checkbox from taking focus lets a tap on the row reach the list's item
            // click listener, which toggles the word.
            viewHolder.getCheckBox().setFocusable(false);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CustomizeWordListItem item = mValues.get(position);
        // Custom words keep their real name Base64-encoded, so they must be decoded here; built-in
        // names are shown unchanged.
        if(item.getWord().isCustom())
        {
            viewHolder.getNameText().setText(Util.base64Decode(item.getWord().getRealName()));
            String photoPath = Util.getCustomItemPhotoPath(mContext, item.getWord().getName());
            ImageLoader.getInstance().displayImage(Util.prependImageLoaderUrlToFullPath(photoPath), viewHolder.getThumb());
        }
        else {
          viewHolder.getNameText().setText(item.getWord().getRealName());
          ImageLoader.getInstance().displayImage(Util.getImageLoaderUrlForPathAndFilename(Util.getUnzippedExpansionFolder(mContext), item.getWord().getImage()), viewHolder.getThumb());
        }

        // The check state is set on every bind because a recycled row still shows the previous
        // word's state.
        viewHolder.getCheckBox().setChecked(item.getIsChecked());
        viewHolder.getCheckBox().setTag(item);


        return convertView;
    }

    /**
     * Returns false at the first unchecked item; an empty list counts as all selected and returns
     * true.
     */
    public boolean isAllItemsSelected() {
        for (int i = 0; i < getCount(); i++) {
            if (!mValues.get(i).getIsChecked()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true at the first checked item; an empty list, or one with nothing checked, returns
     * false.
     */
    public boolean isWordsSelectionValid() {
        for (int i = 0; i < getCount(); i++) {
            if (mValues.get(i).getIsChecked()) {
                return true;
            }
        }

        return false;
    }


    /**
     * Holds the cached name, thumbnail and checkbox views of one inflated row, stored as that
     * row's tag.
     */
    static class ViewHolder {
        private TextView mNameText;
        private CheckBox mCheckBox;
        private int mPosition;
        private ImageView mThumb;

        public TextView getNameText() {
            return mNameText;
        }


        public void setNameText(TextView nameText) {
            this.mNameText = nameText;
        }

        public CheckBox getCheckBox() {
            return mCheckBox;
        }

        public void setCheckBox(CheckBox checkBox) {
            this.mCheckBox = checkBox;
        }

        public int getPosition() {
            return mPosition;
        }

        public void setPosition(int position) {
            mPosition = position;
        }

        public ImageView getThumb() { return mThumb; }

        public void setThumb(ImageView mThumb) {this.mThumb = mThumb; }
    }
}
