package br.com.quanono.fullarm.mobile.modelo.action

/**
 * A data class, so two models for the same command and device are equal.
 */
data class ActionTriggerModel(val commandType: Int, val deviceDescription: String)
