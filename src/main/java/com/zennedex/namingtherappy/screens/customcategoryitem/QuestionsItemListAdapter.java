/*
 * Binds QuestionListItem rows into the questions_list_item layout for a ListView. Each row shows
 * the question text, an icon from the item's drawable resource and a checkbox. The checkbox
 * reflects the item's checked flag and carries the item's tag. Row views are recycled, and a
 * ViewHolder stored as the view's tag caches the child lookups, so findViewById runs only when a
 * new row is inflated.
 */
package com.zennedex.namingtherappy.screens.customcategoryitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennedex.namingtherappy.R;

import java.util.ArrayList;

public class QuestionsItemListAdapter extends ArrayAdapter<QuestionListItem> {
	
	private final int PADDING_SIZE = 5;
	private Context mContext;
	private final ArrayList<QuestionListItem> mValues;
	
	/**
	 * The same list instance is handed to ArrayAdapter and kept in mValues, so getView reads
	 * exactly the items the adapter counts.
	 */
	public QuestionsItemListAdapter(Context context, ArrayList<QuestionListItem> values) {
		super(context, R.layout.questions_list_item, values);
		mContext = context;
		mValues = values;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// A null convertView means there is no recycled row to reuse, so the layout is inflated
		// and its children are looked up once and cached in a new ViewHolder.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.questions_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.setQuestion((TextView) convertView.findViewById(R.id.question_text));
			viewHolder.setImage((ImageView) convertView.findViewById(R.id.add_item_list_image));
			viewHolder.setCheckBox((CheckBox) convertView.findViewById(R.id.choose_question_checkbox));
			// A focusable CheckBox inside a ListView row takes the touch, so the row's item click
			// would not fire; turning focus off lets the list receive row clicks.
			viewHolder.getCheckBox().setFocusable(false);
			viewHolder.getCheckBox().setFocusableInTouchMode(false);
			viewHolder.getCheckBox().setChecked(mValues.get(position).getIsChecked());
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Everything below runs for both new and recycled rows, because a recycled view still
		// shows the text, icon and check state of whatever row it held before.
		QuestionListItem item = mValues.get(position);
		viewHolder.getQuestion().setText(item.getQuestion());
		viewHolder.getCheckBox().setChecked(item.getIsChecked());
		// getDrawable looks the icon up by resource id, so the item's drawable value must be a
		// valid drawable resource.
		viewHolder.getImage().setImageDrawable(mContext.getResources().getDrawable(item.getDrawable()));
		// Putting the item's tag on the checkbox lets code that handles the checkbox tell which
		// question it belongs to without tracking positions.
		viewHolder.getCheckBox().setTag(item.getmTag());
		return convertView;
	}

	/**
	 * Caches the three child views of one inflated row; it lives as that row view's tag for as
	 * long as the view is recycled.
	 */
	static class ViewHolder {
		private TextView mQuestion;
		private ImageView mImage;
		private CheckBox mCheckBox;
		private int mPosition;

		public TextView getQuestion() {
			return mQuestion;
		}
		
		
		public void setQuestion(TextView question) {
			this.mQuestion = question;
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
		public ImageView getImage() {
			return mImage;
		}
		public void setImage(ImageView mImage) {
			this.mImage = mImage;
		}


	}

	
}
