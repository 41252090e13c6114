/*
 * Models an alarm panel and its sectors as read from JSON by Jackson, where unknown fields are
 * ignored. getStatus derives a StatusPanel from the conectado and armado flags, and uses tipo_arme
 * only when both are true. The "tipo_setor" value picks which Sector subclass is built, and
 * comandos_disponiveis reports which arm or disarm actions the panel accepts.
 */
package br.com.quanono.fullarm.mobile.modelo

import br.com.quanono.fullarm.mobile.constantes.StatusPanel
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown=true)
class PainelVirtual : Serializable {
    var id : Int = 0
    var descricao : String = ""
    /**
     * The default is DISCONNECTED's raw value, which getArmType never matches, so an armed panel
     * left at this default reports ARMED.
     */
    var tipo_arme : Int = StatusPanel.DISCONNECTED.rawValue
    var conectado = false
    var armado = false
    var via_conexao : String = ""
    var fabricante : String = ""
    var modelo : String = ""
    var setores : ArrayList<Sector>? = null
    var comandos_disponiveis = ComandosDisponiveis()

    /**
     * This is true only when the panel is connected, armed and tipo_arme equals BURGLED, so a
     * disconnected panel never counts as triggered.
     */
    fun estaDisparado() : Boolean {
        return this.conectado && this.armado && this.tipo_arme == StatusPanel.BURGLED.rawValue
    }

    fun getStatus() : StatusPanel {
        if (this.conectado) {
            if (this.armado)
                // For example, a connected and armed panel whose tipo_arme equals ARMED_STAY's raw
                // value yields ARMED_STAY, while any code outside the four armed-like states falls
                // back to ARMED.
                return getArmType(this.tipo_arme) ?: StatusPanel.ARMED
            else
                return StatusPanel.DISARMED
        }

        return StatusPanel.DISCONNECTED
    }

    /**
     * A "tipo_setor" of "1" or "2" picks the subclass, and a missing id falls back to
     * DefaultSector. Because visible is true, the same value also fills type.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = DefaultSector::class, include = JsonTypeInfo.As.EXTERNAL_PROPERTY, property = "tipo_setor", visible = true)
    @JsonSubTypes(
            JsonSubTypes.Type(value = DefaultSector::class, name = "1"),
            JsonSubTypes.Type(value = CameraSector::class, name = "2")
    )
    abstract class Sector {
        @JsonProperty("tipo_setor") var type : Int = 1
        @JsonProperty("tipo") var wireType : Int = 0

        @JsonProperty("memoria") var memory = false
        /**
         * Reading this before deserialization sets it throws UninitializedPropertyAccessException.
         */
        @JsonProperty("descricao") lateinit var description : String
        @JsonProperty("numero") var number : Int = 0
        @JsonProperty("tipo_hardware") var hardwareType : Int = 0
        var id : Int = 0
        var stay : Boolean = false
        var online : Boolean = false
        /**
         * This is nullable, so an absent signal stays null rather than becoming zero.
         */
        @JsonProperty("sinal") var signal : Int? = null
        @JsonProperty("bateria_fraca") var lowBattery : Boolean? = null
        var tamper = false
        @JsonProperty("inibido") var inhibited = false
        @JsonProperty("setor_24_horas") var is24HoursMode = false
        @JsonProperty("silencioso") var isSilentMode = false
        @JsonProperty("temperatura") var temperature: String? = null
        @JsonProperty("curto") var shortCircuit = false
    }

    @JsonIgnoreProperties(ignoreUnknown=true)
    data class DefaultSector (
        @JsonProperty("aberto") var open : Boolean = false
    ) : Sector(), Serializable

    @JsonIgnoreProperties(ignoreUnknown=true)
    data class CameraSector (
        @JsonProperty("status_analitico") var analyticStatus : Int = 0
    ) : Sector(), Serializable

    // Only armed-like states map to a specific status; anything else yields null
    private fun getArmType(status: Int) : StatusPanel? {
        return StatusPanel.entries.firstOrNull {
            it.rawValue == status && ((status == StatusPanel.ARMED.rawValue) || (status == StatusPanel.FORCED_ARMED.rawValue) || (status == StatusPanel.ARMED_STAY.rawValue) || (status == StatusPanel.BURGLED.rawValue))
        }
    }

    override fun toString(): String {
        return this.descricao
    }

    @JsonIgnoreProperties(ignoreUnknown=true)
    class ComandosDisponiveis  : Serializable {
        var arme = false
        var desarme = false
        var arme_stay = false
        var arme_inibindo_setores = false
        var acionamento_sirene = false
        var acionamento_pgm = false

        /**
         * Only the four arm and disarm flags count here, so a panel offering just the siren or PGM
         * commands returns false.
         */
        fun haveAnyCommandAvailable() = this.arme || this.desarme || this.arme_stay || arme_inibindo_setores
    }
}
