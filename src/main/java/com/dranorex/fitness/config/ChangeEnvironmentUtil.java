/*
 * Opens a hidden environment picker after five quick taps, and applies a chosen environment by
 * saving it and restarting the app. Tap counting works by the same one-second reset timer as in
 * ChangeAppIdUtil. The picker lists every AppMode name with the current mode selected, and sends a
 * different choice to the caller's callback. The caller then calls onChangeEnvironmentSuccess,
 * which stores the mode name, relaunches the launcher activity in a new task and ends the process.
 */
package com.dranorex.fitness.config;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import com.dranorex.fitness.R;
import com.dranorex.fitness.notification.MyFirebaseMessagingService;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

public final class ChangeEnvironmentUtil {

    private Dialog changeEnvironmentDialog;

    private final static int THRESHOLD_LIMIT_TO_OPEN_CHANGE_ENVIRONMENT_OPTION = 5;
    private final static int RESET_COUNTER_FOR_OPEN_CHANGE_ENVIRONMENT_OPTION_TIME_OUT = 1000;

    public static final String EXTRA_IS_ENVIRONMENT_CHANGED = "extra_is_environment_changed";
    private final static int EXIT_DELAY = 100;

    /**
     * Index of the current mode in the picker list. Selecting that same index only closes the
     * dialog.
     */
    private int lastSelectedEnvironmentPosition = -1;

    private AtomicInteger mCounter = new AtomicInteger();
    private final Handler handler = new Handler();
    private final Runnable mRunnable = () -> mCounter = new AtomicInteger();

    private final WeakReference<Context> mWeakReference;

    private ChangeEnvironmentUtilCallback mChangeEnvironmentUtilCallback;

    public interface ChangeEnvironmentUtilCallback {
        void onGoForChangeEnvironment(String environment);
    }

    public ChangeEnvironmentUtil(Context context) {
        this.mWeakReference = new WeakReference<>(context);
    }

    public void onChangeEnvironmentClick(ChangeEnvironmentUtilCallback changeEnvironmentUtilCallback) {
        mChangeEnvironmentUtilCallback = changeEnvironmentUtilCallback;

        // Each tap pushes the reset one second further away, so five taps with less than a second
        // between each open the picker.
        handler.removeCallbacks(mRunnable);
        handler.postDelayed(mRunnable, RESET_COUNTER_FOR_OPEN_CHANGE_ENVIRONMENT_OPTION_TIME_OUT);

        if (mCounter.incrementAndGet() == THRESHOLD_LIMIT_TO_OPEN_CHANGE_ENVIRONMENT_OPTION) {
            openChangeEnvironmentDialog();
        }
    }

    private void openChangeEnvironmentDialog() {

        if (changeEnvironmentDialog != null && changeEnvironmentDialog.isShowing()) {
            changeEnvironmentDialog.dismiss();
        }

        if (mWeakReference.get() == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mWeakReference.get());

        Config.AppMode[] values = Config.AppMode.values();
        String[] appModeList = new String[values.length];

        // Index 0 is preselected when the stored mode name matches no enum constant.
        lastSelectedEnvironmentPosition = 0;

        String currentAppModeName = Config.getCurrentAppModeName();

        int length = appModeList.length;

        for (int i = 0; i < length; i++) {
            String name = values[i].name();
            appModeList[i] = name;
            // The comparison ignores case, so a stored "production" still selects PRODUCTION.
            if (currentAppModeName.equalsIgnoreCase(name)) {
                lastSelectedEnvironmentPosition = i;
            }
        }

        builder.setTitle(R.string.text_app_will_restart);
        builder.setSingleChoiceItems(appModeList, lastSelectedEnvironmentPosition, (dialog, which) -> {

            // The dialog closes on any selection, including a reselection of the current mode.
            changeEnvironmentDialog.dismiss();

            if (lastSelectedEnvironmentPosition == which) {
                return;
            }

            if (mChangeEnvironmentUtilCallback != null) {
                // The callback receives the enum constant's name, which is what
                // Config.getCurrentAppMode later passes to AppMode.valueOf.
                mChangeEnvironmentUtilCallback.onGoForChangeEnvironment(appModeList[which]);
            }
        });
        // The positive button only closes the dialog, although it carries the cancel label.
        builder.setPositiveButton(R.string.text_cancel, (dialog, which) -> {
            changeEnvironmentDialog.dismiss();
        });

        changeEnvironmentDialog = builder.create();
        changeEnvironmentDialog.setCanceledOnTouchOutside(false);
        changeEnvironmentDialog.show();
    }

    public void onChangeEnvironmentSuccess(String environment) {

        // A failed save skips notification clearing and the restart.
        if (Config.saveAppModeName(environment)) {
            MyFirebaseMessagingService.Companion.clearNotification(mWeakReference.get());

            Intent packageManager = mWeakReference.get().getPackageManager()
                    .getLaunchIntentForPackage(mWeakReference.get().getPackageName());
            if (packageManager == null) {
                return;
            }
            Intent newActivityIntent = Intent.makeRestartActivityTask(packageManager.getComponent());
            newActivityIntent.putExtra(EXTRA_IS_ENVIRONMENT_CHANGED, true);
            mWeakReference.get().startActivity(newActivityIntent);
            // The process is ended so that the restarted app builds its URLs and database name
            // from the newly saved mode.
            System.exit(0);
        }
    }

}
