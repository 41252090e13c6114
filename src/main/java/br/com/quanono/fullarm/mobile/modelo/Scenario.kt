/*
 * A scenario's display data: event type, panel description and two flags.
 */
package br.com.quanono.fullarm.mobile.modelo

class Scenario(
    val description: String,
    // 1 arm, 2 disarm, 3 trigger
    val eventType: Int,
    val virtualPanelDescription: String,
    val isActive: Boolean,
    val withoutActions: Boolean
)
