/*
 * Lets a book's id and name travel in bundles and fragment arguments.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable

class BookRef(val id: Int, val name: String) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<BookRef> {
        /**
         * Fields are read in the order writeToParcel wrote them, id then name, so both methods
         * must change together.
         */
        override fun createFromParcel(source: Parcel) = BookRef(source.readInt(), source.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<BookRef>(size)
    }
}
