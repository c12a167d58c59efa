/*
 * Shows a settings screen whose preferences are inflated from the preferences XML resource when
 * the fragment creates them.
 */
package com.pridelin.sensornode.preference;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.pridelin.sensornode.R;

public class MyPreferenceFragment extends PreferenceFragmentCompat {
  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    // Load the preferences from an XML resource
    addPreferencesFromResource(R.xml.preferences);
  }
}
