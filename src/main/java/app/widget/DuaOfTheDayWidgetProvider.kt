/*
 * Refreshes every placed widget off the main thread. goAsync keeps the broadcast alive while a
 * coroutine waits for the database. The coroutine then loads a dua into a fresh RemoteViews for
 * each widget id.
 */
package app.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.widget.RemoteViews
import com.veltenia.hisnulmuslim.App
import com.veltenia.hisnulmuslimbn.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The home-screen widget: a random dua of the day, loaded once the database is open.
 */
class DuaOfTheDayWidgetProvider : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // goAsync keeps the broadcast alive after onUpdate returns, and the result must be
        // finished once the work is done.
        val pending = goAsync()
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // Waits with no time limit, polling every 100 ms.
                while (!App.app.databaseReady) delay(100)
                for (id in appWidgetIds) {
                    WidgetDuaOfTheDayLoader(RemoteViews(context.packageName, R.layout.widget_dua_of_the_day), context, id, appWidgetManager).load()
                }
            } finally {
                // The finally block makes finish run even when a load throws, ending the
                // broadcast.
                pending?.finish()
            }
        }
    }
}
