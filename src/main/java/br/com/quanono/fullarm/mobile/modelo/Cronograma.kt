/*
 * Parcelable, Jackson-mapped record with string fields and integer tolerances, all non-null with
 * defaults of "" and 0. The Parcel constructor reads in the exact order writeToParcel writes: fim,
 * id, inicio, postergado_para, tolerancia_fim, tolerancia_inicio. Moving a field on one side
 * shifts every later value.
 */
package br.com.quanono.fullarm.mobile.modelo

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class Cronograma():Parcelable {
    var fim = ""
    var id: Int = 0
    var inicio = ""
    var postergado_para = ""
    var tolerancia_fim: Int = 0
    var tolerancia_inicio: Int = 0


    constructor(parcel: Parcel) : this() {
        // A null string read from the Parcel becomes the text "null" through toString, not "".
        fim = parcel.readString().toString()
        id = parcel.readInt()
        inicio = parcel.readString().toString()
        postergado_para = parcel.readString().toString()
        tolerancia_fim = parcel.readInt()
        tolerancia_inicio = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fim)
        parcel.writeInt(id)
        parcel.writeString(inicio)
        parcel.writeString(postergado_para)
        parcel.writeInt(tolerancia_fim)
        parcel.writeInt(tolerancia_inicio)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Cronograma> {
        override fun createFromParcel(parcel: Parcel): Cronograma {
            return Cronograma(parcel)
        }

        override fun newArray(size: Int): Array<Cronograma?> {
            return arrayOfNulls(size)
        }
    }

}
