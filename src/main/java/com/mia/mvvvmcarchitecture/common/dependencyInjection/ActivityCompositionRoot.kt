/*
 * Dependency holder for one activity: it hands out that activity as a context and passes through
 * the API interface of the shared CompositionRoot.
 */
package com.mia.mvvvmcarchitecture.common.dependencyInjection

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.dranorex.fitness.data.retrofit.ApiCallInterface

class ActivityCompositionRoot(
    private val mActivity: FragmentActivity,
    private val mCompositionRoot: CompositionRoot
) {

    /**
     * Reads the root on each access, so it returns the root's single lazy instance.
     */
    val apiInterface: ApiCallInterface
        get() = mCompositionRoot.apiInterface

    fun getContext(): Context {
        return mActivity as Context
    }

    fun getActivity(): FragmentActivity {
        return mActivity
    }
}
