package com.mia.mvvvmcarchitecture.common.observer

import java.util.Collections

/**
 * Listener registry for subclasses. Observers live in a HashSet, so adding the same one twice
 * keeps one entry.
 */
abstract class BaseObservable<ListenerType> {
    private val mListeners = HashSet<ListenerType>()
    internal fun addObserver(listener: ListenerType) {
        mListeners.add(listener)
    }

    internal open fun removeObserver(listener: ListenerType) {
        mListeners.remove(listener)
    }

    /**
     * Read-only view of the live set, not a copy.
     */
    protected fun getObserver(): Set<ListenerType> {
        return Collections.unmodifiableSet(mListeners)
    }
}
