/*
 * Pairs a Word with a checked flag and orders items alphabetically by the word's real name,
 * ignoring case. Custom words have their real name base64-decoded before comparing, so they sort
 * by readable text.
 */
package com.zennedex.namingtherappy.screens.customcategory;

import com.zennedex.namingtherappy.utils.Util;
import com.zennedex.namingtherappy.utils.Word;

public class CustomItem implements Comparable<CustomItem> {
	
	private Word mWord;

	private Boolean mIsChecked;

	public CustomItem() {
		setWord(new Word());
		
		setIsChecked(false);
	}

	public CustomItem(Word word, Boolean isChecked) {
		mWord = new Word();
		mIsChecked = true;
		setWord(word);
		
		setIsChecked(isChecked);
	}

	public final Boolean getIsChecked() {
		return mIsChecked;
	}

	public final void setIsChecked(Boolean isChecked) {
		this.mIsChecked = isChecked;
	}
 
	@Override
	public final int compareTo(CustomItem another) {
		
		String n1=getWord().getRealName();
		String n2=another.getWord().getRealName();
		
		// Only custom words keep their real name base64-encoded. Each side is decoded on its own,
		// so a custom item and a built-in item still compare by readable text.
		if(getWord().isCustom())
			n1 = Util.base64Decode(n1);
		
		if(another.getWord().isCustom())
			n2 = Util.base64Decode(n2);
		
		return  n1.toLowerCase().compareTo(n2.toLowerCase());

	}

	public Word getWord() {
		return mWord;
	}

	public void setWord(Word mWord) {
		this.mWord = mWord;
	}
}
