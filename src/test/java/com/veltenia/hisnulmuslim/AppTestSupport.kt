/*
 * Helpers that let Robolectric tests wait on real background threads. awaitAppStart and awaitThat
 * poll with short real sleeps for up to 20 s. awaitThat drains the main looper between polls, so
 * posted work runs.
 */
package com.veltenia.hisnulmuslim

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.preference.PreferenceManager
import org.robolectric.Shadows.shadowOf

/**
 * Waits until App.onCreate's background work (database, preferences, bookmarks) is done, with
 * the launch count at least the one given.
 */
fun awaitAppStart(launchCount: Int = 1) {
    val prefs = PreferenceManager.getDefaultSharedPreferences(App.app)
    val end = System.currentTimeMillis() + 20_000
    // The two folders are Last read and Default, which the bookmark tests expect at the start.
    while (System.currentTimeMillis() < end && !(App.app.databaseReady && App.app.bookmarks.folders.size >= 2 &&
            prefs.getInt("app_launch_count", 0) >= launchCount)) {
        Thread.sleep(20)
    }
    // The bookmark work polls the database flag every 100 ms before it finishes.
    Thread.sleep(300)
    idleMain()
}

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Waits for a condition that background work makes true.
 */
fun awaitThat(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    // Both waits end silently on timeout, leaving the failure to the caller's assertions.
    while (!condition() && System.currentTimeMillis() < end) {
        Thread.sleep(20)
        idleMain()
    }
}

/**
 * Lays a list out on a tall screen, so that its rows exist.
 */
fun laidOut(list: RecyclerView): RecyclerView {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 5000)
    return list
}

/**
 * The !! throws when the position has no laid-out holder.
 */
fun row(list: RecyclerView, position: Int): View = laidOut(list).findViewHolderForAdapterPosition(position)!!.itemView
