package com.zennedex.namingtherappy;

/**
 * Build constants of the lite edition.
 */
public final class BuildConfig {
    public static final String FLAVOR = "lite";
}
