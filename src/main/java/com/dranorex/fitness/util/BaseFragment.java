package com.dranorex.fitness.util;

import com.dranorex.fitness.base.viewmodel.BaseViewModel;

/*
 * The watch program's fragment base: the app's base fragment without a view model
 * (getLayout(), then attachComponent() and initView(); detachComponent() when the view goes).
 */
public abstract class BaseFragment extends com.dranorex.fitness.base.view.BaseFragment<BaseViewModel<?>> {
}
