/*
 * Builds the settings list from an XML preference resource and keeps the shown summaries in step
 * with the stored values. onCreateView looks up the preferences and sets their click handlers. For
 * the lite version those handlers only show a dialog; otherwise they open the syllable picker and
 * the word-list screen. A listener on the default shared preferences is registered in onCreateView
 * and removed in onDestroyView, and it reruns initPreferenceSummaries after any change.
 * onActivityCreated fills the summaries once at start. The chosen syllable counts are stored under
 * num_of_syll as JSON array text, which two helpers parse into five flags.
 */
package com.zennedex.namingtherappy.screens.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.screens.customizewordlist.CustomizeWordListActivity;
import com.zennedex.namingtherappy.screens.dialogs.LiteDialogFragment;
import com.zennedex.namingtherappy.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends PreferenceFragmentCompat {
    //region Member Variables
    private int mDisabledSyllableItem = -1;
    /**
     * The expression always evaluates to true, so the lite XML resource and the lite click
     * handlers are the ones used.
     */
    private boolean mIsLiteVersion = "lite".contains("lite");

    private ArrayList<SettingsListItem> numOfSyllValues;
    private SettingsDialogAdapter settingsAdapter;
    //endregion

    //region Preference Object Variables
    private Preference numOfSyllPreference;
    private Preference mCustomizeWordListBtn;
    private ListPreference mNumOfTrialsPreference;
    private ListPreference mCuesPreference;
    private EditTextPreference mEmailPreference;

    private ListPreference mLanguagePreference;

    /**
     * Set in onCreateView. getSummaryOfNumberOfSyllables reads through this field, so summaries
     * can only be built after the view exists.
     */
    private SharedPreferences sharedPreferences;
    //endregion

    //region Override Functions
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // The chosen resource has to define every key looked up in onCreateView, because the
        // listener and summary calls there use each found preference without a null check.
        addPreferencesFromResource(mIsLiteVersion ? R.xml.nt_settings_lite : R.xml.nt_settings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Locks this screen to landscape, turned either way as the sensor reports.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Log screen with flurry
        if (Util.shouldCollectData(getActivity())) {
            FlurryAgent.logEvent("Settings Screen");
        }
        // The superclass creates the preference list view. The rest of this method only looks up
        // preferences and wires listeners, then returns that view unchanged.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Set listener for preference changes so we can update the preferences summary
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Registered here and removed in onDestroyView, so the listener is active only while the
        // fragment has a view.
        sharedPreferences.registerOnSharedPreferenceChangeListener(mSharedPrefListener);

        // Init instances of preferences
        mEmailPreference = (EditTextPreference)findPreference(getString(R.string.email_results_to));
        mNumOfTrialsPreference = (ListPreference)findPreference(getString(R.string.number_of_trials));
        mCuesPreference = (ListPreference)findPreference(getString(R.string.describe_mode_cues));
        numOfSyllPreference = findPreference(getString(R.string.number_of_syllables));
        mCustomizeWordListBtn = findPreference(getString(R.string.customize_word_list));

        mLanguagePreference = (ListPreference)findPreference(getString(R.string.settings_language_key));
        // This call sets the language entry's first summary at once and attaches the static change
        // listener that updates it later.
        bindPreferenceSummaryToValue(mLanguagePreference);

        // In the lite version four entries are sent to the disabled-feature dialog, while the
        // language and email entries keep their normal behaviour. In the full version the trials
        // and cues lists get no click listener and keep their default behaviour.
        if (mIsLiteVersion) {
            numOfSyllPreference.setOnPreferenceClickListener(liteVersionDisabledItemClick);
            mNumOfTrialsPreference.setOnPreferenceClickListener(liteVersionDisabledItemClick);
            mCustomizeWordListBtn.setOnPreferenceClickListener(liteVersionDisabledItemClick);
            mCuesPreference.setOnPreferenceClickListener(liteVersionDisabledItemClick);
        } else {
            numOfSyllPreference.setOnPreferenceClickListener(onNumberOfSyllClick);
            mCustomizeWordListBtn.setOnPreferenceClickListener(onCustomizeWordListClick);
        }

        // Init syllableSelection list
        numOfSyllValues = new ArrayList<>();

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Remove padding inside fragment view
        if(getListView() != null) {
            getListView().setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(mSharedPrefListener);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so every preference field and sharedPreferences are already set
        // when the summaries are filled.
        super.onActivityCreated(savedInstanceState);
        // Set summaries in all preferences that need them
        initPreferenceSummaries();
    }
    //endregion

    private void clearBackground(View view) {
        // Clears the background of this view and then, depth first, of every descendant; a
        // resource id of 0 removes the background.
        view.setBackgroundResource(0);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;

            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                clearBackground(viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * Builds a label such as "1, 3, 5+" from the stored flags. The stored value must be a JSON
     * array whose i-th element is an object that holds the key "i" with a boolean.
     */
    private String getSummaryOfNumberOfSyllables() {
        String summary = "";
        String numOfSyll = sharedPreferences.getString("num_of_syll", "-1");
        boolean booleanValues[] = {true, true, true, true, true};
        // Only a stored value other than empty or "-1" is parsed. The fallback array of five trues
        // is never used for the label, so with nothing stored the summary stays an empty string.
        if (!numOfSyll.isEmpty() && !numOfSyll.equals("-1")) {
            // A fresh array starts all false, so any index that is missing from the JSON, or not
            // reached before a parse error, counts as unchecked.
            booleanValues = new boolean[5];
            try {
                JSONObject jsonObject;
                JSONArray jsonArray = new JSONArray(numOfSyll);

                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    // Each object is looked up by its own position as a string key, so element 2
                    // must look like {"2": true}.
                    booleanValues[i] = jsonObject.getBoolean("" + i);
                }
            } catch (JSONException e) {
                // A parse error is only printed; the flags read so far are kept and the label is
                // still built from them.
                e.printStackTrace();
            }
            // Add the number of syllables to string
            for (int i = 0; i < booleanValues.length; i++) {
                // Example: [{"0":true},{"1":false},{"2":true},{"3":false},{"4":true}] builds "1,
                // 3, " and then "5+  ", and the loop stops there. Dropping the last two characters
                // gives "1, 3, 5+".
                if (booleanValues[i]) {
                    // The last index stands for five or more, so it gets a "+" and two trailing
                    // spaces in place of the usual comma and space, and the trim below removes
                    // those spaces.
                    if (i == 4) {
                        summary += "" + (i + 1) + "+  ";
                        break;
                    }
                    summary += "" + (i + 1) + ", ";
                }
            }
            // Remove last two characters
            summary = summary.substring(0, summary.length()-2);
        }
        return summary;
    }

    /**
     * Returns the five flags used to pre-check the syllable dialog. With no stored value all five
     * start checked. An empty string is not treated as a special case here: it fails to parse and
     * leaves all five flags false.
     */
    private boolean[] getSyllables() {
        // Reads from a fresh lookup of the default preferences instead of the cached field, so it
        // does not depend on onCreateView having run.
        String numOfSyll = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("num_of_syll", "-1");
        boolean booleanValues[] = {true, true, true, true, true};
        if (!numOfSyll.equals("-1")) {
            booleanValues = new boolean[5];
            try {
                JSONObject jsonObject;
                JSONArray jsonArray = new JSONArray(numOfSyll);

                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    booleanValues[i] = jsonObject.getBoolean("" + i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return booleanValues;
    }

    private void showLiteDialog() {
        DialogFragment dialogFragment = LiteDialogFragment.newInstance(R.string.disabled_text);
        // Attached to the activity's fragment manager rather than to this fragment's child
        // manager, with no tag.
        dialogFragment.show(getActivity().getSupportFragmentManager(), null);
    }

    private void initPreferenceSummaries() {
        // Email shows its raw text. The two lists show the display label of their stored value,
        // which is null when the value matches no entry. The syllable entry shows the label built
        // from num_of_syll.
        mEmailPreference.setSummary(mEmailPreference.getText());
        mNumOfTrialsPreference.setSummary(mNumOfTrialsPreference.getEntry());
        mCuesPreference.setSummary(mCuesPreference.getEntry());
        numOfSyllPreference.setSummary(getSummaryOfNumberOfSyllables());
    }

    /**
     * Static, so it depends only on the shared static listener. Calling that listener at once sets
     * the summary from the stored string, using "" when the key has no value.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
        // The framework PreferenceManager is used here; its default preferences are the same file
        // that the support library reads, so both see one value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                android.preference.PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    //region Listeners
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();
            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue returns -1 when the value is not one of the entry values, and
                // the summary is then cleared to null.
                int index = listPreference.findIndexOfValue(stringValue);
                // Set the summary to reflect the new value.
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }
            // Returning true lets the framework store the new value.
            return true;
        }
    };

    Preference.OnPreferenceClickListener onNumberOfSyllClick = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // The five labels line up with indices 0 to 4 of the stored flags, and the last one
            // covers five or more.
            final CharSequence numOfSyllDialogItems[] = {"1", "2", "3", "4", "5+"};
            final boolean syllables[] = getSyllables();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.settings_number_of_syllables);
            // Passing the flags array makes the dialog open with the saved selection. When OK is
            // pressed, the ticks are read back from the dialog's list view.
            builder.setMultiChoiceItems(numOfSyllDialogItems, syllables, null);
            // The OK button gets a null listener here. Its real click handler is set once the
            // dialog is shown, so that handler can keep the dialog open.
            builder.setPositiveButton(R.string.button_ok, null);
            builder.setNegativeButton(R.string.button_cancel, null);
            final AlertDialog dialog = builder.create();

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    // getButton returns the button only once the dialog has been shown, which is
                    // why this runs in the show listener. Replacing the button's click listener
                    // stops the dialog from closing by itself.
                    Button okBtn = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog alertDialog = (AlertDialog) dialog;
                            ListView alertDialogList = alertDialog.getListView();
                            ArrayList<Boolean> numOfSyllList = new ArrayList<>();
                            int countChecked = 0;

                            for (int i = 0; i < alertDialogList.getCount(); i++) {
                                numOfSyllList.add(alertDialogList.isItemChecked(i));
                                if (alertDialogList.isItemChecked(i)) {
                                    countChecked++;
                                }
                            }

                            // At least one count must stay ticked. With none ticked, a toast
                            // appears and the dialog stays open; otherwise the flags are saved in
                            // list order and the dialog is closed.
                            if (countChecked < 1) {
                                Toast.makeText(getActivity(), R.string.number_of_syllables_alert,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Util.saveNumberOfSyllablesPref(numOfSyllList, getActivity());
                                alertDialog.dismiss();
                            }
                        }
                    });
                }
            });

            dialog.show();
            return false;
        }
    };

    Preference.OnPreferenceClickListener liteVersionDisabledItemClick = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Every lite-disabled entry shares this handler, so all of them show the same dialog
            // text.
            showLiteDialog();
            return false;
        }
    };

    Preference.OnPreferenceClickListener onCustomizeWordListClick = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intent customizeIntent = new Intent(getActivity(), CustomizeWordListActivity.class);
            // Opens the word-list screen as a separate activity on top of the settings screen.
            startActivity(customizeIntent);
            return false;
        }
    };

    /**
     * Fires for any key in the default preferences, so every change refreshes all four summaries.
     * The language entry is not among them and is kept current by its own change listener.
     */
    SharedPreferences.OnSharedPreferenceChangeListener mSharedPrefListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // Update the shown summaries of the preferences
                    initPreferenceSummaries();
                }
            };
    //endregion
}
