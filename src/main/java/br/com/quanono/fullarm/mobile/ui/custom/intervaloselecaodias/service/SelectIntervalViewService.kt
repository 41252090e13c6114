/*
 * Turns a preset period code into a start and end Calendar, stores them in the public initialDate
 * and finalDate fields and hands the same pair to a callback. Both fields start out covering
 * today, and each preset replaces them with new Calendar instances.
 */
package br.com.quanono.fullarm.mobile.ui.custom.intervaloselecaodias.service

import br.com.quanono.fullarm.mobile.extension.alteraHorario
import br.com.quanono.fullarm.mobile.extension.toBeginningOfDay
import br.com.quanono.fullarm.mobile.extension.toEndOfDay

import java.util.Calendar

class SelectIntervalViewService {

    var initialDate: Calendar = Calendar.getInstance().toBeginningOfDay()
    var finalDate: Calendar = Calendar.getInstance().toEndOfDay()

    fun applySelectedPeriod(selectedPeriod: Int, callback: (Calendar, Calendar) -> Unit) {

        // Codes 1, 2 and 3 mean today, yesterday and the week back; any other code leaves the
        // fields unchanged and never calls the callback.
        when(selectedPeriod){
            1 -> {
                setTodayPeriod()
                callback.invoke(initialDate, finalDate)
            }
            2 -> {
                setYesterdayPeriod()
                callback.invoke(initialDate, finalDate)
            }

            3 ->  {
                setWeekPeriod()
                callback.invoke(initialDate, finalDate)
            }
        }
    }

    private fun setTodayPeriod() {
        initialDate = Calendar.getInstance().toBeginningOfDay()
        finalDate = Calendar.getInstance().toEndOfDay()
    }

    private fun setWeekPeriod() {
        val initialWeekDate = Calendar.getInstance()
        initialWeekDate.alteraHorario(0, 0, 0, 0)
        // Subtracting seven days rolls across month ends; a run on the 10th starts on the 3rd, so
        // the range spans eight calendar days counting today.
        initialWeekDate.add(Calendar.DAY_OF_MONTH, -7)
        initialDate = initialWeekDate


        val finalWeekDate = Calendar.getInstance().toEndOfDay()
        finalDate = finalWeekDate
    }

    private fun setYesterdayPeriod() {
        val initialYesterdayDate = Calendar.getInstance()
        initialYesterdayDate.add(Calendar.DAY_OF_MONTH, -1)
        initialYesterdayDate.toBeginningOfDay()
        initialDate = initialYesterdayDate

        val finalYesterdayDate =  Calendar.getInstance()
        finalYesterdayDate.add(Calendar.DAY_OF_MONTH, -1)
        finalYesterdayDate.toEndOfDay()
        finalDate = finalYesterdayDate
    }
}
