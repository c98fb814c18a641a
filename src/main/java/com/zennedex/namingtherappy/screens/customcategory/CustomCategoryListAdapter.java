/*
 * Renders CustomCategoryActivity's category list. Each category row shows its decoded name, its
 * word count and a delete button, and the last row is the add-category entry. The last position is
 * view type 0 and all others are type 1, which matches the add row the activity appends, so
 * recycled rows never cross layouts. Delete taps go back to CustomCategoryActivity.deleteRow with
 * the bound item. In the lite build the add row turns grey once any category exists.
 */
package com.zennedex.namingtherappy.screens.customcategory;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.screens.choosecategory.ChooseCategoryListItem;
import com.zennedex.namingtherappy.utils.Util;

import java.util.ArrayList;

public class CustomCategoryListAdapter extends ArrayAdapter<ChooseCategoryListItem> {
	private final CustomCategoryActivity mContext;
	/**
	 * This is the list object ArrayAdapter holds, so the activity's clear and add calls keep
	 * size-based view types in sync.
	 */
	private final ArrayList<ChooseCategoryListItem> mValues;

	private boolean mIsLiteVersion = "lite".contains("lite");

	public CustomCategoryListAdapter(CustomCategoryActivity context, ArrayList<ChooseCategoryListItem> values) {
		super(context, R.layout.add_custom_category_list_item, values);
		this.mContext = context;
		this.mValues = values;
	}
	
	public int getViewTypeCount() {
		return 2;
	}
	 
	public int getItemViewType(int position) {
		// With two categories plus the add row the size is 3, so position 2 is type 0 and
		// positions 0 and 1 are type 1.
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
				convertView = inflater.inflate(R.layout.add_custom_category_list_item, parent, false);
				viewHolder.setmAddButton((TextView) convertView.findViewById(R.id.add_custom_category));
			} else {
				convertView = inflater.inflate(R.layout.custom_category_list_item, parent, false);
				viewHolder.setNameText(((TextView) convertView.findViewById(R.id.custom_category_category_name)));
				viewHolder.setNumberText((TextView) convertView.findViewById(R.id.custom_category_number_of_items));
				viewHolder.setmDeleteButton((ImageView) convertView.findViewById(R.id.custom_category_delete));
				viewHolder.getmDeleteButton().setFocusable(false);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if(getItemViewType(position) == 1) {
		
			// The activity builds these items without setCustom, so getName returns the stored
			// text and the decode happens here for display.
			String catName = Util.base64Decode(mValues.get(position).getName());
		
			viewHolder.getNameText().setText(catName);
			ChooseCategoryListItem item = mValues.get(position);
			
			populateListItemWithData(viewHolder, convertView, item);
		}
		
		if(mIsLiteVersion && getItemViewType(position) == 0) {
			// The size includes the add row, so >= 2 means at least one category exists.
			if(mValues.size() >= 2) {
				viewHolder.getmAddButton().setTextColor(Color.GRAY);
			} else {
				viewHolder.getmAddButton().setTextColor(Color.BLACK);
			}
			notifyDataSetChanged();
		}

		return convertView;
	}

	/**
	 * Unlike the choose screen, zero also takes the plural: 0 gives "(0 items)", 1 gives "(1
	 * item)" and 5 gives "(5 items)". The delete listener is rebound on each bind, so a recycled
	 * row deletes the item it now shows.
	 */
	private void populateListItemWithData(ViewHolder viewHolder, View convertView, final ChooseCategoryListItem item) {
		String numOfItemsSufix = "item" ;
		if(item.getNumberOfItems() > 1 || item.getNumberOfItems() == 0) {
			numOfItemsSufix += "s";
		}
		viewHolder.getNumberText().setText("(" + item.getNumberOfItems() + " " + numOfItemsSufix + ")");
		
		viewHolder.getmDeleteButton().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Only asks the activity to delete; its confirmation dialog runs first, and on OK
				// the list is refreshed.
				mContext.deleteRow(item,v);
				
			}
		});
		
	}

	static class ViewHolder {
		private TextView mNameText;
		private TextView mNumberText;
		private int mPosition;
		private TextView mAddButton;
		private ImageView mDeleteButton;

		public TextView getNameText() {
			return mNameText;
		}
		
		public void setNameText(TextView mNameText) {
			this.mNameText = mNameText;
		}
		
		public TextView getNumberText() {
			return mNumberText;
		}
		
		public void setNumberText(TextView mNumberText) {
			this.mNumberText = mNumberText;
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
	}
	
	

	
	
	
}
