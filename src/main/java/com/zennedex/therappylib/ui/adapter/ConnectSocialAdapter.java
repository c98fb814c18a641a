package com.zennedex.therappylib.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennedex.therappylib.R;

/**
 * Adapter class that is responsible for populating list view with "Connect with us" buttons.
 */
public class ConnectSocialAdapter extends ArrayAdapter<ConnectSocialAdapter.Item> {
    private Context mContext;

    /**
     * Creates an empty adapter for the "Connect with us" list.
     *
     * @param context the context used to inflate the list item views
     */
    public ConnectSocialAdapter(Context context) {
        // getView is overridden, so this adapter inflates the list item layout itself instead of
        // relying on ArrayAdapter.
        super(context, R.layout.list_item_connect_social);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, so bindView must set every view because a row
        // keeps its previous values.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means layout params from the layout's root element are
            // not applied.
            convertView = inflater.inflate(R.layout.list_item_connect_social, null);
        }

        Item item = getItem(position);
        bindView(convertView, item);

        return convertView;
    }

    private void bindView(View convertView, Item item) {
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        image.setImageResource(item.iconRes);

        TextView text = (TextView) convertView.findViewById(R.id.text);
        text.setText(item.textRes);
    }

    /**
     * {@code Item} stores information for a connection option.
     */
    public static class Item {
        /**
         * id is not bound to any view; only iconRes and textRes are displayed.
         */
        public int id;
        public int iconRes;
        public int textRes;

        /**
         * iconRes must be a drawable resource and textRes a string resource, as they go to
         * setImageResource and setText(int).
         */
        public Item(int id, int iconRes, int textRes) {
            this.id = id;
            this.iconRes = iconRes;
            this.textRes = textRes;
        }
    }
}
