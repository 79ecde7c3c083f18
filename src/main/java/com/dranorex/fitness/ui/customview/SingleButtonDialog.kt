/*
 * Wraps a themed Dialog with a message and a single OK button, built directly or through
 * SingleButtonDialogBuilder. The constructor inflates the layout, binds both views and wires the
 * button, so the setters only change text and the stored listener. An OK tap dismisses the dialog
 * and then calls that listener.
 */
package com.dranorex.fitness.ui.customview

import android.app.Dialog
import android.content.Context
import android.widget.TextView

import com.dranorex.fitness.R

class SingleButtonDialog(
    private val context: Context,
    private val cancelable: Boolean
) {

    private lateinit var tvMessage: TextView
    private lateinit var btnOk: TextView
    private var positiveListener: SingleButtonDialogListener? = null
    private val dialog: Dialog

    init {
        dialog = Dialog(context, R.style.dialog_theme)
        dialog.setContentView(R.layout.dialog_single_button)
        // Views must be bound after setContentView and before initEvents, since the click listener
        // uses the lateinit btnOk.
        initViews()
        dialog.setCancelable(cancelable)
        initEvents()
    }

    fun setPositive(positiveLabel: String?, listener: SingleButtonDialogListener?) {
        positiveListener = listener
        // A null label makes !! throw a NullPointerException.
        setPositiveLabel(positiveLabel!!)
    }

    fun show(): Dialog {
        dialog.show()
        return dialog
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun setMessage(message: String?) {
        tvMessage.text = message
    }

    private fun setPositiveLabel(positive: String) {
        btnOk.text = positive
    }

    private fun initViews() {
        tvMessage = dialog.findViewById(R.id.tvMessage)
        btnOk = dialog.findViewById(R.id.btnOk)
    }

    private fun initEvents() {
        btnOk.setOnClickListener {
            dismiss()
            // The listener is read at tap time, so one set by setPositive after construction still
            // applies.
            positiveListener?.onClick()
        }
    }

    interface SingleButtonDialogListener {
        fun onClick()
    }

    class SingleButtonDialogBuilder(private val context: Context) {
        private var message: String? = null
        /**
         * Dialogs from this builder cannot be cancelled unless setCancelable(true) is called.
         */
        private var cancelable = false

        private var positiveListener: SingleButtonDialogListener? = null
        private var negativeListener: SingleButtonDialogListener? = null

        private var title: String? = null
        private var positiveLabel: String? = null
        private var negativeLabel: String? = null

        fun setMessage(messageResId: Int): SingleButtonDialogBuilder {
            message = context.getString(messageResId)
            return this
        }

        fun setMessage(message: String?): SingleButtonDialogBuilder {
            this.message = message
            return this
        }

        fun setCancelable(cancelable: Boolean): SingleButtonDialogBuilder {
            this.cancelable = cancelable
            return this
        }

        fun setPositiveListener(
            positiveLabelResId: Int,
            listener: SingleButtonDialogListener?
        ): SingleButtonDialogBuilder {
            positiveListener = listener
            positiveLabel = context.getString(positiveLabelResId)
            return this
        }

        fun setPositiveListener(
            positiveLabel: String?,
            listener: SingleButtonDialogListener?
        ): SingleButtonDialogBuilder {
            positiveListener = listener
            this.positiveLabel = positiveLabel
            return this
        }

        /**
         * setPositiveListener must be called before build(), otherwise positiveLabel is still null
         * and setPositive throws; message may stay null, which leaves the text view empty.
         */
        fun build(): SingleButtonDialog {
            val dialog = SingleButtonDialog(
                context,
                cancelable
            )
            dialog.setMessage(message)
            dialog.setPositive(positiveLabel, positiveListener)
            return dialog
        }

        /**
         * Builds and shows in one call, returning the underlying Dialog.
         */
        fun show(): Dialog {
            return build().show()
        }
    }
}
