/*
 * On click, logs an app_shared event and shows a dialog listing the share_operations items, each
 * choice handled by ShareRateDialogListener with 0 as its second argument. Returning true from
 * both callbacks consumes the click and accepts any new preference value unchecked.
 */
package app.ui

import analytics.Analytics
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import app.dialogs.ShareRateDialogListener
import com.veltenia.hisnulmuslim.settings.SettingsFragment
import com.veltenia.hisnulmuslimbn.R

class ShareAppClickListener(private val fragment: SettingsFragment) : Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        // requireContext throws IllegalStateException if the fragment is not attached.
        val context = fragment.requireContext()
        Analytics.logEvent("app_shared","Settings")
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.getString(R.string.share_app))
        builder.setItems(R.array.share_operations, ShareRateDialogListener(context, 0))
        builder.show()
        return true
    }

    /**
     * The new value is kept; onSharedPreferenceChanged schedules or cancels the reminder.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean = true
}
