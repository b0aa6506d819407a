/*
 * Lets a category's title, id and icon travel in a Bundle, as when a category's dua list is
 * opened.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable

class CategoryInfo(val title: String, val id: Int, val icon: Int) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeInt(id)
        dest.writeInt(icon)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CategoryInfo> {
        /**
         * Arguments are evaluated left to right, so the reads match writeToParcel's order: title,
         * then id, then icon.
         */
        override fun createFromParcel(source: Parcel) = CategoryInfo(source.readString()!!, source.readInt(), source.readInt())

        override fun newArray(size: Int) = arrayOfNulls<CategoryInfo>(size)
    }
}
