/*
 * Reacts to the search field gaining or losing focus. On phones it hides hideOnSearchView while
 * searching and restores it afterwards, and it collapses the SearchView when focus leaves.
 */
package app.base

import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import analytics.Analytics
import app.ui.AppPreferences
import com.veltenia.hisnulmuslimbn.BuildConfig
import com.veltenia.hisnulmuslim.main.MainActivity

class SearchFocusListener(private val searchView: SearchView, var activity: MainActivity): View.OnFocusChangeListener {
        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            // Logged on every focus change, both when focus is gained and when it is lost.
            Analytics.logEvent("search_viewed")
            if (hasFocus) {
                // hideOnSearchView must be non-null on non-tablets, or the !! throws.
                if (!activity.isTablet) activity.hideOnSearchView!!.setVisibility(
                    View.GONE
                )
            } else {
                searchView.setIconified(true)
                if (!activity.isTablet) activity.hideOnSearchView!!.setVisibility(View.VISIBLE)
            }
            // In the "bn" build, a centred long toast is shown on each focus change until the app
            // has been launched 50 times.
            if (BuildConfig.LANGUAGE == "bn" && AppPreferences.appLaunchCount < 50) {
                val toast = Toast.makeText(
                    activity.applicationContext, "\u0987\u0982\u09b2\u09bf\u09b6 \u0989\u099a\u09cd\u099a\u09be\u09b0\u09a3 \u09b2\u09bf\u0996\u09b2\u09c7 \u09ac\u09be\u0982\u09b2\u09be \u09b9\u09df\u09c7 \u09af\u09be\u09df\u0964 \u09ac\u09bf\u09b8\u09cd\u09a4\u09be\u09b0\u09bf\u09a4 \u09b8\u09c7\u099f\u09bf\u0982\u09b8\u09c7",
                    Toast.LENGTH_LONG
                )
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                toast.show()
            }
        }
    }
