/*
 * Handles a settings preference click by its type code: 0 starts downloading all audio through the
 * hosting activity, and any other value opens SettingsPageFragment over the settings container on
 * the back stack. Returning true marks the click as consumed.
 */
package app.ui

import android.content.Context
import androidx.preference.Preference
import com.veltenia.hisnulmuslim.settings.SettingsFragment
import com.veltenia.hisnulmuslimbn.R
import app.base.BaseActivity

class SettingsClickListener(private val fragment: SettingsFragment, private val type: Int) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        when (type) {
            0 -> {
                // The cast throws ClassCastException if settingsActivity is not a BaseActivity.
                val activity = fragment.settingsActivity as BaseActivity
                val context: Context = fragment.requireActivity().applicationContext
                activity.downloadAllAudios(context, "Settings")
            }
            else -> {
                val transaction = fragment.requireActivity().supportFragmentManager.beginTransaction()
                transaction.add(R.id.settingsfragment, SettingsPageFragment())
                transaction.addToBackStack(null)
                transaction.commit()
            }
        }
        return true
    }
}
