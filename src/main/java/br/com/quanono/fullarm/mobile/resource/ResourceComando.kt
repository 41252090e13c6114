package br.com.quanono.fullarm.mobile.resource

/**
 * One state of a followed command: finalizado once it ended, erro when it failed.
 */
class ResourceComando<T>(val dado: T?, val finalizado: Boolean = false, val erro: Boolean = false)
