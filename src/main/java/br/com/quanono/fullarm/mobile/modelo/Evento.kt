/*
 * Parcelable, Jackson-mapped record built through its primary constructor. The nested Creator
 * reads the eight fields back positionally in the order writeToParcel emits them, so both must
 * change together. @JvmField puts CREATOR on the class as a static field.
 */
package br.com.quanono.fullarm.mobile.modelo

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class Evento(
    var id_sistema:Int = 0,
    var evento:Int = 0,
    var latitude:String = "",
    var longitude:String = "",
    var posicao_valida:Boolean = false,
    var id_origem:Int = 0,
    var id_monitoramento:Int = 0,
    var id_conversa:String = ""
) :Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(this.id_sistema)
        out.writeInt(this.evento)
        out.writeString(this.latitude)
        out.writeString(this.longitude)
        // The flag goes out as an Int, 1 for true and 0 for false. On reading, any nonzero value
        // counts as true.
        out.writeInt(if(this.posicao_valida)1 else 0)
        out.writeInt(this.id_origem)
        out.writeInt(this.id_monitoramento)
        out.writeString(this.id_conversa)

    }





    class Creator : Parcelable.Creator<Evento> {
        override fun createFromParcel(parcel: Parcel): Evento {
            // Each !! throws if readString returns null.
            return Evento(parcel.readInt(),parcel.readInt(),parcel.readString()!!,parcel.readString()!!,parcel.readInt()!=0,parcel.readInt(),parcel.readInt(),parcel.readString()!!)
        }
        override fun newArray(size: Int): Array<Evento?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Evento> = Creator()
    }



}
