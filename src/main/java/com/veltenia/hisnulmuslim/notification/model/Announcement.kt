/*
 * Carries one featured announcement between screens as a Parcelable. writeToParcel and
 * createFromParcel must keep a single field order: id, title, details, posting time as epoch
 * milliseconds, thumbnail, action label, action url. Changing the order on one side only misreads
 * every field after the change.
 */
package com.veltenia.hisnulmuslim.notification.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

/**
 * A featured announcement: markdown details, an optional thumbnail and an action button.
 */
class Announcement(
    val id: Int,
    val title: String,
    val details: String,
    val postedOn: Date,
    val thumbnail: String?,
    val action: Action
) : Parcelable {
    class Action(val label: String?, val url: String?)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(title)
        dest.writeString(details)
        dest.writeLong(postedOn.time)
        dest.writeString(thumbnail)
        dest.writeString(action.label)
        dest.writeString(action.url)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Announcement> {
        /**
         * title and details are written from non-null fields, so the !! checks hold for parcels
         * made by writeToParcel; thumbnail, label and url may come back null.
         */
        override fun createFromParcel(source: Parcel) = Announcement(
            source.readInt(), source.readString()!!, source.readString()!!, Date(source.readLong()),
            source.readString(), Action(source.readString(), source.readString())
        )

        override fun newArray(size: Int) = arrayOfNulls<Announcement>(size)
    }
}
