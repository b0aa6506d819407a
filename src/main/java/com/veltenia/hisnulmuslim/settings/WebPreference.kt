package com.veltenia.hisnulmuslim.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.WebView
import androidx.preference.Preference
import com.veltenia.hisnulmuslimbn.R

class WebPreference(context: Context, attrs: AttributeSet) : Preference(context, attrs) {

    override fun D(view: View) {
        // The bound layout must contain wvHelp, otherwise findViewById returns null and this
        // throws. The page comes from the bundled assets.
        view.findViewById<WebView>(R.id.wvHelp).loadUrl("file:///android_asset/keymapview.html")
    }
}
