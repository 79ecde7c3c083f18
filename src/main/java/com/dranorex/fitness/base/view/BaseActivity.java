/*
 * Gives each screen one lifecycle order. onCreate sets the layout from getLayout(), then calls
 * attachComponent() and then initView(), and binds ProviderService last. onDestroy hides the
 * loader, calls detachComponent() and unbinds. The service field is filled only by the connection
 * callback and cleared on disconnect, so isWorkoutInProgress and setRefreshHomeScreen check it for
 * null. While resumed, a local receiver hands each NOTIFICATION_RECEIVED broadcast to
 * handleNotification. At most one loader dialog and one snackbar are held at a time, and each new
 * error replaces the last one.
 */
package com.dranorex.fitness.base.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dranorex.fitness.R;
import com.dranorex.fitness.base.viewmodel.BaseViewModel;
import com.dranorex.fitness.companionDevices.ProviderService;
import com.dranorex.fitness.data.retrofit.ApiError;
import com.dranorex.fitness.data.retrofit.StatusCode;
import com.dranorex.fitness.extention.FragmentManagerExtentionKtKt;
import com.dranorex.fitness.ui.ControllerActivity;
import com.dranorex.fitness.ui.customview.ProgressDialog;
import com.dranorex.fitness.utill.AppLog;
import com.dranorex.fitness.utill.Utility;
import com.google.android.material.snackbar.Snackbar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/*
 * The base of every screen: inflates getLayout(), builds the screen (attachComponent, then
 * initView), binds ProviderService and reports it through onServiceBinded(), and shows loaders,
 * errors and in-app notifications.
 */
public abstract class BaseActivity<VM extends BaseViewModel<?>> extends AppCompatActivity implements BaseView {

    /** The action of the in-app copy of each push (MyFirebaseMessagingService). */
    public static final String ACTION_NOTIFICATION_RECEIVED = "NOTIFICATION_RECEIVED";

    /**
     * Set only through setViewModel and null until a subclass sets it;
     * clearDataAndNavigateToLoginScreen skips the session clear while it is null.
     */
    private VM viewModel;
    /**
     * Null before the binding connects and again after a disconnect, so every use in this class
     * checks it first.
     */
    private ProviderService service;
    /**
     * The one loader this screen owns: showLoader reuses it while it still shows, and hideLoader
     * drops the reference.
     */
    private Dialog loader;
    /**
     * The last snackbar shown, kept so that the next error or dismissSnackbar can remove it first
     * and only the newest message stays on screen.
     */
    private Snackbar snackbar;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Only a ProviderService.LocalBinder yields the service; any other binder leaves
            // service unset and never calls onServiceBinded.
            if (binder instanceof ProviderService.LocalBinder) {
                service = ((ProviderService.LocalBinder) binder).getService();
                onServiceBinded();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // From here on, isWorkoutInProgress returns false and setRefreshHomeScreen does
            // nothing until a new connection arrives.
            service = null;
        }
    };

    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleNotification(intent);
        }
    };

    /**
     * The layout resource that onCreate passes to setContentView before any other setup runs.
     */
    public abstract int getLayout();

    public abstract void setScreenTitle(String title);

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes in first so that attachComponent and initView can find its views.
        setContentView(getLayout());
        attachComponent();
        initView(savedInstanceState);
        // Binding starts only after initView returns, so when onServiceBinded runs, the screen is
        // already built.
        ProviderService.bindService(this, serviceConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so in-app notifications reach just the screen in front;
        // onPause removes the same receiver.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(notificationReceiver, new IntentFilter(ACTION_NOTIFICATION_RECEIVED));
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, which keeps it paired with the registration in
        // onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The loader is dismissed before the window goes, so no progress dialog outlives the
        // activity.
        hideLoader();
        detachComponent();
        // Unbinding passes the same connection object that onCreate bound with.
        ProviderService.unbindService(this, serviceConnection);
        super.onDestroy();
    }

    public void initView(Bundle savedInstanceState) {
    }

    public void attachComponent() {
    }

    public void detachComponent() {
    }

    /** Called once ProviderService is bound; service is set from then on. */
    public void onServiceBinded() {
    }

    /** An in-app push while this screen is in front: its message shows as a snackbar. */
    public void handleNotification(Intent intent) {
        // Reads the "message" extra; a missing or empty one shows nothing.
        String message = intent.getStringExtra("message");
        if (!TextUtils.isEmpty(message)) {
            displayError(message);
        }
    }

    /**
     * Subclasses return true so that, in dispatchTouchEvent, a touch outside the focused EditText
     * closes the keyboard.
     */
    public boolean isHideKeyBoardOnOutSideTouch() {
        return false;
    }

    public void setToolbarVisibility(boolean isVisible) {
    }

    public VM getViewModel() {
        return viewModel;
    }

    public void setViewModel(VM viewModel) {
        this.viewModel = viewModel;
    }

    public ProviderService getService() {
        return service;
    }

    public boolean isWorkoutInProgress() {
        // False while the service is not bound, whatever the workout's state.
        return service != null && service.isWorkoutInProgress();
    }

    public void setRefreshHomeScreen() {
        if (service != null) {
            service.setRefreshHomeScreen();
        }
    }

    /** Asks the fragment on screen in the nav host, if any, whether back may leave it. */
    public boolean isBackPressedAllowed() {
        Fragment fragment = FragmentManagerExtentionKtKt.getCurrentNavigationFragment(getSupportFragmentManager());
        // When there is no current fragment, or it is not a BaseFragment, back is always allowed.
        return !(fragment instanceof BaseFragment) || ((BaseFragment<?>) fragment).isBackPressAllowedFromFragment();
    }

    public void closeActivity() {
        finish();
    }

    public void setResultOkAndCloseActivity() {
        // The screen's intent goes back as the data: callers put their result extras on it.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    public boolean checkNetworkConnectedAndShowError() {
        boolean connected = isNetworkConnected();
        if (!connected) {
            displayError(getString(R.string.error_internet_not_connected));
        }
        return connected;
    }

    public void hideKeyboard() {
        // With nothing focused there is no window token to pass, so the keyboard is left alone.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    public int getColorCompat(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The check runs only on the first touch of a gesture, and only for screens that opt in.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isHideKeyBoardOnOutSideTouch()) {
            View focused = getCurrentFocus();
            if (focused instanceof EditText) {
                Rect bounds = new Rect();
                // Compares the field's visible bounds with the touch's raw position; a touch
                // outside them hides the keyboard.
                focused.getGlobalVisibleRect(bounds);
                if (!bounds.contains((int) event.getRawX(), (int) event.getRawY())) {
                    hideKeyboard();
                }
            }
        }
        // The event is always passed on, so hiding the keyboard never swallows the tap itself.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void showLoader() {
        // A second call while the dialog still shows does nothing, so repeated calls do not stack
        // dialogs.
        if (loader == null || !loader.isShowing()) {
            loader = new ProgressDialog().show(this);
        }
    }

    @Override
    public void hideLoader() {
        if (loader != null && loader.isShowing()) {
            loader.dismiss();
        }
        // Cleared even when the dialog was already gone, so the next showLoader builds a fresh
        // one.
        loader = null;
    }

    @Override
    public void displayError(@NonNull String message) {
        // The earlier snackbar is removed first so that only one message shows.
        dismissSnackbar();
        snackbar = AppLog.showSnackBar(this, message);
    }

    @Override
    public void displayErrorWithRetry(@NonNull String message, @NonNull OnErrorCallback callback) {
        dismissSnackbar();
        // This snackbar carries an action labelled text_try_again that is tied to callback.
        snackbar = AppLog.showSnackBar(this, message, R.string.text_try_again, callback);
    }

    @Override
    public void displayErrorWithRetry(int messageResId, @NonNull OnErrorCallback callback) {
        displayErrorWithRetry(getString(messageResId), callback);
    }

    @Override
    public void handleApiError(@NonNull ApiError apiError, boolean isCheckSessionExpired) {
        // Example: a 401 with isCheckSessionExpired true ends the session. With false, it falls
        // through and shows the message, and an empty message shows nothing.
        if (isCheckSessionExpired && apiError.getStatusCode() == StatusCode.UNAUTHORIZED) {
            clearDataAndNavigateToLoginScreen();
        } else if (!TextUtils.isEmpty(apiError.getMessage())) {
            displayError(apiError.getMessage());
        }
    }

    @Override
    public void handleApiErrorWithRetry(@NonNull ApiError apiError, boolean isCheckSessionExpired, @NonNull OnErrorCallback onErrorCallback) {
        if (isCheckSessionExpired && apiError.getStatusCode() == StatusCode.UNAUTHORIZED) {
            clearDataAndNavigateToLoginScreen();
        } else {
            // Unlike handleApiError, this shows the message with its retry action even when the
            // message is empty.
            displayErrorWithRetry(apiError.getMessage(), onErrorCallback);
        }
    }

    @Override
    public void showToast(@NonNull String message) {
        AppLog.showToast(this, message);
    }

    @Override
    public void showToast(int resId) {
        showToast(getString(resId));
    }

    @Override
    public void showToast(@NonNull String message, int resId) {
        // A null or empty message falls back to the text of resId.
        showToast(TextUtils.isEmpty(message) ? getString(resId) : message);
    }

    @Override
    public boolean isNetworkConnected() {
        return Utility.INSTANCE.isNetworkAvailable(this);
    }

    /** The session is over: the stored member goes and the welcome screen opens on its own. */
    @Override
    public void clearDataAndNavigateToLoginScreen() {
        if (viewModel != null) {
            viewModel.clearUserSession();
        }
        // The welcome destination opens first; finishAffinity then closes this activity and the
        // ones under it that share its affinity, so back cannot return to a screen of the ended
        // session.
        ControllerActivity.Companion.startToNavigate(this, R.id.welcomeFragment);
        finishAffinity();
    }

    @Override
    public void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
            // Nulled so that a later call does not dismiss the same snackbar again.
            snackbar = null;
        }
    }

    @Override
    public void showCreateAccountOnThirdPartyError(String message, String siteUrl, @NonNull CreateAccountOnThirdPartyCallback callback) {
        // The dialog is not cancelable, so it closes only through its two buttons. Create account
        // opens siteUrl through Utility without calling the callback; cancel calls
        // onCancelCreateAccountClick.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.text_create_account,
                        (dialog, which) -> Utility.INSTANCE.openLinkInChromeCustomTab(this, siteUrl))
                .setNegativeButton(R.string.text_cancel, (dialog, which) -> callback.onCancelCreateAccountClick())
                .show();
    }
}
