/*
 * Robolectric tests of the featured announcement banner. A local file server plays the
 * announcement endpoint and MainActivity fetches from it. The tests check the banner, the details
 * screen with its markdown and tracked links, and dismissal. They also check the cached copy used
 * when a fetch fails or answers with nothing.
 */
package com.veltenia.hisnulmuslim

import android.net.Uri
import android.text.Selection
import android.text.Spannable
import android.text.style.ClickableSpan
import io.noties.markwon.core.spans.StrongEmphasisSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.preference.PreferenceManager
import app.bookmark.appendUtmParameters
import com.veltenia.hisnulmuslim.main.MainActivity
import com.veltenia.hisnulmuslim.notification.FeaturedAnnouncementDetailsActivity
import com.veltenia.hisnulmuslimbn.BuildConfig
import com.veltenia.hisnulmuslimbn.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.LocalFileServer
import java.io.File
import java.nio.file.Files
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AnnouncementTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * One temporary directory serves every response; announce writes or deletes its index.json.
     */
    private val served: File = Files.createTempDirectory("announcements").toFile()
    /**
     * Replaced by a started server in serve; stop ends whichever server is current.
     */
    private var server = LocalFileServer(served)
    private val sample = """{"results":[{"id":42,"title":"Test announcement","postedOn":"2024-03-10T09:00:00Z","thumbnail":"",
        "details":"Read the **morning** duas. [Open page](https://example.org/page?utm_source=mine)",
        "action":{"label":"Learn more","url":"https://example.org/learn"}}]}"""

    @Before
    fun start() {
        awaitAppStart()
        App.showWelcome = false
        serve()
    }

    @After
    fun stop() = server.stop()

    private fun serve() {
        server = LocalFileServer(served).start()
        // The URL is set again on every serve, since each started server has its own url.
        BuildConfig.ANNOUNCEMENT_BASE_URL = server.url + "/"
    }

    private fun announce(json: String?) = File(served, "announcements/index.json").run {
        parentFile!!.mkdirs()
        // A null json removes the file, so the server has no announcement to answer with.
        if (json == null) delete() else writeText(json)
    }

    /** The main screen once the announcement fetch has had time to answer. */
    private fun main(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Fifteen real 100 ms sleeps, each followed by draining the main looper, give the
        // background fetch about 1.5 s to answer and post its result.
        for (i in 1..15) {
            Thread.sleep(100)
            idleMain()
        }
        return activity
    }

    private fun bannerShown(activity: MainActivity) = activity.featuredAnnouncementLayout.visibility == View.VISIBLE

    @Test
    fun bannerOpensTheDetailsAndStaysClosedOnceClosed() {
        announce(sample)
        val activity = main()
        assertTrue(bannerShown(activity))
        assertEquals("Test announcement", activity.featuredAnnouncementText.text.toString())

        activity.featuredAnnouncementLayout.performClick()
        // The banner click starts the details activity; its intent is replayed to build that
        // activity.
        val details = Robolectric.buildActivity(FeaturedAnnouncementDetailsActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("10 March, 2024", details.timeTextView.text.toString())
        val body = details.detailsTextView.text as Spannable
        // The markdown is rendered: the ** markers and the link syntax are gone, and morning keeps
        // a strong span.
        assertEquals("Read the morning duas. Open page", body.toString())
        assertEquals("morning", body.getSpans(0, body.length, StrongEmphasisSpan::class.java).single().let { body.subSequence(body.getSpanStart(it), body.getSpanEnd(it)).toString() })
        val link = body.getSpans(0, body.length, ClickableSpan::class.java).single()
        Selection.setSelection(body, body.getSpanStart(link), body.getSpanEnd(link))
        link.onClick(details.detailsTextView)
        val inline = shadowOf(details).nextStartedActivity.data!!
        // The link's own utm_source survives, while utm_term and utm_content are added from the
        // link text and the title.
        assertEquals(listOf("mine", "inline-Open", "test-announcement"), listOf("utm_source", "utm_term", "utm_content").map { inline.getQueryParameter(it) })
        val button = details.findViewById<Button>(R.id.announcementDetailsButton)
        assertEquals("Learn more", button.text.toString())
        button.performClick()
        val action = shadowOf(details).nextStartedActivity.data!!
        // The action link had no utm_source, so the app's own value is added; utm_term joins cta-
        // and the button label.
        assertEquals(listOf("dua-bn-android", "cta-Learn more"), listOf("utm_source", "utm_term").map { action.getQueryParameter(it) })

        activity.featuredAnnouncementCloseIcon.performClick()
        // A second on the main looper lets the closing finish before visibility is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(!bannerShown(activity))
        // Closing stores the announcement id, and a new main screen stays hidden for it.
        assertEquals(42, prefs.getInt("featured_announcements_id", -1))
        assertTrue(!bannerShown(main()))
    }

    @Test
    fun failedFetchShowsTheCachedAnnouncementUnlessDismissedAndEmptyOrErrorChangeNothing() {
        announce(sample)
        assertTrue(bannerShown(main()))
        // With the server stopped the fetch fails, and the cached announcement is still shown.
        server.stop()
        assertTrue(bannerShown(main()))

        serve()
        announce("""{"results":[]}""")
        // An empty result list hides the banner and a missing file keeps it hidden, yet the cache
        // still holds the first announcement.
        assertTrue(!bannerShown(main()))
        announce(null)
        assertTrue(!bannerShown(main()))
        assertTrue(prefs.getString("featured_announcements", "")!!.contains("Test announcement"))

        // Once its id is stored as dismissed, the cached announcement stays hidden even when the
        // fetch fails.
        prefs.edit().putInt("featured_announcements_id", 42).commit()
        server.stop()
        assertTrue(!bannerShown(main()))
    }

    @Test
    fun utmParametersKeepTheLinksOwnValues() {
        // utm_campaign and the unrelated x keep their values; utm_content is the slugged title,
        // utm_term joins the kind and the label, and utm_medium is filled in.
        val link = appendUtmParameters("https://example.org/a?utm_campaign=spring&x=1", "Go", "Big News", "cta").build()
        assertEquals(listOf("spring", "1", "big-news", "cta-Go", "announcement-featured"),
            listOf("utm_campaign", "x", "utm_content", "utm_term", "utm_medium").map { link.getQueryParameter(it) })
    }
}
