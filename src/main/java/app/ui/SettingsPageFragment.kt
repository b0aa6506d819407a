/*
 * Builds the whole preference screen from the keymap XML resource; rootKey is not passed on.
 */
package app.ui

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.veltenia.hisnulmuslimbn.R

/**
 * The keyboard map help page of the settings.
 */
class SettingsPageFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.keymap)
    }
}
