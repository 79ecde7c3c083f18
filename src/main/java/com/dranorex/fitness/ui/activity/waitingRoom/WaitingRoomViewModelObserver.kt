/*
 * Callbacks the waiting-room view model uses to reach its view, alongside the loader calls
 * inherited from BaseView.
 */
package com.dranorex.fitness.ui.activity.waitingRoom

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.data.entity.activities.BoardModel
import com.dranorex.fitness.data.entity.chat.ChatMessage

interface WaitingRoomViewModelObserver : BaseView {

    /**
     * Also fires after a failed leave request when isBootedOut is true.
     */
    fun afterLeaveActivitySuccess(isBootedOut: Boolean)
    fun showNewMessageNotification(chatMessage: ChatMessage)
    fun updateBoard(board: BoardModel)
}
