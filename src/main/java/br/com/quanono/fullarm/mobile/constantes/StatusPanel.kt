package br.com.quanono.fullarm.mobile.constantes

/**
 * The panel's arm state; rawValue is the API's tipo_arme.
 */
enum class StatusPanel(val rawValue: Int) {
    DISARMED(0),
    ARMED(1),
    ARMED_STAY(2),
    FORCED_ARMED(3),
    BURGLED(4),
    DISCONNECTED(5)
}
