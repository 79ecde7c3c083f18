/*
 * Ends TV casting by stopping and clearing the presentation, resetting the casting flag and hiding
 * loading.
 */
package com.dranorex.fitness.ui.activity.ongoing

import com.dranorex.fitness.ui.activity.ongoing.casting.PresentationView

fun OngoingActivityViewModel.stopCastOnMain() {
    PresentationView.stopCasting(mPresentation)
    mPresentation = null
    tvCastingEnabled = false
    mViewModelObserver?.hideLoading()
}
