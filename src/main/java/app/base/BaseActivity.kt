/*
 * Gives the app's activities a shared base: a welcome overlay on create, toolbar setup, a
 * ViewPump-wrapped context for the "bn" build, and one options menu whose items open about,
 * contribute and share dialogs, external links, settings, or a bulk audio download.
 * downloadAllAudios starts that download. It checks whether every file is present, checks
 * connectivity and asks for the audio permission. It then runs one of two download loops on
 * Dispatchers.IO while a main-thread coroutine feeds the loop's percentages from a channel into a
 * DownloadNotifier. Both loops walk the same index range and skip list from AudioStorage; the
 * MediaStore loop runs above Android Q, the file loop at Q and below.
 */
package app.base

import android.accounts.NetworkErrorException
import android.app.Dialog
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar

import analytics.Analytics
import app.bookmark.MediaStoreHelper
import app.dialogs.AboutContributeClickListener
import app.dialogs.DismissClickListener
import app.dialogs.MultiActionClickListener
import app.dialogs.ShareRateDialogListener
import app.download.AudioStorage
import app.download.DownloadNotifier
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import permission.PermissionHelper
import permission.RuntimePermissionRequest
import permission.PermissionListener
import app.ui.AppPreferences

import com.veltenia.hisnulmuslim.App
import com.veltenia.hisnulmuslim.main.MainActivity
import com.veltenia.hisnulmuslim.settings.SettingsActivity
import com.veltenia.hisnulmuslimbn.BuildConfig
import com.veltenia.hisnulmuslimbn.R

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.Arrays
import java.util.Calendar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Base for the app's activities: shows the welcome overlay dialog, sets up the toolbar
 * and handles the shared options menu, including downloading all audio files.
 */
abstract class BaseActivity : AppCompatActivity()
{
    companion object
    {
        const val DEFAULT_FLAGS = 0
    }

    lateinit var titleView: TextView
    /**
     * Set only by initToolbar, so calling getToolbar or reading this before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mToolbar: Toolbar
    /**
     * Parent Job of every download coroutine launched in downloadAllAudios; cancelling it cancels
     * those runs and their IO children.
     */
    val scope = Job()

    private val notificationManager by lazy { getSystemService(NOTIFICATION_SERVICE) as NotificationManager}
    fun getToolbar(): Toolbar = mToolbar

    /**
     * Needs a layout containing R.id.toolbar already set with setContentView, otherwise
     * findViewById finds nothing to assign.
     */
    fun initToolbar()
    {
        mToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(getToolbar())
        // Turns the up arrow off by default; a subclass that turns it back on gets back navigation
        // from the android.R.id.home branch of onOptionsItemSelected.
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    /**
     * Whether the welcome overlay should be shown.
     */
    open fun shouldShowOverlay(): Boolean {
        return App.showWelcome
    }

    /**
     * Final, so no subclass can skip the wrapping; only the "bn" build sends view inflation
     * through ViewPump, and other builds keep the plain context.
     */
    public final override fun attachBaseContext(newBase: Context) {
        if (BuildConfig.LANGUAGE == "bn") {
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
        } else {
            super.attachBaseContext(newBase)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?)
    {
        // Set before super.onCreate so the delegate applies the stored day/night mode while this
        // activity is being created.
        AppCompatDelegate.setDefaultNightMode(AppPreferences.dayNight)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        super.onCreate(savedInstanceState)
        SystemClock.uptimeMillis()
        // Subclasses can override shouldShowOverlay to opt out; by default it follows the global
        // App.showWelcome flag.
        if (shouldShowOverlay())
        {
            // A translucent, title-less theme lets the activity show through around the overlay
            // layout.
            val overlay = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
            Timber.d("name %s", javaClass.name)
            // MainActivity gets its own layout and leaves the flag set, so the first other
            // activity opened also shows its overlay and then clears the flag for every later one.
            if (this is MainActivity)
            {
                overlay.setContentView(R.layout.overlay_main)
            }
            else
            {
                overlay.setContentView(R.layout.overlay_viewer)
                App.showWelcome = false
            }
            val overlayLayout = overlay.findViewById<View>(R.id.rlOverlay) as RelativeLayout
            // Alpha 150 out of 255 leaves the overlay background a little over half opaque.
            overlayLayout.background.alpha = 150

            // Taps anywhere on the overlay go to MultiActionClickListener with action 1, which
            // receives the dialog itself.
            overlayLayout.setOnClickListener(MultiActionClickListener(1, overlay))
            overlay.show()
        }
        if (App.showStartupAudio)
        {
            Thread {
            }.start()
        }
        SystemClock.uptimeMillis()
    }

    /**
     * Inflates the shared menu and hides the download item once every audio file is present, so a
     * finished download cannot be started again from this menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_base, menu)
        var downloadDone :Boolean= false

        // join() blocks the calling thread until the check finishes, and it also makes the flag
        // written on the worker thread visible to the read below.
        Thread{
            downloadDone=AudioStorage.isAllAudioDownloaded()
        }.apply { start(); join() }


        if(downloadDone){
            val downloadAction=menu.findItem(R.id.action_download)
            downloadAction?.isVisible=  false
        }

        return true
    }

    /**
     * Downloads each missing audio file straight into the audio directory and sends a percentage
     * on the channel after each file. It returns "done" after closing the channel, or "failed" at
     * the first failing file after deleting that file, which leaves the channel open for the
     * caller to close. Each file it tries is also appended to downloadFileList so the caller can
     * check sizes afterwards.
     */
    private suspend fun downloadAudiosLegacy(downloadFileList: ArrayList<File>, channel: Channel<Int>): String {
        var bytesRead: Int
        val buffer = ByteArray(1024)
        val audioSources = AudioStorage.ensureAudioDirectory()
        val audiofiles = audioSources.listFiles()

        Timber.d("audiofiles %s", Arrays.toString(audiofiles))
        // Progress starts from the bytes already on disk, so a resumed run does not begin at zero.
        var totalsize = 0L
        var size = 0
        if (audiofiles != null) {
            for (audFile in audiofiles) {
                if (audFile != null) {
                    totalsize = audFile.length() + totalsize
                }
            }
        }
        Timber.d("getDownloadResult getDownloadResult");

        var i = 0
        // Walks indexes 0 to 328; the skip test compares i + 1 with chapterIds while the file name
        // uses i itself, so i = 0 is checked as id 1 but saved as "n0.mp3".
        while (i < 329) {
            // Skip the listed ids and the excluded indexes
            if (!AudioStorage.chapterIds.contains(i + 1) && i != 73 && i != 95 && i != 105 && i != 249) {
                val audName = "n${i}.mp3"
                if (!audioSources.exists()) {
                    audioSources.mkdirs()
                }
                val audFile = File(audioSources, audName)
                // A file that already exists is skipped with no size or integrity check, and no
                // progress is sent for it.
                if (!audFile.exists()) {
                    val url = "${BuildConfig.AUDIO_CDN_URL}/files/v1/audio/hisnul-muslim/$audName"
                    // Added before the transfer, so a file that fails is still in the list, even
                    // though the catch blocks delete it.
                    downloadFileList.add(audFile)
                    try {
                        val connection = URL(url).openConnection() as HttpURLConnection
                        val inputStream = BufferedInputStream(connection.inputStream)
                        val fos = FileOutputStream(audFile)
                        // HttpURLConnection reports -1 when the server sends no length, in which
                        // case the total drops by one instead of growing.
                        size = connection.contentLength
                        do {
                            // read returns -1 at end of stream, which the <= 0 test turns into the
                            // exit from this copy loop.
                            bytesRead = inputStream.read(buffer)
                            if (bytesRead <= 0) break
                            fos.write(buffer, 0, bytesRead)
                        } while (true)

                        fos.flush()
                        fos.close()
                        inputStream.close()
                        connection.disconnect()

                    } catch (ex: MalformedURLException) {
                        audFile.delete()
                        Timber.d("getDownloadResult MalformedURLException");
                        return "failed"
                    } catch (ex: IOException) {
                        audFile.delete()
                        Timber.d("getDownloadResult IOException");
                        return "failed"
                    } catch (e: NetworkErrorException) {
                        audFile.delete()
                        return "failed"
                    } catch (e: Exception) {
                        audFile.delete()
                        return "failed"
                    }
                    // With 6,000,000 bytes on disk and a 1,500,000-byte response, totalsize
                    // becomes 7,500,000 and 7,500,000 / 30084027 * 100 gives 24.93, which toInt()
                    // truncates to 24.
                    totalsize += size
                    val downloaded = (totalsize.toFloat() / 30084027 * 100f).toInt()
                    // send suspends until the progress loop in downloadAllAudios takes the value,
                    // so a slow notification update also slows the download.
                    channel.send(downloaded)

                }
            }
            i++
        }
        // Closing here ends the caller's for loop over the channel on success; the finally block
        // in downloadAllAudios closes it again, which has no further effect.
        channel.close()

        Timber.d("getDownloadResult done");

        return "done"
    }

    /**
     * Same loop as the legacy path, but each missing file gets a MediaStore entry first. If
     * insertMediaEntry returns an empty name, the run ends as "failed".
     */
    private suspend fun downloadAudiosToMediaStore(channel: Channel<Int>): String {
        var bytesRead: Int
        val buffer = ByteArray(1024)
        val audioSources = AudioStorage.ensureAudioDirectory()
        val audiofiles = audioSources.listFiles()

        Timber.d("audiofiles %s", Arrays.toString(audiofiles))
        // As in the legacy loop, progress is seeded from the lengths of files already in the audio
        // directory.
        var totalsize = 0L
        var size = 0
        if (audiofiles != null) {
            for (audFile in audiofiles) {
                if (audFile != null) {
                    totalsize = audFile.length() + totalsize
                }
            }
        }
        Timber.d("getDownloadResult getDownloadResult");

        var i = 0
        while (i < 329) {
            // Skip the listed ids and the excluded indexes
            if (!AudioStorage.chapterIds.contains(i + 1) && i != 73 && i != 95 && i != 105 && i != 249) {
                val audName = "n$i.mp3"
                if (!audioSources.exists()) {
                    audioSources.mkdirs()
                }
                val audFile = File(audioSources, audName)
                if (!audFile.exists()) {
                    // Only files missing at the directory path are fetched; the returned string is
                    // passed on as the URI for the stream and the flag call.
                    val mediaUri = MediaStoreHelper.insertMediaEntry(applicationContext, audFile.name, AudioStorage.getAudioDirectoryPath())

                    if(mediaUri.isNotEmpty()){
                        val url = "${BuildConfig.AUDIO_CDN_URL}/files/v1/audio/hisnul-muslim/$audName"


                        try {
                            var connection = URL(url).openConnection() as HttpURLConnection

                            val inputStream = BufferedInputStream(connection.inputStream)

                            // Bytes go through the MediaStore helper's stream for mediaUri rather
                            // than a FileOutputStream.
                            val fos = MediaStoreHelper.openOutputStream(applicationContext, mediaUri)
                            size = connection.contentLength
                            do {
                                bytesRead = inputStream.read(buffer)
                                if (bytesRead <= 0) break
                                fos.write(buffer, 0, bytesRead)
                            } while (true)

                            fos.flush()
                            fos.close()
                            inputStream.close()
                            connection.disconnect()
                            // Called only after the stream is flushed and closed, so a failed
                            // transfer never reaches this call.
                            MediaStoreHelper.clearPendingFlag(applicationContext,mediaUri)
                        } catch (ex: MalformedURLException) {
                            audFile.delete()
                            Timber.d("getDownloadResult MalformedURLException");
                            return "failed"
                        } catch (ex: IOException) {
                            audFile.delete()
                            Timber.d("getDownloadResult IOException");
                            return "failed"
                        } catch (e: NetworkErrorException) {
                            audFile.delete()
                            return "failed"
                        } catch (e: Exception) {
                            audFile.delete()
                            return "failed"
                        }
                        totalsize += size
                        // Same percentage formula and same fixed divisor as the legacy loop.
                        val downloaded = (totalsize.toFloat() / 30084027 * 100f).toInt()
                        channel.send(downloaded)
                    } else return "failed"
                }
            }
            i++
        }
        channel.close()

        Timber.d("getDownloadResult done");

        return "done"
    }

    /**
     * Every handled item returns true to consume the event; any other id goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        val id = item.itemId

        when (id)
        {
            android.R.id.home -> { onBackPressed()
            return true}

            R.id.about ->
            {
                Analytics.logEvent("about_app_viewed", "Home Options")
                val calendar = Calendar.getInstance()
                val year = calendar.get(Calendar.YEAR)
                // Typed Any so String.format below receives either the Bengali digit string or the
                // plain Int year.
                var copyYear :Any


                // Show the year in Bengali digits
                if ("bn" == BuildConfig.LANGUAGE) {
                    // Each Western digit is replaced one by one with its Bengali digit, so the
                    // year 2025 becomes "২০২৫".
                    var bnDigits=year.toString()
                    bnDigits=bnDigits.replace("0", "০").replace("1", "১")
                    bnDigits=bnDigits.replace("2", "২").replace("3", "৩")
                    bnDigits=bnDigits.replace("4", "৪").replace("5", "৫")
                    bnDigits=bnDigits.replace("6", "৬").replace("7", "৭")
                    bnDigits=bnDigits.replace("8", "৮").replace("9", "৯")

                    copyYear=bnDigits
                } else {
                    copyYear=year
                }

                val inflater= LayoutInflater.from(this)
                val aboutDialog= inflater.inflate(R.layout.about_app, null)
                var description=aboutDialog.findViewById<TextView>(R.id.tvDescription)
                // The year is inserted into the about_app_detail resource string, whose format
                // specifier has to accept both String and Int.
                var fullDescription = String.format(getString(R.string.about_app_detail),copyYear)
                description.text=fullDescription
                Analytics.logScreen("About app")
                var icon= aboutDialog.findViewById<ImageView>(R.id.icon)
                // The icon and the action button have their own listeners, with modes 0 passed to
                // MultiActionClickListener and AboutContributeClickListener.
                icon?.setOnClickListener(MultiActionClickListener(0, this))
                var actionButton = aboutDialog.findViewById<ImageView>(R.id.ivAction)
                actionButton?.setOnClickListener(AboutContributeClickListener(this, 0))
                var version = aboutDialog.findViewById<TextView>(R.id.tvVersion)
                version.text="১.১০.৯"

                val builder = AlertDialog.Builder(this)
                builder.setView(aboutDialog)
                builder.setCancelable(true)

                val dialog = builder.create()
                var ivClose = aboutDialog.findViewById<View>(R.id.ivClose)
                // DismissClickListener is given the dialog built from this view so the close icon
                // can dismiss it.
                ivClose.setOnClickListener(DismissClickListener(0, dialog))

                dialog.window?.attributes?.gravity = Gravity.BOTTOM
                dialog.window?.setWindowAnimations(R.style.BottomSheetDialogAnimation)
                val window = dialog.window
                if (window != null) {
                    // Reads colorBackground from AppTheme, falling back to 0 if it is missing;
                    // recycle() must come after the read, since the attribute array cannot be used
                    // once recycled.
                    val attributes = obtainStyledAttributes(R.style.AppTheme, intArrayOf(android.R.attr.colorBackground))
                    val color = attributes.getColor(0, 0)
                    attributes.recycle()
                    window.setBackgroundDrawable(ColorDrawable(color))
                }

                dialog.show()
                // Applied after show() so the bottom-anchored dialog fills the whole screen.
                dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                return true
            }
            R.id.aboutDev ->
            {
                Analytics.logEvent("about_gtaf_clicked", "Home Options")

                try
                {
                    // Opens the website string in whatever app handles ACTION_VIEW for that URI.
                    var uri = Uri.parse(getString(R.string.website))
                    val webIntent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity( webIntent )
                }
                catch (ex: ActivityNotFoundException)
                {
                    // Reached when no installed app can handle the view intent; the user gets a
                    // long toast instead of a crash.
                    Toast.makeText(this, "No application can handle this request.", Toast.LENGTH_LONG).show()
                    ex.printStackTrace()
                }
                return true
            }

            R.id.action_settings ->
            {
                // Opens settings on top of this activity; onResume reloads preferences when it
                // returns.
                val intent = Intent(this, SettingsActivity::class.java);
                startActivity(intent)
                return true;
            }

            R.id.action_download->{
                // Passes the application context, which is used for toasts and the notification,
                // while the permission request itself uses this activity.
                downloadAllAudios(applicationContext,  "Home Options")

                return true
            }

            R.id.btnContribute ->
            {
                // Builds the contribute sheet the same way as the about sheet: bottom gravity,
                // theme background, full-screen layout after show.
                Analytics.logEvent("sadaqah_viewed", "Home Options")

                val inflater= LayoutInflater.from(this)
                val contributeView= inflater.inflate(R.layout.fragment_contribute, null)
                Analytics.logScreen("Sadaqah")
                var actionButton = contributeView.findViewById<Button>(R.id.ivAction)
                // Mode 1 here, where the about sheet passes 0, to the same
                // AboutContributeClickListener.
                actionButton?.setOnClickListener(AboutContributeClickListener(this, 1))
                val builder = AlertDialog.Builder(this)
                builder.setView(contributeView)
                builder.setCancelable(true)

                val dialog = builder.create()
                var ivClose = contributeView.findViewById<View>(R.id.ivClose)
                ivClose.setOnClickListener(DismissClickListener(1, dialog))

                dialog.window?.attributes?.gravity = Gravity.BOTTOM
                dialog.window?.setWindowAnimations(R.style.BottomSheetDialogAnimation)
                val window = dialog.window
                if (window != null) {
                    val attributes = obtainStyledAttributes(R.style.AppTheme, intArrayOf(android.R.attr.colorBackground))
                    val color = attributes.getColor(0, 0)
                    attributes.recycle()
                    window.setBackgroundDrawable(ColorDrawable(color))
                }
                dialog.show()
                dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                return true
            }

            R.id.rate_app ->
            {
                Analytics.logEvent("rate_app_clicked", "Home Options")
                // Opens the app's store link from resources with a plain ACTION_VIEW intent.
                val uri = Uri.parse(getString(R.string.app_playstore_link))
                startActivity(Intent(Intent.ACTION_VIEW, uri))
                return true
            }

            R.id.share_app ->
            {
                Analytics.logEvent("app_shared", "Home Options")
                // A list dialog of share_operations; ShareRateDialogListener with mode 0 handles
                // whichever entry is picked.
                var builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.share_app))
                    .setItems(R.array.share_operations, ShareRateDialogListener(this, 0))
                builder.show()

                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    public override fun onResume() {
        // Reloads preferences before super.onResume each time the activity comes to the front.
        AppPreferences.load(applicationContext)
        super.onResume()
        Timber.d("Base Act on resume");
        val timeBase = SystemClock.uptimeMillis()
        Timber.d("Time BaseACT onResume %s ms", (SystemClock.uptimeMillis() - timeBase).toString())
    }

    /**
     * Entry point for the bulk audio download, called here from the menu and taking sourceTrigger
     * only as the analytics label. It stops with a toast if every file is already present or if
     * there is no active network. Otherwise it asks for the "Audio" permission and starts the
     * download only in onAccepted.
     */
    fun downloadAllAudios(context: Context, sourceTrigger:String){
        Analytics.logEvent("download_all_audio_clicked", sourceTrigger)

        var downloadDone :Boolean= false

        // Same blocking check as in onCreateOptionsMenu; join() makes the worker's result visible
        // before the branch below.
        Thread{
            downloadDone=AudioStorage.isAllAudioDownloaded()
        }.apply { start(); join() }


        if(downloadDone){
            Toast.makeText(context, R.string.all_audio_downloaded, Toast.LENGTH_SHORT).show()
        }else{
            // Reads the active network through ConnectivityManager; a null manager or network
            // counts as not connected.
            val cm = context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager?
            val activeNetwork = cm?.activeNetworkInfo
            val isConnected = activeNetwork != null && activeNetwork.isConnected
            if(isConnected){
                // Nothing runs until the user answers; a denial goes to onDenied and starts no
                // download.
                PermissionHelper.request(this@BaseActivity, "Audio").ask(object : PermissionListener {
                    override fun onAccepted(runtimePermission: RuntimePermissionRequest, accepted: List<String>) {
                        // Runs on the main thread as a child of scope, so notification updates and
                        // toasts stay on the UI thread while the transfer itself moves to IO.
                        CoroutineScope(Dispatchers.Main + scope).launch {
                            val notification = DownloadNotifier(context, getString(R.string.downloading_all_audios))
                            notification.showStart()
                            // Only the legacy loop adds to this list, so the size check after a
                            // "done" result only sees files downloaded at Android Q and below.
                            val downloadFileList = ArrayList<File>()
                            // Channel() with no capacity is a rendezvous channel. Each send in the
                            // download function suspends until this loop takes the value, so
                            // progress updates stay in step with the notification. Each run hands
                            // its own channel to the download function, so a second run started
                            // meanwhile neither sends to nor closes this one.
                            val channel = Channel<Int>()

                            // Started before the receiving loop below so both sides of the
                            // rendezvous channel are active at once.
                            val download = async(Dispatchers.IO) {
                                try {
                                // Greater than Q means API 30 and up take the MediaStore loop; Q
                                // itself still uses the direct file loop.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                    downloadAudiosToMediaStore(channel)
                                } else {
                                    downloadAudiosLegacy(downloadFileList, channel)
                                }
                                } finally {
                                    // A failed download returns without closing the channel;
                                    // closing it here ends the progress loop below.
                                    channel.close()
                                }

                            }
                            // Ends only when the channel is closed, either by a download loop
                            // after its last file or by the finally block after a failure.
                            for (progress in channel) notification.updateProgress(progress)
                            // The channel is already closed at this point, so await only collects
                            // the string returned by the loop.
                            val result = download.await()
                            if(result=="done"){
                                notification.showComplete()
                                notification.cancel()
                                Toast.makeText(context, R.string.all_audio_downloaded, Toast.LENGTH_SHORT ).show()
                                var fileRemoved=false
                                // Files under 5 KB are treated as broken downloads
                                for (audFile in downloadFileList) {
                                    // Integer division rounds down, so 5,119 bytes gives 4 KB and
                                    // the file is deleted, while 5,120 bytes gives 5 KB and it is
                                    // kept.
                                    val bytesAvailable = audFile.length()
                                    val kilobytes = bytesAvailable / 1024
                                    if (kilobytes < 5) {
                                        audFile.delete()
                                        fileRemoved=true
                                    }
                                }
                                if(fileRemoved){
                                    notification.cancel()
                                }
                            } else if(result=="failed"){
                                notification.cancel()
                                Toast.makeText(context, R.string.download_failed, Toast.LENGTH_SHORT ).show()
                            }
                            else
                                notification.cancel()
                        }
                    }

                    // Only the permanently denied permissions are passed on, together with this
                    // activity.
                    override fun onDenied(runtimePermission: RuntimePermissionRequest, denied: List<String>, foreverDenied: List<String>) {
                        PermissionHelper.handleForeverDenied(runtimePermission, foreverDenied, this@BaseActivity)
                    } })
            }else{
                Toast.makeText(context, R.string.download_error_network, Toast.LENGTH_SHORT).show()
            }
        }

    }
}
