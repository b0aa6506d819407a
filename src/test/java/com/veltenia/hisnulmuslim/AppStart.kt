/*
 * Launches the app the way a device would and records what its first screen shows, for a manual
 * look rather than an assertion. The server must be up and the audio URLs set before any activity
 * starts. The providers are created before the launcher activity so that the app's start-up can
 * use them.
 */
package com.veltenia.hisnulmuslim

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import server.LocalFileServer
import com.veltenia.hisnulmuslimbn.BuildConfig
import java.io.File

/**
 * The start, not a test (README: `mvn -B test -Dtest=AppStart`): the app launched in Robolectric
 * from the manifest's launcher activity, with the stubs/ server answering on 127.0.0.1:8089 (the
 * announcement and audio settings point there). It prints the screen's visible texts and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    @Suppress("UNCHECKED_CAST")
    fun start() {
        val server = LocalFileServer(File("stubs/files"), 8089).start()
        // Both audio URLs point at the local server before the app reads them.
        BuildConfig.AUDIO_FILES_URL = server.url
        BuildConfig.AUDIO_CDN_URL = server.url
        val context = RuntimeEnvironment.getApplication()
        val packageManager = context.packageManager
        // Robolectric does not create the manifest's providers by itself.
        packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            // Passing the ProviderInfo gives each provider its manifest authority.
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        val launch = packageManager.getLaunchIntentForPackage(context.packageName)
        // Without a launcher activity the run prints a note and ends without failing.
        if (launch == null) {
            println("no launcher yet")
            return
        }
        // What the app's background start-up and the first network answers need, in host time.
        Thread.sleep(2000)
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch)
            .setup().get()
        // Twenty real 100 ms sleeps, each followed by draining the main looper, let posted
        // start-up work and network answers reach the screen.
        for (i in 1..20) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val root = activity.window.decorView
        printTexts(root)
        // The bitmap takes the decor's laid-out size; createBitmap rejects a zero width or height.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality of 100 has no effect.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/start.png")
        server.stop()
    }

    /**
     * Walks the tree depth first; isShown is false under any hidden ancestor, so a hidden subtree
     * is skipped whole.
     */
    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
