/*
 * Holds string arrays from the app's resources and opens linked content in companion apps. The
 * arrays are read through App.app when the object is first used, so that must happen after
 * App.onCreate has assigned it. IntentLauncher turns an int array into an implicit intent with a
 * custom action for Quran, hadith or dua content and starts it. If no activity handles the intent,
 * it shows a dialog naming the missing app and offering a download.
 */
package com.veltenia.hisnulmuslim

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.links.LinkClickListener
import app.links.NegativeClickListener
import com.veltenia.hisnulmuslimbn.R

object ResourceArrays {
    val suraNames: Array<String> =
        App.app.resources.getStringArray(R.array.sura_transliteration)
    val hadithBookNames: Array<String> =
        App.app.resources.getStringArray(R.array.hadis_book_names)
    val appNames: Array<String> =
        App.app.resources.getStringArray(R.array.appsName)
    val urls: Array<String> =
        App.app.resources.getStringArray(R.array.urls)

    /**
     * Needs only a Context and an int array. appNames from the enclosing object is read only when
     * no activity is found.
     */
    object IntentLauncher {

        // link[0] selects the target. For 1, link[1] is the sura and link[2] the aya. For 2, 7, 8 and
        // 9 it holds collection id, hadith number and book number. For 3 it holds group and child.
        // Any other value starts nothing.
        fun openContent(context: Context, link: IntArray) {
            var intent: Intent
            val bundle = Bundle()
            // Case 1 reads three elements, cases 2, 7, 8 and 9 read four, and case 3 reads three.
            when (link[0]) {
                1 -> {
                    val sura = link[1]
                    val aya = link[2]
                    bundle.putInt("SURA", sura)
                    bundle.putInt("AYA", aya)
                    intent = Intent("quran.intent.action.QURAN")
                    intent.putExtras(bundle)
                    intent.data = Uri.parse("quran://$sura/$aya")
                    startSafely(context, intent, 1)
                }

                2, 7, 8, 9 -> {
                    val collectionId = link[1]
                    val hadithNo = link[2]
                    val bookNumber = link[3]
                    bundle.putInt("collection_id", collectionId)
                    // book_id receives the hadith number as a string. hadithselected receives the
                    // book number minus one, so book 3 becomes 2.
                    bundle.putString("book_id", "" + hadithNo)
                    bundle.putInt("hadithselected", bookNumber - 1)
                    intent = Intent("hadith.intent.action.HADITH")
                    intent.putExtras(bundle)
                    // All four hadith link types use app number 2, so they share one entry in
                    // appNames and one download link.
                    startSafely(context, intent, 2)
                }

                3 -> {
                    bundle.putInt("group", link[1])
                    bundle.putInt("child", link[2])
                    intent = Intent("hisnulmuslim.intent.action.Dua")
                    intent.putExtras(bundle)
                    startSafely(context, intent, 3)
                }
            }

        }

        // appNumber is 1-based and picks appNames[appNumber - 1], so 1 names appNames[0].
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the intent.
        fun startSafely(context: Context, intent: Intent, appNumber: Int) {
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
                val builder = AlertDialog.Builder(context)
                val title = String.format(
                    context.getString(R.string.need_to_download_app),
                    appNames[appNumber - 1]
                )
                builder.setTitle(title)
                builder.setMessage(R.string.download_question)
                // The Yes button gets the same appNumber that picked the name in the title, so the
                // title and the download choice match.
                builder.setPositiveButton(R.string.yes, LinkClickListener(context, appNumber))
                builder.setNegativeButton(R.string.no_text, NegativeClickListener())
                builder.show()
            }
        }
    }

}
