/*
 * Masks password text by showing an asterisk for every character while keeping the real text's
 * length, so cursor and selection positions still line up with the source.
 */
package com.dranorex.fitness.utill

import android.text.method.PasswordTransformationMethod
import android.view.View

class AsteriskPasswordTransformationMethod : PasswordTransformationMethod() {

    override fun getTransformation(source: CharSequence, view: View?): CharSequence {
        return PasswordCharSequence(source)
    }

    private class PasswordCharSequence(val mSource: CharSequence) : CharSequence {
        /**
         * Every index maps to '*', whatever the source character is.
         */
        override operator fun get(index: Int): Char {
            return '*'
        }

        override val length: Int
            get() = mSource.length

        override fun subSequence(startIndex: Int, endIndex: Int): CharSequence {
            return mSource.subSequence(startIndex, endIndex)
        }
    }
}
