/*
 * Parcelable, Jackson-mapped record whose nullable Int fields go through writeValue/readValue, so
 * a null still reads back as null after a Parcel round trip. writeToParcel and the Parcel
 * constructor must keep the same field order. The CREATOR companion is what Android calls to
 * rebuild instances.
 */
package br.com.quanono.fullarm.mobile.modelo

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class Comando():Parcelable{
    var id: Int? = null
    var id_painel:Int? = null
    var tipo: Int? = null
    var status: Int? = null
    var mensagem: String = ""
    var setoresInibidos:ArrayList<Int>? = null


    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering either side shifts
     * every later value.
     */
    constructor(parcel: Parcel) : this() {

        id = parcel.readValue(Int::class.java.classLoader) as? Int
        id_painel = parcel.readValue(Int::class.java.classLoader) as? Int
        tipo = parcel.readValue(Int::class.java.classLoader) as? Int
        status = parcel.readValue(Int::class.java.classLoader) as? Int
        // If readString returns null, toString turns it into the text "null" rather than an empty
        // string.
        mensagem = parcel.readString().toString()
        // The element type is not checked at runtime. The as? cast gives null when the value read
        // is not an ArrayList, and also when null was written.
        @Suppress("UNCHECKED_CAST")
        setoresInibidos = parcel.readValue(Int::class.java.classLoader) as? ArrayList<Int>
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(id_painel)
        parcel.writeValue(tipo)
        parcel.writeValue(status)
        parcel.writeString(mensagem)
        parcel.writeValue(setoresInibidos)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Comando> {
        override fun createFromParcel(parcel: Parcel): Comando {
            return Comando(parcel)
        }

        override fun newArray(size: Int): Array<Comando?> {
            return arrayOfNulls(size)
        }
    }


}
