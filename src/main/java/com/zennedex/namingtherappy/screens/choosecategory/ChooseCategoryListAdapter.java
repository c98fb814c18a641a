/*
 * Binds category rows (a name, an item count and a checkbox) to a list. In the lite build it greys
 * out and disables every category except "*Trial*" and custom ones. getView inflates a row only
 * when none is recycled, caches its three views in a ViewHolder kept as the row's tag, and then
 * fills them from the item at that position on each bind. isAllCategoriesSelected walks the same
 * list to report whether every selectable category is checked.
 */
package com.zennedex.namingtherappy.screens.choosecategory;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.utils.AppActivity;
import com.zennedex.namingtherappy.utils.Util;

import java.util.ArrayList;

public class ChooseCategoryListAdapter extends ArrayAdapter<ChooseCategoryListItem> {

	private AppActivity mContext;
	/**
	 * This is the same list handed to ArrayAdapter, so positions used in getView line up with
	 * getCount.
	 */
	private final ArrayList<ChooseCategoryListItem> mValues;
	


	public ChooseCategoryListAdapter(AppActivity context, ArrayList<ChooseCategoryListItem> values) {
		super(context, R.layout.choose_category_list_item, values);
		this.mContext = context;
		this.mValues = values;
	}

	
	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		
		// A null convertView means no recycled row is available; the row is inflated with
		// attachToRoot false because ListView adds it to the parent itself.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.choose_category_list_item, parent, false);
			
			viewHolder = new ViewHolder();
			viewHolder.setNameText(((TextView) convertView.findViewById(R.id.choose_category_category_name)));
			viewHolder.setNumberText((TextView) convertView.findViewById(R.id.choose_category_number_of_items));
			viewHolder.setCheckBox((CheckBox) convertView.findViewById(R.id.choose_category_checkBox));
			// A focusable child inside a ListView row swallows the row click, so the checkbox is
			// made unfocusable to keep item clicks working.
			viewHolder.getCheckBox().setFocusable(false);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ChooseCategoryListItem item = mValues.get(position);
		
		String displayName = Util.getDisplayedName(item.getName(), mContext);
		
		viewHolder.getNameText().setText(displayName);
		// Only counts above one add the "s": 1 gives "(1 item)", 3 gives "(3 items)", and 0 gives
		// "(0 item)".
		String numOfItemsSufix = "item";
		if(item.getNumberOfItems() > 1){
			numOfItemsSufix += "s";
		}
		viewHolder.getNumberText().setText("(" + item.getNumberOfItems() + " " + numOfItemsSufix + ")");
		viewHolder.getCheckBox().setChecked(item.getIsChecked());
		
		// The checkbox carries its bound item as its tag, so code holding the checkbox can reach
		// the item without a position lookup.
		viewHolder.getCheckBox().setTag(item);
		
		// The expression is constant true, so setTextColor runs on every bind.
		boolean isLiteVersion = "lite".contains("lite");
		if(isLiteVersion) { 
			setTextColor(item, viewHolder);
		}

		return convertView;
	}

	


	/**
	 * Both branches set all three views, so a recycled row never keeps the colour or enabled state
	 * of the category it showed before. For example, "*Trial*" or any custom item is black and
	 * enabled, and every other category is grey with its checkbox disabled.
	 */
	private void setTextColor(ChooseCategoryListItem item, ViewHolder viewHolder) {
		if(item.getName().equals("*Trial*") || item.isCustom()) {
			viewHolder.getNameText().setTextColor(Color.BLACK);
			viewHolder.getNumberText().setTextColor(Color.BLACK);
			viewHolder.getCheckBox().setEnabled(true);
		} else {
			int greyColor = Color.GRAY;
			viewHolder.getNameText().setTextColor(greyColor);
			viewHolder.getNumberText().setTextColor(greyColor);
			viewHolder.getCheckBox().setEnabled(false);
		}
		
	}

	
	

	static class ViewHolder {
		private TextView mNameText;
		private TextView mNumberText;
		private CheckBox mCheckBox;
		private int mPosition;


		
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
		
		public CheckBox getCheckBox() {
			return mCheckBox;
		}
		
		public void setCheckBox(CheckBox mCheckBox) {
			this.mCheckBox = mCheckBox;
		}

		public int getPosition() {
			return mPosition;
		}

		public void setPosition(int mPosition) {
			this.mPosition = mPosition;
		}
		
	}

	
	/**
	 * In the full build every item must be checked. In the lite build only custom and "*Trial*"
	 * items count, so disabled, unchecked rows do not make the result false. An empty adapter
	 * returns true.
	 */
	public boolean isAllCategoriesSelected(boolean lite) {
		for(int i = 0; i < this.getCount(); i++) {
			if(!lite) { //FULL VERSION
				if(!mValues.get(i).getIsChecked()) {
					return false;
				}
			} else { //LITE VERSION
				if((mValues.get(i).isCustom() || mValues.get(i).getName().equals("*Trial*")) && !mValues.get(i).getIsChecked()) {
					return false;
				}
			}
		}
		return true;
	}


}
