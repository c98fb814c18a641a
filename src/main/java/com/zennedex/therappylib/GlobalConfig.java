package com.zennedex.therappylib;

/**
 * {@code GlobalConfig} stores application wide configuration that has no distinction between the different
 * build flavors.
 */
public class GlobalConfig {
    /**
     * Stores the flavor specified in the build configuration.
     */
    public static final String APP_FLAVOR = (String) getBuildConfigValue("FLAVOR");

    // Pinterest attributes.
    public static final String PINTEREST_URL = "https://www.pinterest.com/examplecompany";
    public static final String PINTEREST_CLIENT_ID = "YOUR_PINTEREST_PARTNER_ID";

    // Our website.
    public static final String WEBSITE_URL = "http://company.example/";

    // Twitter related attributes.
    public static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    public static final String TWITTER_PAGE_NAME = "ExampleCompany";
    /**
     * The screen name is appended to this prefix to form the app URI.
     */
    public static final String TWITTER_PROFILE_PAGE_URL = "twitter://user?screen_name=";
    public static final String TWITTER_URL = "http://www.twitter.com/examplecompany";

    // Facebook related attributes.
    public static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    public static final String FACEBOOK_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";
    public static final String FACEBOOK_PROFILE_PAGE_URL = "fb://page/";
    public static final String FACEBOOK_URL = "http://www.facebook.com/examplecompany";

    public static final String EMAIL = "info@company.example";

    // Page listing the other apps.
    public static final String OTHER_APPS_URL = "http://company.example/apps";
    // The newsletter link.
    public static final String NEWS_LETTER_URL = "http://company.example/newsletter/";

    /**
     * Reads a public static field of the named BuildConfig class by reflection. If the class or
     * the field is missing or inaccessible, the stack trace is printed and null is returned, so
     * callers must handle null.
     */
    public static Object getBuildConfigValue(String fieldName) {
        Object value = null;
        try {
            Class<?> buildConfig = Class.forName("com.zennedex.namingtherappy.BuildConfig");
            value = buildConfig.getField(fieldName).get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return value;
    }
}
