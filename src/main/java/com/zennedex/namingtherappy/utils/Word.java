/*
 * Serializable data holder for one word: its name, category fields, image, syllable count, six
 * Boolean flags and six string fields. Custom words pack extra text into the name after
 * Constants.CUSTOM_ITEM_SEPARATOR, and getRealName strips it. toCSVLine writes most fields in a
 * fixed order, but it leaves out isCustom and mKeyWord.
 */
package com.zennedex.namingtherappy.utils;

import java.io.Serializable;

/**
 * Basic class holding the data of a single word.
 */
public class Word implements Serializable
{
    /**
     * Basic member variables.
     */
    private static final long serialVersionUID = -4045486926784637359L;
    private boolean isCustom = false;

    private String mName = null;
    private String mPos = null;
    private String mCategory = null;
    private String mSubcategory = null;
    private String mImage = null;
    
    /**
     * Null until setKeyWord is called.
     */
    private String mKeyWord;

    private int mNumSyllables = 0;

    /**
     * All six flags default to null, and toCSVLine unboxes each of them, so every flag must be set
     * before a CSV line is built.
     */
    private Boolean mLite = null;
    private Boolean mChildFirendly = null;
    private Boolean mPractice = null;
    private Boolean mFlashcards = null;
    private Boolean mTest = null;
    private Boolean mDescription = null;

    private String mQ1 = null;
    private String mQ2 = null;
    private String mQ3 = null;
    private String mQ4 = null;
    private String mQ5 = null;
    private String mQ6 = null;

    /**
     * Standard getters and setters.
     */
    public final String getName()
    {
        return mName;
    }

    public final void setName(String name)
    {
        mName = name;
    }

    public final String getPos()
    {
        return mPos;
    }

    public final void setPos(String pos)
    {
        mPos = pos;
    }

    public final String getCategory()
    {
        return mCategory;
    }

    public final void setCategory(String category)
    {
        mCategory = category;
    }

    public final String getSubcategory()
    {
        return mSubcategory;
    }

    public final void setSubcategory(String subcategory)
    {
        // Stored lowercased with String.toLowerCase(). A null argument throws NullPointerException
        // here, unlike the other setters.
        mSubcategory = subcategory.toLowerCase();
    }

    public final String getImage()
    {
        return mImage;
    }

    public final void setImage(String image)
    {
        mImage = image;
    }

    public final int getNumSyllables()
    {
        return mNumSyllables;
    }

    public final void setNumSyllables(int numSyllables)
    {
        mNumSyllables = numSyllables;
    }

    public final Boolean getLite()
    {
        return mLite;
    }

    public final void setLite(Boolean lite)
    {
        mLite = lite;
    }

    public final Boolean getChildFirendly()
    {
        return mChildFirendly;
    }

    public final void setChildFirendly(Boolean childFirendly)
    {
        mChildFirendly = childFirendly;
    }

    public final Boolean getPractice()
    {
        return mPractice;
    }

    public final void setPractice(Boolean practice)
    {
        mPractice = practice;
    }

    public final Boolean getFlashcards()
    {
        return mFlashcards;
    }

    public final void setFlashcards(Boolean flashcards)
    {
        mFlashcards = flashcards;
    }

    public final Boolean getTest()
    {
        return mTest;
    }

    public final void setTest(Boolean test)
    {
        mTest = test;
    }

    public final Boolean getDescription()
    {
        return mDescription;
    }

    public final void setDescription(Boolean description)
    {
        mDescription = description;
    }

    public final String getQ1()
    {
        return mQ1;
    }

    public final void setQ1(String q1)
    {
        mQ1 = q1;
    }

    public final String getQ2()
    {
        return mQ2;
    }

    public final void setQ2(String q2)
    {
        mQ2 = q2;
    }

    public final String getQ3()
    {
        return mQ3;
    }

    public final void setQ3(String q3)
    {
        mQ3 = q3;
    }

    public final String getQ4()
    {
        return mQ4;
    }

    public final void setQ4(String q4)
    {
        mQ4 = q4;
    }

    public final String getQ5()
    {
        return mQ5;
    }

    public final void setQ5(String q5)
    {
        mQ5 = q5;
    }

    public final String getQ6()
    {
        return mQ6;
    }

    public final void setQ6(String q6)
    {
        mQ6 = q6;
    }
    
    public boolean isCustom()
    {
        return isCustom;
    }

    public void setCustom(boolean isCustom)
    {
        this.isCustom = isCustom;
    }

    public String getRealName()
    {
        // Custom names hold the real name before the first separator. For example "Cat_!_x" gives
        // "Cat", and a name without the separator comes back whole. The separator holds no regex
        // metacharacters, so split treats it literally.
        return isCustom() ? getName().split(Constants.CUSTOM_ITEM_SEPARATOR)[0] : getName();
    }

    /**
     * Joins 18 values with commas in field order and no quoting, so a value that contains a comma
     * adds a column. Null strings are written as empty fields.
     */
    public String toCSVLine()
    {
        StringBuilder bldr = new StringBuilder();
        bldr.append(safeGetVar(mName)).append(",");
        bldr.append(safeGetVar(mPos)).append(",");
        bldr.append(safeGetVar(mCategory)).append(",");
        bldr.append(safeGetVar(mSubcategory)).append(",");
        bldr.append(safeGetVar(mImage)).append(",");
        // Always non-empty; a word with no syllable count set writes "0".
        bldr.append(safeGetVar("" + mNumSyllables)).append(",");
        // Each flag yields "y" or "n", so these six positions are never empty.
        bldr.append(safeGetVar(mLite ? "y" : "n")).append(",");
        bldr.append(safeGetVar(mChildFirendly ? "y" : "n")).append(",");
        bldr.append(safeGetVar(mPractice ? "y" : "n")).append(",");
        bldr.append(safeGetVar(mFlashcards ? "y" : "n")).append(",");
        bldr.append(safeGetVar(mTest ? "y" : "n")).append(",");
        bldr.append(safeGetVar(mDescription ? "y" : "n")).append(",");
        bldr.append(safeGetVar(mQ1)).append(",");
        bldr.append(safeGetVar(mQ2)).append(",");
        bldr.append(safeGetVar(mQ3)).append(",");
        bldr.append(safeGetVar(mQ4)).append(",");
        bldr.append(safeGetVar(mQ5)).append(",");
        bldr.append(safeGetVar(mQ6)).append(",");
        // Drops trailing empty fields. If mQ4 to mQ6 are null, the line ends with mQ3's value. The
        // flags are never empty, so at most the six question fields are trimmed and the builder is
        // never emptied.
        while (bldr.charAt(bldr.length() - 1) == ',')
            bldr.deleteCharAt(bldr.length() - 1);
        return bldr.toString();
    }

    /**
     * Turns null into an empty CSV field so that appending never writes the text "null".
     */
    private String safeGetVar(String var)
    {
        return var == null ? "" : var;
    }


    public String getKeyWord()
    {
        return mKeyWord;
    }


    public void setKeyWord(String keyWord)
    {
        this.mKeyWord = keyWord;
    }

}
