package com.zennedex.namingtherappy.utils;

import java.util.ArrayList;

/**
 * Holds the words of the categories chosen for the current session, one list per category.
 */
public class Singleton {
    private static Singleton sInstance;

    private ArrayList<ArrayList<Word>> mCategoriesArray = new ArrayList<>();

    private Singleton() {
    }

    public static synchronized Singleton getInstance() {
        if (sInstance == null) {
            sInstance = new Singleton();
        }
        return sInstance;
    }

    public ArrayList<ArrayList<Word>> getCategoriesArray() {
        return mCategoriesArray;
    }

    public void setCategoriesArray(ArrayList<ArrayList<Word>> categoriesArray) {
        mCategoriesArray = categoriesArray;
    }
}
