/*
 * Holds the mutable state of one naming trial: the word and image shown, its position, which cues
 * were used and whether and how it was answered. The copy constructor and reset() both clear the
 * answer and cue state while keeping identity fields. Position, image, word and name survive
 * either one, so a trial can be replayed from a fresh start.
 */
package com.zennedex.namingtherappy.utils;

import java.util.ArrayList;

/**
 * Basic class for temporary data about a given word naming trial (ie. a single
 * instance in
 * which a word is used as a prompt).
 * 
 */
public class Trial
{
    /**
     * Basic member variables.
     */
    private int mPosition;
    private String mImage;
    private String mWordName;
    private Boolean mAnswered;
    /**
     * getUsedCues hands out this list itself, not a copy, so callers that add to it change the
     * trial directly.
     */
    private ArrayList<Integer> mUsedCues; // a list where each position stores
                        // whether the corresponding cue has been used
    private int mLastCueUsedBeforeCorrect;
    /**
     * Starts as an empty string rather than null, so callers can call string methods on it before
     * any cue is set.
     */
    private String mActiveCue;
    /**
     * Boxed Booleans accept null through their setters, and a caller that unboxes a null value
     * throws NullPointerException.
     */
    private Boolean mAnsweredCorrectly;
    private Boolean mAnsweredIncorrectly;
    
    /**
     * Null after the no-argument constructor, as is mWordName, until setWord and setWordName are
     * called.
     */
    private Word mWord;

    /**
     * Public constructors.
     */
    public Trial()
    {
        mPosition = 0;
        mImage = new String();
        mAnswered = false;
        mUsedCues = new ArrayList<Integer>();
        mLastCueUsedBeforeCorrect = 0;
        mActiveCue = new String();
        mAnsweredCorrectly = false;
        mAnsweredIncorrectly = false;
    }
    
    /**
     * Copies only identity fields; answer flags, cues and the active cue start fresh, exactly as
     * reset() leaves them.
     */
    public Trial(Trial another)
    {
        mPosition = another.getPosition();
        mImage = another.getImage();
        mAnswered = false;
        mUsedCues = new ArrayList<Integer>();
        mLastCueUsedBeforeCorrect = 0;
        mActiveCue = new String();
        mAnsweredCorrectly = false;
        mAnsweredIncorrectly = false;
        // The Word reference is shared, so both trials point to the same Word object and a change
        // to it shows in both.
        mWord = another.getWord();
        mWordName = another.getWordName();
    }

    /**
     * Standard getters and setters.
     */
    public final int getPosition()
    {
        return mPosition;
    }

    public final void setPosition(int position)
    {
        mPosition = position;
    }

    public final String getImage()
    {
        return mImage;
    }

    public final void setImage(String image)
    {
        mImage = image;
    }

    public final Boolean getAnswered()
    {
        return mAnswered;
    }

    public final void setAnswered(Boolean answered)
    {
        mAnswered = answered;
    }

    public final ArrayList<Integer> getUsedCues()
    {
        return mUsedCues;
    }

    public final void setUsedCues(ArrayList<Integer> usedCues)
    {
        mUsedCues = usedCues;
    }

    public final int getLastCueUsedBeforeCorrect()
    {
        return mLastCueUsedBeforeCorrect;
    }

    public final void setLastCueUsedBeforeCorrect(int lastCueUsedBeforeCorrect)
    {
        mLastCueUsedBeforeCorrect = lastCueUsedBeforeCorrect;
    }

    public final String getActiveCue()
    {
        return mActiveCue;
    }

    public final void setActiveCue(String activeCue)
    {
        mActiveCue = activeCue;
    }

    public final Boolean getAnsweredCorrectly()
    {
        return mAnsweredCorrectly;
    }

    public final void setAnsweredCorrectly(Boolean answeredCorrectly)
    {
        mAnsweredCorrectly = answeredCorrectly;
    }

    public final String getWordName()
    {
        return mWordName;
    }

    public final void setWordName(String wordName)
    {
        mWordName = wordName;
    }

    public final Boolean getAnsweredIncorrectly()
    {
        return mAnsweredIncorrectly;
    }

    public final void setAnsweredIncorrectly(Boolean answeredIncorrectly)
    {
        mAnsweredIncorrectly = answeredIncorrectly;
    }

    /**
     * Public helper functions.
     */
    /**
     * Resets an individual trial to default values.
     */
    public final void reset()
    {
        mAnswered = false;
        // A new list replaces the old one, so a list obtained earlier from getUsedCues no longer
        // reflects this trial after reset.
        mUsedCues = new ArrayList<Integer>();
        mLastCueUsedBeforeCorrect = 0;
        mActiveCue = new String();
        mAnsweredCorrectly = false;
        mAnsweredIncorrectly = false;
    }

    public final Word getWord()
    {
        return mWord;
    }

    public final void setWord(Word word)
    {
        this.mWord = word;
    }

}
