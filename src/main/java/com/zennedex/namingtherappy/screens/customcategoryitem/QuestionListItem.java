/*
 * One selectable row in a question list: the question text, a drawable resource id for its icon, a
 * checked flag and a free-form tag string. Sorting a list of these orders the rows by question
 * text.
 */
package com.zennedex.namingtherappy.screens.customcategoryitem;

public class QuestionListItem implements Comparable<QuestionListItem>{
	private String mQuestion;
	private Boolean mIsChecked;
	private int mDrawable;
	private String mTag;
	
	/**
	 * Starts with empty question and tag strings, drawable id 0 and an unchecked state, so none of
	 * the getters return null.
	 */
	public QuestionListItem() {
		setQuestion(new String());
		setDrawable(0);
		setIsChecked(false);
		setmTag(new String());
	}
	
	public QuestionListItem(String question,int drawable,Boolean checked,String tag) {
		setQuestion(question);
		setDrawable(drawable);
		setIsChecked(checked);
		setmTag(tag);
	}

	public String getmTag() {
		return mTag;
	}

	public void setmTag(String mTag) {
		this.mTag = mTag;
	}

	private void setDrawable(int drawable) {
		mDrawable = drawable;
	}
	
	public final int getDrawable() {
		return mDrawable;
	}
		
	public final String getQuestion() {
		return mQuestion;
	}

	public final void setQuestion(String question) {
		mQuestion = question;
	}

	
	public final Boolean getIsChecked() {
		return mIsChecked;
	}

	
	public final void setIsChecked(Boolean isChecked) {
		mIsChecked = isChecked;
	}

	@Override
	public int compareTo(QuestionListItem another) {
		return getQuestion().compareTo(another.getQuestion());
	}

}
