/*
 * Pairs a display name with a checked flag. Items sort by name using String.compareTo, which is
 * case-sensitive, so "Zebra" sorts before "apple".
 */
package com.zennedex.namingtherappy.screens.settings;

public class SettingsListItem implements Comparable<SettingsListItem> {
    private String mName;
    private Boolean mIsChecked;

    /**
     * Defaults to an empty name with the item checked.
     */
    public SettingsListItem() {
        this.setName(new String());
        this.setIsChecked(true);
    }

    public SettingsListItem(String name, Boolean value) {
        this.setName(name);
        this.setIsChecked(value);
    }

    public final String getName() {
        return mName;
    }

    public final void setName(String mName) { this.mName = mName; }

    public final Boolean getIsChecked() {
        return mIsChecked;
    }

    public final void setIsChecked(Boolean mValue) { this.mIsChecked = mValue; }

    @Override
    public final int compareTo(SettingsListItem another) {
        return getName().compareTo(another.getName());
    }
}
