/*
 * Wraps an AlertDialog around a custom inflated layout: show builds and displays it, then fills
 * the title, message, optional icon and buttons, and returns itself for chaining. The view binding
 * lives only between build and close, so setMessage cancels instead of writing once it is gone.
 * Button callbacks receive this wrapper. cancel and setOnDismissListener share the stored onClosed
 * hook.
 */
package br.com.quanono.fullarm.mobile.ui.dialog

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import br.com.quanono.fullarm.mobile.R
import br.com.quanono.fullarm.mobile.databinding.AlertDialogConfirmCustomBinding
import br.com.quanono.fullarm.mobile.extension.setDrawable

class AppConfirmAlertDialog(private val context: Context, private val viewGroup: ViewGroup) {
    private var _binding: AlertDialogConfirmCustomBinding? = null
    private var _dialog: AlertDialog? = null
    private var onClosed: (() -> Unit)? = null

    /**
     * Non-null assertion: throws if read before show or after close has cleared _binding.
     */
    private val binding get() = _binding!!

    fun show(
        title: String = "",
        message: CharSequence,
        positiveButtonText: String,
        positiveButtonCallback: ((AppConfirmAlertDialog) -> Unit)?,
        negativeButtonText: String? = null,
        negativeButtonCallback: ((AppConfirmAlertDialog) -> Unit)? = null,
        @DrawableRes icon: Int? = null,
        @ColorRes iconTint: Int = R.color.preto,
    ): AppConfirmAlertDialog {
        _dialog = build()

        setMessage(message)
        binding.customDialogTitleTextView.text = title
        binding.customDialogPositiveButton.apply {
            isAllCaps = false
            text = positiveButtonText
            setOnClickListener {
                // A supplied callback takes over completely, so dismissing is up to it, for
                // example through cancel.
                if (positiveButtonCallback != null)
                    positiveButtonCallback.invoke(this@AppConfirmAlertDialog)
                else
                    _dialog?.let(::close)
            }
        }

        icon?.let {
            setIcon(it, iconTint)
        }

        // The negative button is made visible only when its text is given; otherwise it is left as
        // the layout defines it.
        negativeButtonText?.let {
            binding.customDialogNegativeButton.apply {
                visibility = View.VISIBLE
                text = it
                setOnClickListener {
                    if (negativeButtonCallback != null)
                        negativeButtonCallback.invoke(this@AppConfirmAlertDialog)
                    else
                        _dialog?.let(::close)
                }
            }

        }



        return this
    }

    private fun setIcon(@DrawableRes icon: Int, @ColorRes iconTint: Int) {
        binding.customDialogIconImageView.apply {
            visibility = View.VISIBLE
            setDrawable(context, icon)
        }

        // iconTint is a color resource id, so it is resolved to a color int before building the
        // tint list.
        val tintColor = ContextCompat.getColor(context, iconTint)

        binding.customDialogIconImageView.apply {
            ImageViewCompat.setImageTintList(
                this,
                ColorStateList.valueOf(tintColor)
            )
        }
    }

    private fun build(): AlertDialog {
        _binding = AlertDialogConfirmCustomBinding.inflate(LayoutInflater.from(context), viewGroup, false)
        // Builder.show creates and shows the dialog at once, so show fills its views while it is
        // already up.
        val dialog = AlertDialog.Builder(context).setView(binding.root).show()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        defineOkButton(dialog)
        return dialog
    }

    private fun defineOkButton(dialog: AlertDialog) {
        binding.customDialogPositiveButton.setOnClickListener { close(dialog) }
    }

    private fun close(dialog: AlertDialog) {
        dialog.dismiss()
        _binding = null
    }

    fun setOnDismissListener(function: () -> Unit) {
        onClosed = function
        // Only attaches to a dialog that already exists, so call it after show; before that the
        // hook is just stored and only cancel can fire it.
        _dialog?.setOnDismissListener {
            onClosed?.invoke()
        }
    }

    fun setMessage(string: CharSequence) {
        // With no binding, for example after a button closed the dialog, a new message cancels
        // instead.
        if (_binding == null) {
            cancel()
        } else {
            _binding?.customDialogMessageTextView?.visibility = View.VISIBLE
            // stringOrSpannedString keeps the spans of styled text while turning other
            // CharSequences into plain strings.
            _binding?.customDialogMessageTextView?.text = TextUtils.stringOrSpannedString(string)
        }
    }

    /**
     * Dialog.cancel returns Unit, so the elvis branch runs only when show was never called.
     */
    fun cancel() {
        // Dialog.cancel also dismisses, which runs onClosed through the dismiss listener.
        _dialog?.cancel() ?: onClosed?.invoke()
    }
}
