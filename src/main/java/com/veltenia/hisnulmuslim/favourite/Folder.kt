package com.veltenia.hisnulmuslim.favourite

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.veltenia.hisnulmuslim.data.models.DuaDetail
import expandable.ExpandableGroup
import java.util.Objects

/**
 * A collection of duas.
 *
 */
class Folder(name: String, type: Int) : ExpandableGroup<DuaDetail> {

    /**
     * Each field also reads from a one-letter alternate JSON key.
     */
    @SerializedName(value = "duas", alternate = ["a"])
    @Expose
    private val duas: ArrayList<DuaDetail> = ArrayList()

    @SerializedName(value = "name", alternate = ["b"])
    @Expose
    var name: String = ""

    @SerializedName(value = "type", alternate = ["c"])
    @Expose
    var type: Int = type

    @SerializedName(value = "colorType", alternate = ["d"])
    @Expose
    var colorType: Int = 0

    init {
        this.name = name
    }

    constructor(name: String, type: Int, colorType: Int) : this(name, type) {
        this.colorType = colorType
    }

    /**
     * Joins all the ids of the items in a list.
     * @return a comma separated list of the ids of the items.
     */
    fun getChildIdList(): String {
        // Worked example: "12,45,300"; an empty folder gives "".
        return duas.joinToString(",") { it.duaglobalid.toString() }
    }

    operator fun get(index: Int): DuaDetail {
        return duas[index]
    }

    override fun getItems(): MutableList<DuaDetail> {
        return duas
    }

    override fun isInitiallyExpanded(): Boolean {
        // Folders holding five or fewer duas start expanded.
        return duas != null && duas.size <= 5
    }

    /**
     * Adds a dua according to the folder type:
     * type 2 keeps only the given dua,
     * type 0 keeps the three most recent duas with the newest at the top,
     * any other type moves the dua to the bottom.
     */
    fun add(dua: DuaDetail) {
        when (type) {
            2 -> {
                duas.clear()
                duas.add(dua)
            }
            0 -> {
                // Duplicates are detected with DuaDetail.equals, so a match by global id or by
                // book/chapter/dua is skipped. At three entries the oldest, which is last, is
                // dropped before the new one goes to the top.
                if (!duas.contains(dua)) {
                    if (duas.size == 3) {
                        duas.removeAt(duas.size - 1)
                    }
                    duas.add(0, dua)
                }
            }
            else -> {
                // Remove every entry equal to the dua before adding it at the end.
                var i = 0
                while (i < size()) {
                    val duaDetail = get(i)
                    if (duaDetail == dua) {
                        remove(duaDetail)
                        // The list shifts left after a removal, so stepping back makes the next
                        // entry at this index get checked too.
                        i--
                    }
                    i++
                }
                duas.add(dua)
            }
        }
        Objects.toString(duas)
    }

    /**
     * Adds each of the given duas in order.
     *
     * @param items The duaDetails to add.
     */
    fun importItems(items: List<DuaDetail>) {
        // Each item goes through add's type rules. A type 2 folder ends with only the last item,
        // and a type 0 folder ends with the last three in reverse order.
        for (dua in items) {
            add(dua)
        }
    }

    /** Remove the duadetail from the array
     * @param i item to remove
     */
    fun remove(i: Int) {
        duas.removeAt(i)
    }

    /**
     * Removes an item from this folder.
     * The item will be removed if it is equal to dua by use of DuaDetail.equals().
     *
     * @param dua the duaDetail to remove
     */
    fun remove(dua: DuaDetail) {
        duas.remove(dua)
    }

    fun size(): Int {
        return duas.size
    }

    fun isNotEmpty(): Boolean = duas.isNotEmpty()

    /**
     * Matching uses DuaDetail.equals, the same rule add and remove use.
     */
    override operator fun contains(dua: DuaDetail): Boolean {
        for (i in 0 until size()) {
            if (get(i) == dua) return true
        }
        return false
    }

    /**
     * Removes all items of Duadetail.
     */
    fun clear() {
        duas.clear()
    }

    companion object {
        /**
         * add treats type 0 as the three-most-recent list, while -1 takes the move-to-bottom
         * branch.
         */
        val DEFAULT = 0
        val LAST_READ = -1
    }
}
