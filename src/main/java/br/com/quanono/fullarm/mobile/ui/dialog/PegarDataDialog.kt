/*
 * Shows a platform date picker in a DialogFragment, preselected at preSelecao, and passes the
 * picked year, zero-based month and day to callbackData.
 */
package br.com.quanono.fullarm.mobile.ui.dialog

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import java.util.Calendar

class PegarDataDialog(

    private val callbackData: (view: DatePicker?, ano: Int, mes: Int, dia: Int) -> Unit,
    private val inicioIntervalo: Calendar? = null,
    private val fimIntervalo: Calendar? = null,
    private val preSelecao: Calendar = Calendar.getInstance()

) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // início do componente para escolha da data
        val year = preSelecao.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based like the picker's month, so it is passed unchanged.
        val month = preSelecao.get(Calendar.MONTH)
        val day = preSelecao.get(Calendar.DAY_OF_MONTH)

        val dialogDate = DatePickerDialog(requireContext(), callbackData, year, month, day)

        // inicioIntervalo wins when both bounds are set: the range becomes inicioIntervalo to now
        // and fimIntervalo is ignored; fimIntervalo alone caps the end with no lower limit.
        when {
            inicioIntervalo != null -> {
                dialogDate.datePicker.maxDate = Calendar.getInstance().timeInMillis
                dialogDate.datePicker.minDate = inicioIntervalo.timeInMillis
                return dialogDate
            }
            fimIntervalo != null -> {
                dialogDate.datePicker.maxDate = fimIntervalo.timeInMillis
                return dialogDate
            }
        }
        // Without either bound, only dates after now are blocked.
        dialogDate.datePicker.maxDate = Calendar.getInstance().timeInMillis

        return dialogDate
    }
}
