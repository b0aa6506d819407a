/*
 * Handles taps for two screens, choosing its branch by the type code given at construction. With
 * DEFAULT_TAB, the owner and item are treated as AllDuasFragment and one of its tabs, and the tap
 * switches the shown dua list. With any other code, the item is a dua row. The tap logs an
 * analytics event, parses the row's reference string into number groups, builds one readable label
 * per group, and shows the labels in a dialog. Its choices go to DuaLinkClickListener together
 * with the parsed groups.
 */
package app.base

import android.graphics.Color
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import analytics.Analytics
import app.bookmark.TextColorizer
import app.reader.DuaLinkClickListener
import app.reader.DuaRow
import logging.AppLogger
import com.veltenia.hisnulmuslim.ResourceArrays
import com.veltenia.hisnulmuslim.viewer.DuaViewerFragment
import com.veltenia.hisnulmuslimbn.R

class ActionClickListener(
    private val owner: Fragment,
    private val item: Any,
    private val extra: RecyclerView.Adapter<*>,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when(type) {
            AllDuasFragment.DEFAULT_TAB -> {
                val fragment = (owner as AllDuasFragment)
                val tab = (item as AllDuasFragment.DuaTab)
                // The list is switched first, then the cast adapter is rebound so each row
                // recomputes its highlight against the new current tab.
                fragment.showTab(tab)

                (extra as AllDuasFragment.DuaTabAdapter).notifyDataSetChanged()
            }
            else -> {
                // These casts need a DuaViewerFragment owner, a DuaRow item and its DuaAdapter;
                // any other combination throws ClassCastException.
                val fragment = (owner as DuaViewerFragment)
                val row = item as DuaRow
                val adapter = extra as DuaViewerFragment.DuaAdapter

                val duaNumber = fragment.dua.visibleDuaNumber
                Analytics.logEvent("reference_viewed", duaNumber)

                val links = row.links
                if (links.isNotEmpty()) {
                    AppLogger.log("applinking %s", links)
                    // links are comma-separated, each holding up to four colon-separated numbers; the first is the link type
                    val list: Array<CharSequence> = links.split(",").toTypedArray()
                    // Each group gets four zeroed slots, and groups with fewer fields keep zeros
                    // in the rest, so "1:2:255" becomes [1, 2, 255, 0].
                    val duaItems: Array<IntArray> = Array(list.size, { IntArray(4) })
                    // A non-numeric field or a fifth field stops parsing at that point. The error
                    // is logged, the remaining slots stay zero, and the dialog still opens.
                    try {
                        for (i in list.indices) {
                            val fields = list[i].split(":").toTypedArray()
                            for (j in fields.indices) {
                                duaItems.get(i)[j] = fields[j].toInt()
                            }
                        }
                    } catch (e: NumberFormatException) {
                        AppLogger.logError(e)
                    } catch (e: Exception) {
                        AppLogger.logError(e)
                    }

                    val itemNames = Array<CharSequence>(duaItems.size, { "" })

                    for (i in itemNames.indices) {
                        // The first number picks the label form, and the second is a 1-based index
                        // into a name array. For "2:3:5:12" this gives hadithBookNames[2] + " Book
                        // 5 Dua 12". Types 7, 8 and 9 build the same text coloured magenta, blue
                        // or green. Any other type, including a zero left by a failed parse, takes
                        // the app-name form.
                        itemNames[i] = when (duaItems[i][0]) {
                            1 -> {
                                ResourceArrays.suraNames[duaItems[i][1] - 1] + " " + duaItems[i][1] + ":" + duaItems[i][2]
                            }
                            2 -> {
                                ResourceArrays.hadithBookNames[duaItems[i][1] - 1] + " Book " + duaItems[i][2] + " Dua " + duaItems[i][3]
                            }
                            7 -> {
                                TextColorizer.colorize(Color.MAGENTA, ResourceArrays.hadithBookNames[duaItems[i][1] - 1] + " Book " + duaItems[i][2] + " Dua " + duaItems[i][3])
                            }
                            8 -> {
                                TextColorizer.colorize(Color.BLUE, ResourceArrays.hadithBookNames[duaItems[i][1] - 1] + " Book " + duaItems[i][2] + " Dua " + duaItems[i][3])
                            }
                            9 -> {
                                TextColorizer.colorize(Color.GREEN, ResourceArrays.hadithBookNames[duaItems[i][1] - 1] + " Book " + duaItems[i][2] + " Dua " + duaItems[i][3])
                            }
                            else -> {
                                fragment.getString(R.string.app_name) + " # " + duaItems[i][1] + "." + duaItems[i][2]
                            }
                        }
                    }

                    AlertDialog.Builder(adapter.context).apply {
                        setTitle(fragment.getString(R.string.text_link))
                        // The dialog items and the click handler share the same label and parsed
                        // arrays, so item i refers to group i.
                        setItems(itemNames, DuaLinkClickListener(duaNumber, itemNames, adapter, duaItems))
                    }.show()
                }
            }
        }
    }
}
