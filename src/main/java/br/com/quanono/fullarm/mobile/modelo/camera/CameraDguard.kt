/*
 * A camera's id and description, parsed from JSON and passable between components through
 * Parcelable.
 */
package br.com.quanono.fullarm.mobile.modelo.camera

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class CameraDguard(var id: Long = 0, var descricao: String = "") : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(descricao)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CameraDguard> {
        /**
         * Fields are read in the order writeToParcel wrote them, the long first and then the
         * string; a null string becomes empty.
         */
        override fun createFromParcel(parcel: Parcel) =
            CameraDguard(parcel.readLong(), parcel.readString() ?: "")

        override fun newArray(size: Int): Array<CameraDguard?> = arrayOfNulls(size)
    }
}
