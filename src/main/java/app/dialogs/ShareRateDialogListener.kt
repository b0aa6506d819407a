/*
 * Dialog listener with two roles chosen by type. With type 0 it handles a list choice, sharing
 * either promotional text or the app's own installed APK through a system chooser. With any other
 * type it stores 2 under show_rating_dialog and closes the dialog. Only that second role writes
 * the preference or dismisses.
 */
package app.dialogs

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.core.content.FileProvider
import android.preference.PreferenceManager
import logging.AppLogger
import com.veltenia.hisnulmuslimbn.R
import java.io.File

class ShareRateDialogListener(private val context: Context, private val type: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        // With type 0, which is the chosen list item: 0 shares text, 1 shares the APK, and other items
        // do nothing. Any other type acts as a dismiss button.
        when (type) {
            0 -> when (which) {
                0 -> {
                    val sendIntent = Intent()
                    sendIntent.action = Intent.ACTION_SEND
                    sendIntent.type = "text/plain"
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
                    // The body is share_app_detail and share_app_info joined by a newline.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_detail) + "\n" + context.getString(R.string.share_app_info))
                    context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.shareLink)))
                }
                1 -> {
                    try {
                        AppLogger.logger.debug("ShareApp Working")
                        // Looks up this app's own package; flag 0 asks for no extra metadata.
                        val info = context.packageManager.getApplicationInfo(context.packageName, 0)
                        // publicSourceDir is the installed APK path, which is shared through the
                        // app's FileProvider, as Android 7 and later refuse file Uris.
                        val originalApk = File(info.publicSourceDir)
                        val share = Intent()
                        share.action = Intent.ACTION_SEND
                        share.type = "application/vnd.android.package-archive"
                        // The authority must match a provider declared by the app, and that
                        // provider's paths must cover the APK path; otherwise getUriForFile throws
                        // IllegalArgumentException, which the catch below logs.
                        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.veltenia.hisnulmuslimbn.provider", originalApk))
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        // NEW_TASK lets the chooser start even when context is not an Activity;
                        // the share intent inside keeps its read grant.
                        context.startActivity(Intent.createChooser(share, context.getString(R.string.shareApk)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    } catch (t: Exception) {
                        AppLogger.logger.error("ShareApp %s", t.message)
                    }
                }
            }
            else -> {
                val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                prefs.edit().putInt("show_rating_dialog", 2).apply()
                dialogInterface.dismiss()
            }
        }
    }
}
