/*
 * DuaDetail identifies one dua both by a global id and by a book, chapter and dua triple. From
 * these it derives the audio file name, the download URL and the displayed number. The global-id
 * constructor fills the other fields from the duanames table. Gson fields accept either a full or
 * a one-letter key. Parcelling writes and reads the same six fields in the same order, so
 * timestamp and noAudio are not carried across a parcel.
 */
package com.veltenia.hisnulmuslim.data.models

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import app.bookmark.NumberFormatter
import app.download.AudioStorage
import app.download.DuaDatabase
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.veltenia.hisnulmuslimbn.BuildConfig
import java.io.File

class DuaDetail : Parcelable {
    @SerializedName(value = "bookID", alternate = ["b"]) @Expose
    var bookID: Int = 1 // the book to which the dua belongs.
    @SerializedName(value = "chapterID", alternate = ["c"]) @Expose
    var chapterID = 1 // the chapter to which the dua belongs.
    @SerializedName(value = "categoryID", alternate = ["d"]) @Expose
    var categoryID = 1
    @SerializedName(value = "duaID", alternate = ["e"]) @Expose
    var duaID: Int = 1
    @SerializedName(value = "duaglobalid", alternate = ["a"]) @Expose
    var duaglobalid: Int = 0
    @SerializedName(value = "name", alternate = ["f"]) @Expose
    var duaName: String? = null
    var timestamp: Long = 0
        private set

    // Is there no audio file for this dua?
    @SerializedName(value = "noAudio", alternate = ["g"]) @Expose
    var noAudio: Boolean = false


    constructor() : super()
    /**
     * If the database is null, the cursor stays null. Then only bookID, timestamp and noAudio
     * change from their defaults.
     */
    constructor(globalId: Int) {
        duaglobalid = globalId
        var cursor: Cursor? = null
        val db = DuaDatabase.instance.database
        db?.let {
            SystemClock.uptimeMillis()
            cursor =
                DuaDatabase.instance.database?.rawQuery("select * from duanames where dua_global_id=$globalId",null)
            SystemClock.uptimeMillis()
        }
        // Decide on the book index using the global id.
        if (globalId <= 249)
            bookID = 1
        else if (globalId <= 326)
            bookID = 2
        else
            bookID = 0

        cursor?.let {
            // With no matching row, chapterID, duaID and categoryID stay 1 and duaName stays null.
            if (it.moveToFirst()) {
                //get the chapter id, dua id, category and name
                chapterID = it.getInt(it.getColumnIndex("chap_id"))
                duaID = it.getInt(it.getColumnIndex("dua_id"))
                categoryID = it.getInt(it.getColumnIndex("category"))
                duaName = it.getString(it.getColumnIndex("duaname"))
            }
            it.close()
        }
        this.timestamp = System.currentTimeMillis()
        noAudio = AudioStorage.chapterIds.contains(duaglobalid)
    }

    constructor(bookId: Int, chapId: Int, duaId: Int) {
        bookID = bookId
        chapterID = chapId
        duaID = duaId
        this.timestamp = System.currentTimeMillis()
    }

    /**
     * Reads must follow the exact order used by writeToParcel; any mismatch shifts every later
     * field.
     */
    constructor(parcel: Parcel) {
        duaglobalid = parcel.readInt()
        bookID = parcel.readInt()
        chapterID = parcel.readInt()
        categoryID = parcel.readInt()
        duaID = parcel.readInt()
        duaName = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Either test is enough. A matching global id makes two objects equal even if their triples
     * differ. Two objects built with the triple constructor both keep duaglobalid 0, so they
     * compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other !is DuaDetail) return false
        // Use the global id for comparisons
        return this.duaglobalid == other.duaglobalid
                || this.bookID == other.bookID &&
                this.chapterID == other.chapterID &&
                this.duaID == other.duaID
    }

    /**
     * Each access calls ensureAudioDirectory before building the path.
     */
    val audioFile: File get() {
        val dir = AudioStorage.ensureAudioDirectory()
        return File(dir, fileName)
    }

    val duaNameWithNumber: String
        get() {
            val result = StringBuilder("[")
            result.append(visibleDuaNumber)
            result.append("] ")
            result.append(duaName ?: "")
            return result.toString()
        }

    /**
     * Ids below 250 map to the previous number: 10 gives n9.mp3. Ids 250 and above keep their own
     * number: 300 gives n300.mp3. Ids 67, 74 and 96 all give n66.mp3.
     */
    val fileName: String
        get() {
            // Some duas share one audio file
            if (duaglobalid == 67 || duaglobalid == 74 || duaglobalid == 96)
                return "n66.mp3"
            else if (duaglobalid == 83 || duaglobalid == 106)
                return "n82.mp3"
            else
                return if (duaglobalid < 250) "n" + (duaglobalid - 1 ).toString() + ".mp3"
                else "n$duaglobalid.mp3"
        }
    fun getTitle(): CharSequence {
        return ""
    }

    val url: String
        get() = "${BuildConfig.AUDIO_FILES_URL}/files/v1/audio/hisnul-muslim/$fileName"
    /**
     * A duaID of 0 shows only the chapter, such as "3". Otherwise it shows chapter.dua, such as
     * "3.2", with each part formatted by NumberFormatter.
     */
    val visibleDuaNumber: String
        get() = if (duaID == 0) {
            NumberFormatter.format(chapterID)
        } else {
            NumberFormatter.format(chapterID) + "." + NumberFormatter.format(duaID)
        }

    override fun toString(): String {
        var res = "("
        res += bookID.toString() + ":"
        res += chapterID.toString() + ":"
        res += duaID.toString() + ")"
        return res
    }

    /**
     * This order is the contract that the Parcel constructor reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(duaglobalid)
        parcel.writeInt(bookID)
        parcel.writeInt(chapterID)
        parcel.writeInt(categoryID)
        parcel.writeInt(duaID)
        parcel.writeString(duaName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DuaDetail> = object : Parcelable.Creator<DuaDetail> {
            override fun createFromParcel(parcel: Parcel): DuaDetail {
                return DuaDetail(parcel)
            }

            override fun newArray(size: Int): Array<DuaDetail?> {
                return arrayOfNulls(size)
            }
        }
    }
}
