/*
 * Orders chat messages newest first by swapping the arguments to compareValues.
 */
package com.dranorex.fitness.ui.activity.ongoing

import com.dranorex.fitness.data.entity.chat.ChatMessage

import java.util.Comparator

import kotlin.comparisons.compareValues

class SortedByDateDescendingComparator<T> : Comparator<T> {
    /**
     * Each element is cast to ChatMessage, so other types throw ClassCastException, and null dates
     * sort last.
     */
    override fun compare(first: T, second: T) = compareValues((second as ChatMessage).date, (first as ChatMessage).date)
}
