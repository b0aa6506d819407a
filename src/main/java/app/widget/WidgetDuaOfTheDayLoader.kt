/*
 * Picks a random dua, builds its text from the database and shows it in an app widget. The query
 * and text building run in async within coroutineScope, on the caller's dispatcher. The result is
 * awaited on the main thread. There the RemoteViews get the text and a click that opens
 * ViewerActivity for that dua, and the widget is then updated. If the query returns no cursor, the
 * widget is left unchanged.
 */
package app.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import model.DuaEntry
import app.download.DuaDatabase
import com.veltenia.hisnulmuslim.data.models.DuaDetail
import com.veltenia.hisnulmuslim.viewer.ViewerActivity
import com.veltenia.hisnulmuslimbn.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import java.util.Random

class WidgetDuaOfTheDayLoader(
    private val views: RemoteViews,
    private val context: Context,
    private val appWidgetId: Int,
    private val appWidgetManager: AppWidgetManager) {


    suspend fun load(){

        coroutineScope{
            val duaOfTheDay =
                async {
                    val random = Random()
                    // nextInt(n) returns 0 to n-1, so totalDuas 10 gives ids 1 to 10; it throws
                    // unless totalDuas is positive.
                    val duaId = 1 + random.nextInt(DuaDatabase.totalDuas)
                    val duaDetail = DuaDetail(duaId)
                    val cursor = DuaDatabase.instance.queryDuaDetails(duaId)
                    var entry : DuaEntry? = null
                    // A null cursor leaves entry null, which skips the widget update below.
                    if (cursor != null) {
                        val length = cursor.count
                        val sb = StringBuilder()
                        sb.append(duaDetail.duaName)
                        sb.append("\n\n")
                        // Each row adds its three columns after the dua name, with a blank line
                        // after the second and third.
                        for (i in 0 until length) {
                            cursor.moveToNext()
                            sb.append(cursor.getString(0))
                            sb.append("\n")
                            sb.append(cursor.getString(1))
                            sb.append("\n\n")
                            sb.append(cursor.getString(2))
                            sb.append("\n\n")
                        }
                        cursor.close()
                        entry = DuaEntry(duaId, sb.toString())
                    }
                    entry
                }

            withContext(Dispatchers.Main){
                val entry = duaOfTheDay.await()
                if(entry != null) {
                    views.setTextViewText(R.id.tvDuaTranslation, entry.translation)
                    entry.toString()
                    val intent = Intent(context, ViewerActivity::class.java)
                    intent.putExtra("idnum", entry.id)
                    intent.putExtra("source", "Daily Notification")
                    val pendingFlags: Int
                    // FLAG_IMMUTABLE is only applied from API 23.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    } else {
                        pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT
                    }


                    views.setOnClickPendingIntent(
                        R.id.tvDuaTranslation,
                        PendingIntent.getActivity(context, appWidgetId, intent, pendingFlags)
                    )

                    appWidgetManager.updateAppWidget(appWidgetId, views)

                }
            }
        }



    }
}
