/*
 * Lets a host receive the credit the user picked in MemberCreditSelectionDialogFragment.
 */
package com.dranorex.fitness.ui.activity.scheduling.detail.membercredits

import com.dranorex.fitness.data.entity.booking.MtMemberCredit

internal interface MemberCreditSelectionDialogFragmentCallback {
    fun onMemberCreditSelected(mtMemberCredits: MtMemberCredit)
}
