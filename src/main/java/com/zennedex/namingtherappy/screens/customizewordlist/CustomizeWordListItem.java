/*
 * Pairs a Word with a checked flag for the word customization list. It sorts by the name the user
 * sees, decoding Base64 names of custom words before comparing.
 */
package com.zennedex.namingtherappy.screens.customizewordlist;

import com.zennedex.namingtherappy.utils.Util;
import com.zennedex.namingtherappy.utils.Word;

public class CustomizeWordListItem implements Comparable <CustomizeWordListItem> {
    private Word mWord;
    private Boolean mIsChecked;

    public CustomizeWordListItem() {
        setWord(new Word());
        setIsChecked(false);
    }

    /**
     * The placeholder Word and true flag are overwritten at once by the setters, so the final
     * values are the arguments.
     */
    public CustomizeWordListItem(Word word, Boolean isChecked) {
        mWord = new Word();
        mIsChecked = true;
        setWord(word);
        setIsChecked(isChecked);
    }

    public final Boolean getIsChecked() {
        return mIsChecked;
    }

    public final void setIsChecked(Boolean isChecked) {
        mIsChecked = isChecked;
    }

    @Override
    public final int compareTo(CustomizeWordListItem another) {
        String n1 = getWord().getRealName();
        String n2 = another.getWord().getRealName();
        if (getWord().isCustom()) {
            n1 = Util.base64Decode(n1);
        }
        if (another.getWord().isCustom()) {
            n2 = Util.base64Decode(n2);
        }
        return n1.toLowerCase().compareTo(n2.toLowerCase());
    }


    public Word getWord() {
        return mWord;
    }

    public void setWord(Word mWord) {
        this.mWord = mWord;
    }
}
