package com.zennedex.namingtherappy.utils;

import android.view.animation.AlphaAnimation;

import com.zennedex.namingtherappy.R;

public final class Constants
{
    static final String APP_FLAVOR = (String) Util.getBuildConfigValue("FLAVOR");

    // Extension file - APK expansion files for package
    public static final int MAIN_EXPANSION_VERSION = 12;
    public static final int PATCH_EXPANSION_VERSION = 1;
    public static final String PATH_TO_EXTRACT_EXPANSION_ZIP = "/Android/data/com.zennedex.namingtherappy/files/com.zennedex.namingtherappy";
    public static final String PICTURES_DIR = "/photos/";
    public static final String THUMB_DIR = "/Thumbs/";
    public static final String SOUNDS_DIR = "/sounds/";
    public static final String SOUND_FILE_EXTENSION = ".m4a";
    public static final String PHRASE_COMPLETION_SOUND_SUFIX = "_1";
    public static final String DEFINITION_SOUND_SUFIX = "_2";
    public static final String FIRST_SOUND_SUFIX = "_3";
    public static final String FULL_SPOKEN_WORD_SUFIX = "";
    public static final String COLLECT_DATA_TOGGLE = "collect_data";
    public static final int NUMBER_OF_FILES_IN_ZIP = 10727;
    public static final int NUMBER_OF_FILES_IN_ZIP_LITE = 258;
    public static final String EXPANSION_DOWNLOAD_STATUS = "expansion_download_status";
    public static final String EXPANSION_NOT_DOWNLOADED = "expansion_not_downloaded_yet";
    public static final String EXPANSION_DOWNLOADED_NOT_UNZIPPED = "expansion_downloaded_but_not_yet_unzipped";
    public static final String EXPANSION_UNZIPPED = "expansion_downloaded_and_unzipped";
    public static final String APP_SUFFIX = "nt_";

    public static final String CATEGORY_NAME = "category_name";

    // Image fade duration in milliseconds
    public static final int IMAGE_FADE_DURATION = 500;

    // Various web URLs
    public final static String FACEBOOK_PAGE_ID = "000000000000000"; // Page ID code.
    public final static String FACEBOOK_PACKAGE_NAME = "com.facebook.katana"; // Package
                                                                              // name.
    public final static String FACEBOOK_URL = "http://www.facebook.com/samplespeechapps"; // URL
                                                                                          // address.
    public final static String FACEBOOK_PROFILE_PAGE_URL = "fb://profile/"; // Page
                                                                            // Prefix
                                                                            // used
                                                                            // when
                                                                            // accessing
                                                                            // using
                                                                            // the
                                                                            // app.

    public static final String TWITTER_URL = "http://www.twitter.com/samplespeechapps";
    public static final String TWITTER_PAGE_NAME = "SampleSpeechApps";
    public static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    public static final String TWITTER_PROFILE_PAGE_URL = "twitter://user?screen_name=";

    public static String NEWS_LETTER_URL = "http://sample-speech-apps.example/newsletter/";

    public static final String EMAIL = "info@sample-speech-apps.example";
    public static final String MAILTO_URL = "mailto:";
    public static final String WEBSITE_URL = "http://sample-speech-apps.example/";
    public static final String IMAGES_PATH = "images/";

    public static final String NAME_CUSTOM_CATEGORY = "custom_name";

    public final static int HOME_ICON = R.drawable.ic_actionbar_home;
    public final static int SETTINGS_ICON = R.drawable.ic_actionbar_settings;

    public final static String PREF_KEY_CATEGORIES = "categories";

    public static final String TYPE_NEW = "type";
    public static final String TRIAL = "*Trial*";

    public final static String REGEXP_AT_LEAST_ONE_LETTER = ".*[\\p{L}]+.*";

     public static String OTHER_APPS_URL = "http://www.sample-speech-apps.example/apps";
     public static String OTHER_APPS_AMAZON_URL = "http://www.sample-speech-apps.example/apps";

    // Cue types
    public final static int COMPLETE_WORD_CUE = 2;
    public final static int FIRST_LETTER_CUE = 1;
    public final static int FIRST_SOUND_CUE = 3;
    public final static int DEFINITION_CUE = 4;
    public final static int PHRASE_COMPLETION_CUE = 5;
    public final static int FULL_SPOKEN_WORD = 6;

    public final static int STOP_ICON = R.drawable.ic_stop;

    public final static int RECORD_ICON = R.drawable.ic_record;

    public final static int INFO_ICON = R.drawable.ic_actionbar_info;

    public static final AlphaAnimation MAIN_BTN_ALPHA_DOWN = new AlphaAnimation(1.0f, 0.8f);

    public static String DIALOG_HEADER = "Connect";

    public static String PLAY_STORE_URL = "http://play.google.com/";

    // Array of all icons corresponding to word meaning
    public static final int[] ICONS_ARRAY = new int[] {
            R.drawable.ic_question_size, R.drawable.ic_question_color,
            R.drawable.ic_question_functionality, R.drawable.ic_question_feel,
            R.drawable.ic_question_association, R.drawable.ic_question_appearance,
            R.drawable.ic_question_smell, R.drawable.ic_question_sound,
            R.drawable.ic_question_taste, R.drawable.ic_question_material,
            R.drawable.ic_question_functionality, R.drawable.ic_question_shape,
            R.drawable.ic_question_sound, R.drawable.ic_question_type,
            R.drawable.ic_question_time, R.drawable.ic_question_location, 
            R.drawable.ic_question_location, R.drawable.ic_question_location, 
            R.drawable.ic_question_location, R.drawable.ic_question_person, 
            R.drawable.ic_question_appearance, R.drawable.ic_question_association, 
            R.drawable.ic_question_location, R.drawable.ic_question_what, 
            R.drawable.ic_question_person, R.drawable.ic_question_why};

    public static final String[] QUESTION_TYPES = new String[] {"Size", "Colour",
        "Function", "Texture", "Association", "Appearance",
        "Smell", "Sound",
        "Taste", "Material", "Function2",
        "Shape", "Sound2", "Category",
        "Time", "Location", "Location2",
        "Location3", "Location4", "Person",
        "VerbDescription", "VerbAssociation", "VerbLocation", 
        "VerbTool", "VerbPerson", "VerbReason"};

    /**
     * Image cues
     */
    public static final int[] CUE_MEANING = new int[] {R.id.question_size_btn,
            R.id.question_color_btn, R.id.question_function_btn,
            R.id.question_texture_btn, R.id.question_association_btn,
            R.id.question_appearance_btn};
    public static final int[] CUE_SOUNDS = new int[] {R.id.first_letter_sound_btn,
            R.id.definition_sound_btn, R.id.first_sound_btn, R.id.repeat_word_sound_btn};

    /**
     * String separators used to differentiate different objects added together
     */
    public final static String LISTPREF_SEPARATOR = "\u0001\u0007\u001D\u0007\u0001"; // Separator
                                                                                       // for
                                                                                       // list
                                                                                       // preference
                                                                                       // values
    public final static String CUSTOM_ITEM_SEPARATOR = "_!_";

    public static final String CUSTOMIZE_WORD_LIST_PREF = "word_list_pref";

    public static final String CHILD_FRIENDLY_KEY = APP_SUFFIX + "child_friendly_mode";

    public static final String ADD_NEW_CATEGORY = "Add new Category";
    public static final String ADD_NEW_ITEM = "Add New Item";

    public static final int MAX_CATEGORIES_IN_LITE_VERSION = 2;
	public static String[] languages = new String[]{"", "_de", "_es", "_fr", "_uk"};

    private Constants()
    {

    }
}
