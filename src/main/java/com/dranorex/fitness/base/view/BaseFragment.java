/*
 * Fragment counterpart of BaseActivity, with its own view model. Nearly every other method
 * forwards to the host returned by host(). That host is null when the fragment is not attached or
 * its activity does not extend BaseActivity. Without a host, display and navigation calls do
 * nothing, while checkNetworkConnectedAndShowError and isNetworkConnected return true.
 */
package com.dranorex.fitness.base.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.dranorex.fitness.R;
import com.dranorex.fitness.base.viewmodel.BaseViewModel;
import com.dranorex.fitness.data.retrofit.ApiError;
import com.dranorex.fitness.ui.link.LinkFragment;

/*
 * The base of every fragment screen: inflates getLayout(), then attachComponent() and
 * initView(); detachComponent() runs when the view goes. What it shows goes through the host
 * BaseActivity.
 */
public abstract class BaseFragment<VM extends BaseViewModel<?>> extends Fragment implements BaseView {

    /**
     * Set only by setViewModel; clearDataAndNavigateToLoginScreen skips it while it is null.
     */
    private VM viewModel;

    public abstract int getLayout();

    public abstract void initView(@NonNull View view, @Nullable Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayout(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attachComponent();
        // attachComponent runs first so that initView can use whatever it sets up.
        initView(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // detachComponent runs before the base class handles the end of the view, while the view
        // is still in place.
        detachComponent();
        super.onDestroyView();
    }

    public void attachComponent() {
    }

    public void detachComponent() {
    }

    /**
     * Defaults to true; BaseActivity.isBackPressedAllowed asks this of the fragment currently in
     * the nav host.
     */
    public boolean isBackPressAllowedFromFragment() {
        return true;
    }

    public boolean isHideKeyBoardOnOutSideTouch() {
        return false;
    }

    public VM getViewModel() {
        return viewModel;
    }

    public void setViewModel(VM viewModel) {
        this.viewModel = viewModel;
    }

    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    @Nullable
    private BaseActivity<?> host() {
        // Checked by every forwarding method before use; getActivity() is null whenever the
        // fragment is detached.
        return getActivity() instanceof BaseActivity ? (BaseActivity<?>) getActivity() : null;
    }

    public void setScreenTitle(String title) {
        if (host() != null) {
            host().setScreenTitle(title);
        }
    }

    public void setToolbarVisibility(boolean isVisible) {
        if (host() != null) {
            host().setToolbarVisibility(isVisible);
        }
    }

    /** The onboarding slide animations. */
    public NavOptions.Builder getNavOptionsBuilder() {
        // Forward moves slide in from the right and out to the left, and back reverses both
        // directions.
        return new NavOptions.Builder()
                .setEnterAnim(R.anim.slide_in_right)
                .setExitAnim(R.anim.slide_out_left)
                .setPopEnterAnim(R.anim.slide_in_left)
                .setPopExitAnim(R.anim.slide_out_right);
    }

    /** Opens the terms or the privacy policy (LinkFragmentType) in the nav graph's link screen. */
    public void showLinkFragmentScreen(String type) {
        // findNavController throws IllegalStateException unless this fragment sits in a
        // NavHostFragment; type reaches the link screen through LinkFragment's bundle.
        NavHostFragment.findNavController(this)
                .navigate(R.id.linkFragment, LinkFragment.Companion.getBundle(type), getNavOptionsBuilder().build());
    }

    public void closeActivity() {
        if (host() != null) {
            host().closeActivity();
        }
    }

    public void setResultOkAndCloseActivity() {
        if (host() != null) {
            host().setResultOkAndCloseActivity();
        }
    }

    public boolean checkNetworkConnectedAndShowError() {
        // With no host this returns true, so the caller goes on as if the device were online.
        return host() == null || host().checkNetworkConnectedAndShowError();
    }

    public void hideKeyboard() {
        if (host() != null) {
            host().hideKeyboard();
        }
    }

    public int getColorCompat(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    @Override
    public void showLoader() {
        if (host() != null) {
            host().showLoader();
        }
    }

    @Override
    public void hideLoader() {
        if (host() != null) {
            host().hideLoader();
        }
    }

    @Override
    public void displayError(@NonNull String message) {
        if (host() != null) {
            host().displayError(message);
        }
    }

    @Override
    public void displayErrorWithRetry(@NonNull String message, @NonNull OnErrorCallback callback) {
        if (host() != null) {
            host().displayErrorWithRetry(message, callback);
        }
    }

    @Override
    public void displayErrorWithRetry(int messageResId, @NonNull OnErrorCallback callback) {
        displayErrorWithRetry(getString(messageResId), callback);
    }

    @Override
    public void handleApiError(@NonNull ApiError apiError, boolean isCheckSessionExpired) {
        if (host() != null) {
            host().handleApiError(apiError, isCheckSessionExpired);
        }
    }

    @Override
    public void handleApiErrorWithRetry(@NonNull ApiError apiError, boolean isCheckSessionExpired, @NonNull OnErrorCallback onErrorCallback) {
        if (host() != null) {
            host().handleApiErrorWithRetry(apiError, isCheckSessionExpired, onErrorCallback);
        }
    }

    @Override
    public void showToast(@NonNull String message) {
        if (host() != null) {
            host().showToast(message);
        }
    }

    @Override
    public void showToast(int resId) {
        showToast(getString(resId));
    }

    @Override
    public void showToast(@NonNull String message, int resId) {
        // An empty message falls back to the text of resId.
        showToast(message.isEmpty() ? getString(resId) : message);
    }

    @Override
    public boolean isNetworkConnected() {
        // Also true when there is no host, matching checkNetworkConnectedAndShowError.
        return host() == null || host().isNetworkConnected();
    }

    @Override
    public void clearDataAndNavigateToLoginScreen() {
        // This fragment's view model clears first; the host then clears its own view model and
        // opens the welcome screen, so each view model that is set gets cleared.
        if (viewModel != null) {
            viewModel.clearUserSession();
        }
        if (host() != null) {
            host().clearDataAndNavigateToLoginScreen();
        }
    }

    @Override
    public void dismissSnackbar() {
        if (host() != null) {
            host().dismissSnackbar();
        }
    }

    @Override
    public void showCreateAccountOnThirdPartyError(String message, String siteUrl, @NonNull CreateAccountOnThirdPartyCallback callback) {
        if (host() != null) {
            host().showCreateAccountOnThirdPartyError(message, siteUrl, callback);
        }
    }
}
