/*
 * Holds one category row's state: the stored name, the item count, the checked flag, and a custom
 * flag that changes how the name is read. For custom items getName returns the stored name passed
 * through Util.base64Decode, so setName should receive the encoded form for those. compareTo
 * orders items by the name getName returns, ignoring case.
 */
package com.zennedex.namingtherappy.screens.choosecategory;

import com.zennedex.namingtherappy.utils.Util;

public class ChooseCategoryListItem implements Comparable<ChooseCategoryListItem>{
	
	private String mName;
	private int mNumberOfItems;
	private Boolean mIsChecked;
	/**
	 * Defaults to false, so items built by either constructor return the name as stored until
	 * setCustom(true) is called.
	 */
	private Boolean mIsCustom = false;
	
	public ChooseCategoryListItem() {
		super();
		this.setName(new String());
		this.setNumberOfItems(0);
		this.setIsChecked(false);
	}
	
	public ChooseCategoryListItem(String name, int numberOfItems, Boolean isChecked) {
		this.setName(name);
		this.setNumberOfItems(numberOfItems);
		this.setIsChecked(isChecked);
	}

	public final String getName() {
		if(mIsCustom) {
			return Util.base64Decode(mName);
		} else {
			return mName;
		}
		
	}
	
	public final void setCustom(Boolean isCustom) {
		this.mIsCustom = isCustom;
	}
	
	public final Boolean isCustom() {
		return this.mIsCustom;
	}

	public final void setName(String categoryName) {
		this.mName = categoryName;
	}

	public final int getNumberOfItems() {
		return mNumberOfItems;
	}

	public final void setNumberOfItems(int mNumberOfItems) {
		this.mNumberOfItems = mNumberOfItems;
	}

	public final Boolean getIsChecked() {
		return mIsChecked;
	}

	public final void setIsChecked(Boolean mIsChecked) {
		this.mIsChecked = mIsChecked;
	}


	@Override
	public final int compareTo(ChooseCategoryListItem another) {
		// Both names are lower-cased before comparing, so "apple" and "Apple" compare equal; a
		// null name throws.
		return this.getName().toLowerCase().compareTo(another.getName().toLowerCase());
	}

}
