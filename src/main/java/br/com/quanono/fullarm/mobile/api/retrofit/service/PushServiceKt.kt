package br.com.quanono.fullarm.mobile.api.retrofit.service

/**
 * Same literal as the idApp default in PushService, so keep both in step.
 */
private const val ID_APP = "63"
