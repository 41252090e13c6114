/*
 * Checks a chosen date range against an optional lower bound and reports, as a Valid pair, which
 * of its two ends is acceptable.
 */
package br.com.quanono.fullarm.mobile.ui.custom.intervaloselecaodias.model

import java.util.Calendar

class DateIntervalSelection (
    val initialDate: Calendar,
    val finalDate: Calendar,
    private val initialInterval: Calendar? = null
) {
    fun toValidate(): Valid {
        var initialDateIsValid = true
        var finalDateIsValid = true


        initialInterval?.let {
            // The start passes when it is on or after the bound.
            initialDateIsValid = !it.after(initialDate)

            if (initialInterval == initialDate) {
                initialDateIsValid = true
            }

            // An end before the bound fails at once, skipping the ordering check below.
            if (finalDate < it) return Valid(
                initialDateIsValid = initialDateIsValid,
                finalDateIsValid = false
            )
        }

        // Equal start and end count as an invalid end, since only a strictly earlier start passes.
        if (initialDate < finalDate) {
            finalDateIsValid = true
        } else return kotlin.run {
            return Valid(
                initialDateIsValid = initialDateIsValid,
                finalDateIsValid = false
            )
        }


        return Valid(initialDateIsValid, finalDateIsValid)
    }

    data class Valid (
        val initialDateIsValid: Boolean,
        val finalDateIsValid: Boolean
    )
}
