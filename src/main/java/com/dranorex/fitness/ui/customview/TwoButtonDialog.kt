/*
 * Wraps an Android Dialog built from dialog_two_button into a title, a message and up to two
 * action labels, with a nested builder that gathers settings and applies them all in build(). The
 * constructor inflates the layout, binds the views and wires the clicks, so every setter can be
 * called right after construction. show() then decides which buttons and the separator are
 * visible, using flags raised by setPositive and setNegative. Each button click dismisses the
 * dialog first and then runs its listener, if there is one.
 */
package com.dranorex.fitness.ui.customview

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.dranorex.fitness.R
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.show

/**
 * cancelable is passed to Dialog.setCancelable, which decides whether the back key and touches
 * outside the dialog can close it.
 */
class TwoButtonDialog(private val context: Context, private val cancelable: Boolean) {

    /**
     * Only setPositive and setNegative set these, and only ever to true. show() reads them to pick
     * visibility, so a side never configured stays hidden.
     */
    private var positive_exist = false
    private var negative_exist = false

    private var positiveListener: TwoButtonDialogListener? = null
    private var negativeListener: TwoButtonDialogListener? = null
    private var dialog: Dialog

    private lateinit var tvTitle: TextView
    private lateinit var tvMessage: TextView
    private lateinit var tvYes: TextView
    private lateinit var tvNo: TextView
    private lateinit var separator: View


    /**
     * Order matters here. The content view must be set before initViews looks views up, and
     * initViews must run before initEvents, which uses the lateinit views.
     */
    init {
        dialog = Dialog(context, R.style.dialog_theme)
        dialog.setContentView(R.layout.dialog_two_button)
        initViews()
        dialog.setCancelable(cancelable)
        initEvents()
    }

    fun setPositive(positiveLabel: String?, listener: TwoButtonDialogListener?) {
        // A side counts as present when either its label or its listener is given. With both null
        // the call changes nothing, and that button is hidden at show().
        if (listener != null || positiveLabel != null) {
            positiveListener = listener
            positive_exist = true
            setPositiveLabel(positiveLabel!!)
        }
    }

    fun setNegative(negativeLabel: String?, listener: TwoButtonDialogListener?) {
        if (listener != null || negativeLabel != null) {
            negativeListener = listener
            negative_exist = true
            setNegativeLabel(negativeLabel!!)
        }
    }

    /**
     * Visibility is resolved here rather than in the setters, so it reflects every setPositive and
     * setNegative call made before show. For example, if only the positive side is set, tvYes is
     * shown while tvNo and the separator are hidden.
     */
    fun show(): Dialog {

        if (negative_exist) {
            tvNo.show()
        } else {
            tvNo.hide()
        }

        if (positive_exist) {
            tvYes.show()
        } else {
            tvYes.hide()
        }

        // The separator sits between the two labels, so it only appears when both exist.
        if (positive_exist && negative_exist) {
            separator.show()
        } else {
            separator.hide()
        }

        dialog.show()
        return dialog
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun setTitle(title: String?) {
        // Both null and empty text hide the title view; any other text shows it.
        if (title == null || title.isEmpty()) {
            tvTitle.hide()
        } else {
            tvTitle.show()
            tvTitle.text = title
        }
    }

    fun setMessage(message: String?) {
        tvMessage.text = message
    }

    private fun setPositiveLabel(positive: String) {
        tvYes.text = positive
    }

    private fun setNegativeLabel(negative: String) {
        tvNo.text = negative
    }

    fun interface TwoButtonDialogListener {
        fun onClick()
    }

    private fun initViews() {
        tvTitle = dialog.findViewById(R.id.tvTitle)
        tvMessage = dialog.findViewById(R.id.tvMessage)
        tvYes = dialog.findViewById(R.id.tvYes)
        tvNo = dialog.findViewById(R.id.tvNo)
        separator = dialog.findViewById(R.id.separator)
    }


    private fun initEvents() {
        // Because dismiss runs first, the listener runs after the dialog is already closing. A
        // null listener still closes the dialog.
        tvYes.setOnClickListener {
            dismiss()
            positiveListener?.onClick()
        }
        tvNo.setOnClickListener {
            dismiss()
            negativeListener?.onClick()
        }
    }


    /**
     * Collects values without touching any views; nothing is created until build(). Each setter
     * returns this for chaining, and a later call to the same setter overwrites the earlier value.
     * cancelable defaults to false.
     */
    class TwoButtonDialogBuilder(private val context: Context) {
        private var message: String? = null
        private var title: String? = null
        private var negativeListener: TwoButtonDialogListener? = null
        private var positiveListener: TwoButtonDialogListener? = null
        private var negativeLabel: String? = null
        private var positiveLabel: String? = null
        private var cancelable = false
        fun setTitle(@StringRes messageResId: Int): TwoButtonDialogBuilder {
            title = context.getString(messageResId)
            return this
        }

        fun setTitle(message: String?): TwoButtonDialogBuilder {
            this.title = message
            return this
        }

        fun setMessage(@StringRes messageResId: Int): TwoButtonDialogBuilder {
            message = context.getString(messageResId)
            return this
        }

        fun setMessage(message: String?): TwoButtonDialogBuilder {
            this.message = message
            return this
        }

        fun setCancelable(cancelable: Boolean): TwoButtonDialogBuilder {
            this.cancelable = cancelable
            return this
        }

        /**
         * The label resource is resolved at once through the builder's context. The listener may
         * be null, in which case the button only dismisses the dialog.
         */
        fun setNegativeListener(@StringRes negativeLabelResId: Int, listener: TwoButtonDialogListener?): TwoButtonDialogBuilder {
            this.negativeListener = listener
            negativeLabel = context.getString(negativeLabelResId)
            return this
        }

        fun setNegativeListener(negativeLabel: String?, listener: TwoButtonDialogListener?): TwoButtonDialogBuilder {
            this.negativeListener = listener
            this.negativeLabel = negativeLabel
            return this
        }

        fun setPositiveListener(@StringRes positiveLabelResId: Int, listener: TwoButtonDialogListener?): TwoButtonDialogBuilder {
            this.positiveListener = listener
            positiveLabel = context.getString(positiveLabelResId)
            return this
        }

        fun setPositiveListener(positiveLabel: String?, listener: TwoButtonDialogListener?): TwoButtonDialogBuilder {
            this.positiveListener = listener
            this.positiveLabel = positiveLabel
            return this
        }

        /**
         * A null title hides the title view. A side with a null label and a null listener stays
         * hidden.
         */
        fun build(): TwoButtonDialog {
            val dialog = TwoButtonDialog(context, cancelable)
            dialog.setTitle(title)
            dialog.setMessage(message)
            dialog.setNegative(negativeLabel, negativeListener)
            dialog.setPositive(positiveLabel, positiveListener)
            return dialog
        }

        /**
         * Builds a fresh TwoButtonDialog on each call and returns the shown underlying Dialog, so
         * the caller can dismiss it but cannot reach the wrapper.
         */
        fun show(): Dialog {
            return build().show()
        }

    }

}
