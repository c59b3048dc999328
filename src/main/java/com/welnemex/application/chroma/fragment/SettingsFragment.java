package com.welnemex.application.chroma.fragment;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.welnemex.application.chroma.R;

/**
 * The app's settings: home view, reference light, results as percentage and auto-connect.
 */
public class SettingsFragment extends PreferenceFragment {

    public static final String TAG = SettingsFragment.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    /**
     * PREF_RESULTS_DISPLAY_MODE stays null until initPrefKeysConstants runs, because the key comes
     * from string resources and needs a Context.
     */
    public static class PreferenceKeys {
        /**
         * Key of the boolean "results as percentage" setting; set by initPrefKeysConstants.
         */
        public static String PREF_RESULTS_DISPLAY_MODE;

        /**
         * Must run before any code reads PREF_RESULTS_DISPLAY_MODE.
         */
        public static void initPrefKeysConstants(Context context) {
            PREF_RESULTS_DISPLAY_MODE = context.getString(R.string.setting_display_results_mode);
        }
    }
}
