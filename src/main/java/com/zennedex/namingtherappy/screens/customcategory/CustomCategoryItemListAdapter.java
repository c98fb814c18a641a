/*
 * Shows the words of one custom category, each with its decoded name, a photo and a delete button,
 * followed by a final add row. The last position is view type 0, the add row, and every other
 * position is type 1, so recycled rows are only reused with the same layout. Word rows load their
 * photo from the app folder through the image loader and send delete taps to
 * CustomItemListActivity.deleteRow. In the lite build the add row turns grey once the list holds
 * at least two entries.
 */
package com.zennedex.namingtherappy.screens.customcategory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.utils.Util;
import com.zennedex.namingtherappy.utils.Word;

import java.util.ArrayList;

public class CustomCategoryItemListAdapter extends ArrayAdapter<CustomItem> {
	private final CustomItemListActivity mContext;
	private final ArrayList<CustomItem> mValues;
	private boolean mIsLiteVersion = "lite".contains("lite");

	public CustomCategoryItemListAdapter(CustomItemListActivity context, ArrayList<CustomItem> values) {
		super(context, R.layout.add_custom_category_item_list_item, values);
		this.mContext = context;
		this.mValues = values;
	}
	
	/**
	 * With two types, ListView only passes getView a convertView inflated from the matching
	 * layout. The holder fields of the other layout stay null.
	 */
	public int getViewTypeCount() {
		return 2;
	}
 
	public int getItemViewType(int position) {
		// For 3 entries, position 2 is the add row (type 0) and positions 0 and 1 are words (type
		// 1).
		return mValues.size()-1 == position ? 0 : 1;
	}
 
	public int getCount() {
		return mValues.size();
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			if (getItemViewType(position) == 0) {
				convertView = inflater.inflate(R.layout.add_custom_category_item_list_item, parent, false);
				// Add-row holders only set mAddButton; the name, delete and image fields stay
				// null.
				viewHolder.setmAddButton(((TextView) convertView.findViewById(R.id.add_custom_category_item)));
			} else {
				convertView = inflater.inflate(R.layout.custom_category_item_list_item, parent, false);
				viewHolder.setNameText(((TextView) convertView.findViewById(R.id.choose_category_item_name)));
				viewHolder.setmDeleteButton((ImageView) convertView.findViewById(R.id.custom_category_delete));
				// Made unfocusable so taps on the rest of the row still reach the list's item
				// click.
				viewHolder.getmDeleteButton().setFocusable(false);
				viewHolder.setmItemImage((ImageView) convertView.findViewById(R.id.image_item));
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if(getItemViewType(position) == 1) {
			// set data
			final Word word = mValues.get(position).getWord();
			viewHolder.getNameText().setText(Util.base64Decode(word.getRealName()));
			// Only words whose image is not "a" get a photo load and a delete listener.
			if(!word.getImage().equals("a")) {
				// Memory and disk caching are off and RGB_565 is used, so each bind decodes the
				// file again at a smaller size. A recycled row drops the previous word's image first,
				// so a word whose photo is missing shows none.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.resetViewBeforeLoading(true)
						.cacheInMemory(false)
						.cacheOnDisc(false)
						.imageScaleType(ImageScaleType.EXACTLY)
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
				// The path is the app folder plus "/photos/" plus the word's file name, given to
				// the loader as a file URI.
				String imgPath = Util.getAppFolder(mContext) + "/photos/" + word.getImage();
				
				ImageLoader.getInstance().displayImage("file:///" + imgPath, viewHolder.getmItemImage(), options);
				// The listener captures this bind's word and is replaced on each bind, so a
				// recycled row deletes the word it currently shows.
				viewHolder.getmDeleteButton().setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mContext.deleteRow(word);
					}
				});
			}
		}
		
		if(mIsLiteVersion && getItemViewType(position) == 0) {
			// The size includes the add row, so one word plus the add row gives 2 and greys the
			// button.
			if(mValues.size() >= 2) {
				viewHolder.getmAddButton().setTextColor(Color.GRAY);
			} else {
				viewHolder.getmAddButton().setTextColor(Color.BLACK);
			}
			notifyDataSetChanged();
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		private TextView mNameText;
		private int mPosition;
		private TextView mAddButton;
		private ImageView mDeleteButton;
		private ImageView mItemImage;
		

		public TextView getNameText() {
			return mNameText;
		}
		
		public void setNameText(TextView mNameText) {
			this.mNameText = mNameText;
		}

		public int getPosition() {
			return mPosition;
		}

		public void setPosition(int mPosition) {
			this.mPosition = mPosition;
		}

		public TextView getmAddButton() {
			return mAddButton;
		}

		public void setmAddButton(TextView mAddButton) {
			this.mAddButton = mAddButton;
		}

		public ImageView getmDeleteButton() {
			return mDeleteButton;
		}

		public void setmDeleteButton(ImageView mDeleteButton) {
			this.mDeleteButton = mDeleteButton;
		}

		public ImageView getmItemImage() {
			return mItemImage;
		}

		public void setmItemImage(ImageView image) {
			this.mItemImage = image;
		}
	}
	
	

	
	
	
}
