/*
 * A Preference whose row holds a WebView, R.id.wvHelp. Each time the row is bound, the WebView
 * loads the bundled keymapview.html asset.
 */
package com.veltenia.hisnulmuslim.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.WebView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.veltenia.hisnulmuslimbn.R

class WebPreference(context: Context, attrs: AttributeSet) : Preference(context, attrs) {

    override fun onBindViewHolder(view: PreferenceViewHolder) {
        view.itemView.findViewById<WebView>(R.id.wvHelp).loadUrl("file:///android_asset/keymapview.html")
    }
}
