package com.veltenia.hisnulmuslim.notification

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.d0_2
import app.base.BaseActivity
import app.bookmark.appendUtmParameters
import app.bookmark.isEmptyText
import bookmark.ActionClickListener
import com.bumptech.glide.Glide
import com.veltenia.hisnulmuslim.notification.model.Announcement
import com.veltenia.hisnulmuslimbn.R
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale
import ka.l_2
import y8.d
import y8.e_2
import y8.f_2
import y8.g_2
import y8.i_2
import y8.k_2
import y8.m_2
import z8.p_2
import z8.r_2

class FeaturedAnnouncementDetailsActivity : BaseActivity() {
    override fun shouldShowOverlay(): Boolean {
        return false
    }
    lateinit var titleTextView: TextView
    lateinit var timeTextView: TextView
    lateinit var detailsTextView: TextView
    lateinit var imageView: ImageView
    lateinit var actionButton: Button
    lateinit var markwon: f_2

    companion object {
        const val DEFAULT_VALUE = 0
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_featured_announcement_details)
        initToolbar()
        // The title is cleared so that only the inflated bold title view shows in the toolbar.
        if (E() != null) {
            E()?.n(true)
            E()?.m(true)
            title = ""
            titleView = layoutInflater.inflate(R.layout.toolbartitle, toolbar, false) as TextView
            toolbar.addView(titleView)
            titleView?.setTypeface(null, Typeface.BOLD)
            titleView?.text = resources.getString(R.string.notification)
        }

        intent.getStringExtra("activity")

        val extras = intent?.extras
        // If the extra is missing, the cast of null fails and onCreate throws.
        val announcement = extras?.getParcelable<Announcement>("KEY_ANNOUNCEMENT") as Announcement

        titleTextView = findViewById(R.id.announcementTitleTextView)
        timeTextView = findViewById(R.id.announcementTimeTextView)
        detailsTextView = findViewById(R.id.announcementDetailsTextView)
        imageView = findViewById(R.id.announcementDetailsImageView)
        actionButton = findViewById(R.id.announcementDetailsButton)

        // Without a movement method, ClickableSpans in the details text would not react to taps.
        detailsTextView.movementMethod = LinkMovementMethod.getInstance()

        val context = applicationContext
        var usedPlugins: MutableList<g_2> = ArrayList(3)
        val bufferType = TextView.BufferType.SPANNABLE
        usedPlugins.add(p_2())
        usedPlugins.add(object : y8.a_2() {

            override fun d(builder: e_2.a_2) {
                builder.d = object : d() {
                    override fun a(widget: View, link: String) {
                        // we should extract link text
                        var text = "text"
                        if (widget is d0_2) {
                            val textView = widget as d0_2
                            val spanned = textView.text
                            if (spanned is Spannable) {
                                val spannable: Spannable = spanned
                                val start: Int = textView.selectionStart
                                val end: Int = textView.selectionEnd
                                val spans: Array<ClickableSpan> =
                                    spannable.getSpans<ClickableSpan>(
                                        start,
                                        end,
                                        ClickableSpan::class.java
                                    )
                                // Spans are looked up at the current selection. If none is found
                                // there, the placeholder "text" is used as the link text.
                                if (spans.size > 0) {
                                    val clickableSpan: ClickableSpan = spans[0]
                                    val spanStart: Int = spanned.getSpanStart(clickableSpan)
                                    val spanEnd: Int = spanned.getSpanEnd(clickableSpan)
                                    val res: CharSequence =
                                        spanned.subSequence(spanStart, spanEnd)
                                    text = res.toString()
                                    // Only the first word of the link text is passed on, so "Read
                                    // more" becomes "Read".
                                    text = text.split(" ")[0]
                                }
                            }
                        }

                        // The opened URL carries UTM parameters built from the link text, the
                        // announcement title and "inline".
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                appendUtmParameters(link, text, announcement.title, "inline")
                                    .build().toString()
                            )
                        )
                        startActivity(intent)
                    }
                }
            }

            override fun f(builder: r_2.a_2) {
                val typedArray: TypedArray = applicationContext.obtainStyledAttributes(
                    R.style.AppTheme,
                    intArrayOf(R.attr.colorAccent)
                )
                val color = typedArray.getColor(
                    0,
                    Color.TRANSPARENT
                )
                // The color must be read before recycle(). If the theme lacks the attribute, the
                // color falls back to transparent.
                typedArray.recycle()
                builder.a = color
            }
        })

        if (usedPlugins.size == 0) {
            throw IllegalStateException(
                "No plugins were added to this builder. " +
                        "Use #usePlugin method to add them"
            )
        }

        val size = usedPlugins.size

        // Eliminate double dependencies using instance comparison
        val outList: MutableList<g_2> =
            ArrayList<g_2>(size)

        val stack: MutableSet<g_2> = HashSet<g_2>(3)
        for (plugin: g_2 in usedPlugins) {
            if (outList.contains(plugin)) {
                continue
            }

            if (stack.contains(plugin)) {
                throw IllegalStateException("Cyclic dependency chain found: $stack")
            }

            stack.add(plugin)
            plugin.g()
            stack.remove(plugin)

            if (!outList.contains(plugin)) {
                // Plugins of type p_2 go to the front of the list
                if (p_2::class.java.isAssignableFrom(plugin.javaClass))
                    outList.add(0, plugin)
                else
                    outList.add(plugin)
            }
        }

        val config = oa.c_2.a_2()

        val density = context.resources.displayMetrics.density

        val renderPropsBuilder: r_2.a_2 =
            r_2.a_2()
        // Converts dp to pixels, rounding to the nearest pixel. At density 2.0, 24dp is 48.5,
        // which truncates to 48px. At 1.5 it is 36.5, which truncates to 36px.
        renderPropsBuilder.b = (24f * density + 0.5f).toInt()
        renderPropsBuilder.e = (8f * density + 0.5f).toInt()

        renderPropsBuilder.c = (4f * density + 0.5f).toInt()
        renderPropsBuilder.d = (1f * density + 0.5f).toInt()
        renderPropsBuilder.f =
            (1f * density + 0.5f).toInt()
        renderPropsBuilder.g = (4f * density + 0.5f).toInt()

        val builderOuter: e_2.a_2 = e_2.a_2()
        val coreBuilder: m_2.a_2 = m_2.a_2()

        val inlineBuilder: i_2.a_2 = i_2.a_2()

        // Every plugin configures all the builders before anything is built below. Building them
        // after this loop means every plugin's settings are included.
        for (plugin: g_2 in outList) {
            plugin.k()
            plugin.f(renderPropsBuilder)
            plugin.d(builderOuter)
            plugin.b(coreBuilder)
            plugin.j(inlineBuilder)
        }

        val renderProps: r_2 = r_2(renderPropsBuilder)
        val spanFactoryMap = Collections.unmodifiableMap(inlineBuilder.a)
        val spanFactory: i_2 = i_2(spanFactoryMap)
        builderOuter.a = renderProps
        builderOuter.g = spanFactory
        // Fill in defaults that no plugin has set
        if (builderOuter.b == null) {
            builderOuter.b = w3.a_2()
        }
        if (builderOuter.c == null) {
            builderOuter.c = b7.b_2(9)
        }
        if (builderOuter.d == null) {
            builderOuter.d = d()
        }
        if (builderOuter.e == null) {
            builderOuter.e = d9.a_2.a_3()
        }
        if (builderOuter.f == null) {
            builderOuter.f = w5.s0_2()
        }

        val configuration: e_2 = e_2(builderOuter)

        val core: k_2 = k_2(coreBuilder, configuration)

        markwon = f_2(
            bufferType, oa.c_2(config), core, Collections.unmodifiableList(outList), true)


        titleTextView.text = announcement.title
        titleTextView.setTypeface(titleTextView.typeface, Typeface.BOLD)

        // Locale.US keeps the month name in English whatever the device language is.
        val time = SimpleDateFormat("dd MMMM, yyyy", Locale.US).format(announcement.postedOn)
        timeTextView.text = time

        val content = announcement.details

        val plugins = markwon.r
        var markdown: String? = content
        // Plugins run in list order, and each one receives the previous one's output.
        for (plugin in plugins) {
            markdown = plugin.c(markdown)
        }

        val parser = markwon.p
        // This check comes after the plugin pass, so a null from the content or from any plugin
        // stops here, before parsing starts.
        if (markdown == null) {
            throw NullPointerException("input must not be null")
        }
        val documentParser = ka.g_2(parser.a, parser.c, parser.b)

        // Feed the parser line by line; \r\n, \r and \n all end a line
        var lineStart = 0
        while (true) {
            val length = markdown.length
            var lineBreak = lineStart
            while (true) {
                if (lineBreak >= length) {
                    lineBreak = -1
                    break
                }
                val c = markdown[lineBreak]
                if (c == '\n' || c == '\r') {
                    break
                }
                lineBreak++
            }
            if (lineBreak == -1) {
                break
            }
            documentParser.i(markdown.substring(lineStart, lineBreak))
            lineStart = lineBreak + 1
            // A "\r\n" pair counts as one line break, so skipping past the "\n" keeps it from
            // ending an extra empty line. For "a\r\nb" the lines fed are "a" and "b", not "a", ""
            // and "b".
            if (lineStart < markdown.length && markdown[lineBreak] == '\r' && markdown[lineStart] == '\n') {
                lineStart = lineBreak + 2
            }
        }
        // Feeds the text after the last line break. lineStart == 0 covers text with no line break
        // at all. When the text ends with a break, lineStart equals the length and nothing more is
        // fed, so "a\n" yields only "a".
        if (markdown.length > 0 && (lineStart == 0 || lineStart < markdown.length)) {
            documentParser.i(markdown.substring(lineStart))
        }
        documentParser.f(documentParser.n)

        val inlineContext = g2.b_2(documentParser.k, 13, documentParser.m)
        val inlineParser = l_2(inlineContext)
        for (blockParser in documentParser.o) {
            blockParser.f(inlineParser)
        }
        var document: na.r_2 = documentParser.l.a
        for (postProcessor in parser.d) {
            document = postProcessor.a()
        }

        for (plugin in plugins) {
            plugin.e()
        }

        val visitorCore = markwon.q as k_2
        val visitorConfiguration = visitorCore.b
        val visitorProps = unnamed.a_2(10)
        val visitorBuilder = visitorCore.a as m_2.a_2
        val blockHandler = y8.b_2()
        val spannableBuilder = y8.p_2()
        val visitor = m_2(
            visitorConfiguration,
            visitorProps,
            spannableBuilder,
            Collections.unmodifiableMap(visitorBuilder.a),
            blockHandler
        )
        document.a(visitor)

        for (plugin in plugins) {
            plugin.a()
        }

        val builtText = visitor.c
        // Each recorded span is applied again with its own start, end and flags.
        var spanned: SpannableStringBuilder = y8.p_2.b_2(builtText.l)
        for (span in builtText.m) {
            spanned.setSpan(span.a, span.b, span.c, span.d)
        }

        // Fall back to the raw text when rendering produced nothing
        if (TextUtils.isEmpty(spanned) && markwon.s && !TextUtils.isEmpty(content)) {
            spanned = SpannableStringBuilder(content)
        }

        // Plugins get one call before the text is set and another after it, in the same order.
        for (plugin in plugins) {
            plugin.i(detailsTextView, spanned)
        }
        detailsTextView.setText(spanned, markwon.o)
        for (plugin in plugins) {
            plugin.h(detailsTextView)
        }

        // The image view is made visible only when a thumbnail exists. Otherwise it keeps its
        // layout visibility.
        if (!isEmptyText(announcement.thumbnail)) {
            imageView.visibility = View.VISIBLE
            val requestOptions = p2.f_2().o(
                g2.k_2.c,
                g2.i_2()
            )
            Glide.with(applicationContext).load(announcement.thumbnail)
                .into(imageView)
        }

        // If the action is empty, hide the button
        if (isEmptyText(announcement.action.label)) {
            actionButton.visibility = View.GONE
        } else {
            actionButton.text = announcement.action.label
            actionButton.setOnClickListener(ActionClickListener(announcement, 2, this))
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }
}
