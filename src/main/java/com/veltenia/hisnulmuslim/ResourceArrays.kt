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

/**
 * The arrays are read when the object is first used, so that use must come after App.onCreate has
 * assigned App.app.
 */
object ResourceArrays {
    val suraNames: Array<String> =
        App.app.resources.getStringArray(R.array.sura_transliteration)
    val hadithBookNames: Array<String> =
        App.app.resources.getStringArray(R.array.hadis_book_names)
    val appNames: Array<String> =
        App.app.resources.getStringArray(R.array.appsName)
    val urls: Array<String> =
        App.app.resources.getStringArray(R.array.urls)

    object IntentLauncher {

        // app[0] selects the target. For 1, app[1] is the sura and app[2] the aya. For 2, 7, 8 and
        // 9 it holds collection id, hadith number and book number. For 3 it holds group and child.
        // Any other value starts nothing.
        fun openContent(context: Context, app: IntArray) {
            var intent: Intent
            val bundle = Bundle()
            when (app[0]) {
                1 -> {
                    val s = app[1]
                    val a = app[2]
                    bundle.putInt("SURA", s)
                    bundle.putInt("AYA", a)
                    intent = Intent("quran.intent.action.QURAN")
                    intent.putExtras(bundle)
                    intent.data = Uri.parse("quran://$s/$a")
                    startSafely(context, intent, 1)
                }

                2, 7, 8, 9 -> {
                    val collectionId = app[1]
                    val hadithNo = app[2]
                    val bookNumber = app[3]
                    bundle.putInt("collection_id", collectionId)
                    bundle.putString("book_id", "" + hadithNo)
                    // The book number is passed zero-based, so 1 becomes 0.
                    bundle.putInt("hadithselected", bookNumber - 1)
                    intent = Intent("hadith.intent.action.HADITH")
                    intent.putExtras(bundle)
                    startSafely(context, intent, 2)
                }

                3 -> {
                    bundle.putInt("group", app[1])
                    bundle.putInt("child", app[2])
                    intent = Intent("hisnulmuslim.intent.action.Dua")
                    intent.putExtras(bundle)
                    startSafely(context, intent, 3)
                }
            }

        }

        // pos is 1-based and picks appNames[pos - 1], so pos 1 names appNames[0].
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the intent.
        fun startSafely(context: Context, intent: Intent, pos: Int) {
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (ignore: ActivityNotFoundException) {
                ignore.printStackTrace()
                val builder = AlertDialog.Builder(context)
                val s = String.format(
                    context.getString(R.string.need_to_download_app),
                    appNames[pos - 1]
                )
                builder.setTitle(s)
                builder.setMessage(R.string.download_question)
                builder.setPositiveButton(R.string.yes, LinkClickListener(context, pos))
                builder.setNegativeButton(R.string.no_text, NegativeClickListener())
                builder.show()
            }
        }
    }

}
