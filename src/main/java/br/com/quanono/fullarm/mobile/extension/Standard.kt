/*
 * Calls f with both values as plain arguments and returns its result.
 */
package br.com.quanono.fullarm.mobile.extension

fun <T, K> with(t: T, k: K, f: (T, K) -> Unit) = f(t, k)
