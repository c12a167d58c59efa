/*
 * Makes the preference fragment the activity's whole content, so the settings screen needs no
 * layout of its own.
 */
package com.pridelin.sensornode.preference;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows MyPreferenceFragment as the whole screen.
 */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment goes into android.R.id.content, the window's root content container;
        // MainActivityTest looks it up under that id.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new MyPreferenceFragment())
                .commit();
    }
}
