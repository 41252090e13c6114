/*
 * Map lookup with a default value that works on every API level.
 */
package br.com.quanono.fullarm.mobile.extension

import android.os.Build

/**
 * Map.getOrDefault needs API 24 (N). Below that, an indexed lookup with an elvis fallback is used.
 */
fun <K, V> Map<out K, V>.safeGetOrDefault(key: K, defaultValue: V): V =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getOrDefault(key, defaultValue)
        } else {
            // This branch also returns the default when the key is present but maps to null, while
            // getOrDefault would return that null.
            this[key] ?: defaultValue
        }
