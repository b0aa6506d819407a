/*
 * Robolectric tests of dua audio: downloading from a local file server into app storage, playback
 * through the static AudioPlayer, folder playlists, and bulk download with its toasts and
 * notifications, plus two drawing checks. Each test starts from a settled app, a fresh served
 * directory, a fake MediaStore and a cleared player.
 */
package com.veltenia.hisnulmuslim

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.provider.MediaStore
import android.view.Window
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import app.download.AudioStorage
import app.download.DownloadNotifier
import app.ui.CheckmarkDrawable
import audio.AudioPlayer
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.veltenia.hisnulmuslim.main.MainActivity
import com.veltenia.hisnulmuslim.viewer.ViewerActivity
import com.veltenia.hisnulmuslimbn.BuildConfig
import com.veltenia.hisnulmuslimbn.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import server.LocalFileServer
import java.io.File
import java.nio.file.Files
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AudioTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var served: File
    private lateinit var server: LocalFileServer

    @Before
    fun start() {
        awaitAppStart()
        App.showWelcome = false
        // A new temporary directory per test, so files served earlier are gone.
        served = Files.createTempDirectory("audio").toFile()
        server = LocalFileServer(served).start()
        BuildConfig.AUDIO_FILES_URL = server.url
        BuildConfig.AUDIO_CDN_URL = server.url
        // Media store calls reach MediaStoreFake, which is registered under the real authority.
        Robolectric.setupContentProvider(MediaStoreFake::class.java, MediaStore.AUTHORITY)
        // Every data source reports a 1000 ms duration and no preparation delay, so idling past
        // 1100 ms finishes a track.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(1000, 0) }
        // AudioPlayer keeps static state, which is cleared so that one test's player does not
        // carry into the next.
        AudioPlayer.mediaPlayer = null
        AudioPlayer.currentAudio = null
        AudioPlayer.looping = false
    }

    @After
    fun stop() = server.stop()

    /**
     * The bytes are zeros and only the size matters, 6000 by default, at the path the download
     * requests.
     */
    private fun serve(name: String, size: Int = 6000) =
        File(served, "files/v1/audio/hisnul-muslim/$name").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }

    private fun viewer(extras: Intent.() -> Unit): ViewerActivity {
        val activity = Robolectric.buildActivity(ViewerActivity::class.java, Intent(app, ViewerActivity::class.java).apply(extras)).setup().get()
        idleMain()
        return activity
    }

    private fun play(activity: ViewerActivity) = activity.findViewById<FloatingActionButton>(R.id.btnPlay).performClick()

    @Test
    fun playDownloadsTheMissingAudioThenPlaysPausesAndRepeats() {
        serve("n1.mp3")
        // The audio for dua 2 is n1.mp3, which the first play downloads before playing.
        val activity = viewer { putExtra("idnum", 2) }
        play(activity)
        awaitThat { AudioPlayer.isPlaying() }
        // The kept file has all 6000 served bytes.
        assertEquals(6000L, activity.currentDua.audioFile.length())
        assertTrue(ShadowToast.showedToast(app.getString(R.string.downloaded)))
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(app.getString(R.string.downloaded), shadowOf(notification).contentText)
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        // The repeat menu item is visible once the audio exists.
        assertTrue(menu.findItem(R.id.repeatMenu).isVisible)

        // Choosing repeat sets the activity's flag and loops the player; a second play tap then
        // pauses.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.repeatMenu))
        assertTrue(activity.isRepeat && AudioPlayer.mediaPlayer!!.isLooping)
        play(activity)
        assertFalse(AudioPlayer.isPlaying())
    }

    @Test
    fun aMissingOrBrokenDownloadIsReportedAndNotKept() {
        // Dua 3 needs n2.mp3, which is not served yet, so the download fails and no file is left.
        val activity = viewer { putExtra("idnum", 3) }
        play(activity)
        awaitThat { ShadowToast.showedToast(app.getString(R.string.download_failed)) }
        assertFalse(activity.currentDua.audioFile.exists())

        // A 100-byte file downloads but is reported corrupt, deleted and not played.
        serve("n2.mp3", 100)
        play(activity)
        awaitThat { ShadowToast.showedToast(app.getString(R.string.downloaded_corrupt)) }
        assertFalse(activity.currentDua.audioFile.exists())
        assertFalse(AudioPlayer.isPlaying())
    }

    @Test
    fun aPlayedFolderPlaysDuaAfterDuaAndStopsAfterTheLast() {
        serve("n1.mp3")
        serve("n2.mp3")
        // Opening a folder list of duas 2 and 3 with play set starts playback without a tap.
        val activity = viewer { putExtra("idnum", 2).putExtra("viewType", 0).putExtra("duaLists", "2,3").putExtra("play", true) }
        awaitThat { AudioPlayer.isPlaying() }
        assertEquals("n1.mp3", AudioPlayer.currentAudio!!.name)
        // Past the 1000 ms track, n1 completes and the player moves to n2, paging the viewer to
        // item 1.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        awaitThat { AudioPlayer.currentAudio?.name == "n2.mp3" && AudioPlayer.isPlaying() }
        assertEquals(1, activity.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals("n2.mp3", AudioPlayer.currentAudio!!.name)
        // After the last dua, playback stops and the page stays on item 1.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertFalse(AudioPlayer.isPlaying())
        assertEquals(1, activity.findViewById<ViewPager>(R.id.viewPager).currentItem)
    }

    @Test
    fun downloadAllFetchesEveryAudioOrReportsOfflineAndFailure() {
        // Granted up front so that the download need not ask for them.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_AUDIO)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // With no active network the error toast comes at once, without waiting.
        connectivity.setActiveNetworkInfo(null)
        activity.downloadAllAudios(activity, "test")
        assertEquals(app.getString(R.string.download_error_network), ShadowToast.getTextOfLatestToast())

        connectivity.setActiveNetworkInfo(network)
        // Back online but with nothing served, the downloads fail.
        activity.downloadAllAudios(activity, "test")
        awaitThat { ShadowToast.getTextOfLatestToast() == app.getString(R.string.download_failed) }
        assertEquals(app.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast())

        // Serves n0 to n328, skipping every index whose successor is a chapter id and four more
        // listed indices.
        val names = (0 until 329).filter { !AudioStorage.chapterIds.contains(it + 1) && it !in listOf(73, 95, 105, 249) }.map { "n$it.mp3" }
        names.forEach { serve(it) }
        activity.downloadAllAudios(activity, "test")
        awaitThat { ShadowToast.getTextOfLatestToast() == app.getString(R.string.all_audio_downloaded) }
        assertTrue(AudioStorage.isAllAudioDownloaded())
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A fresh main screen hides the download action once every audio is present.
        assertFalse(again.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_download).isVisible)
    }

    @Test
    fun twoDownloadsKeepTheirOwnNotifications() {
        // Each notifier keeps its own notification: completing and cancelling the first leaves
        // only the second.
        val first = DownloadNotifier(app, "first").apply { showStart() }
        DownloadNotifier(app, "second").showStart()
        first.showComplete()
        first.cancel()
        val left = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("second", shadowOf(left).contentTitle)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun thePlayIconLeavesTheCanvasWhereItWas() {
        val canvas = Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888))
        // Drawn on a native-graphics canvas, whose matrix must be back to identity afterwards, so
        // the drawable restores what it changed.
        CheckmarkDrawable().apply { setBounds(10, 20, 60, 70) }.draw(canvas)
        assertTrue(canvas.matrix.isIdentity)
    }
}
