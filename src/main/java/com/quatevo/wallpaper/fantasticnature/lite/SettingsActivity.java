/*
 * Shows the preference screen from R.xml.settings; the values it saves reach WallpaperView through
 * its shared preference listener.
 */
package com.quatevo.wallpaper.fantasticnature.lite;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** The wallpaper's settings, kept in the default SharedPreferences that the scene reads. */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
