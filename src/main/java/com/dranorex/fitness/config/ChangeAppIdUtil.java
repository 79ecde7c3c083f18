/*
 * Opens a hidden dialog for changing the white-label app id after five quick taps, and applies a
 * new id by saving it and restarting the app. Each onChangeAppIdClick restarts a one-second timer
 * that resets the tap counter, so only rapid taps reach the threshold. The dialog checks the typed
 * id and hands a valid one to the caller's callback. The caller is then expected to call
 * onChangeAppIdSuccess, which persists the id and relaunches the launcher activity in a new task
 * before ending the process.
 */
package com.dranorex.fitness.config;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dranorex.fitness.R;
import com.dranorex.fitness.extention.EditTextExtentionKt;
import com.dranorex.fitness.extention.StringExtentionKt;
import com.dranorex.fitness.notification.MyFirebaseMessagingService;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

public final class ChangeAppIdUtil {

    private Dialog changeAppIdDialog;

    private final static int THRESHOLD_LIMIT_TO_OPEN_CHANGE_APP_ID_OPTION = 5;
    private final static int RESET_COUNTER_FOR_OPEN_CHANGE_APP_ID_OPTION_TIME_OUT = 1000;

    public static final String EXTRA_IS_APP_ID_CHANGED = "extra_is_app_id_changed";

    private AtomicInteger mCounter = new AtomicInteger();
    /**
     * A no-argument Handler binds to the looper of the thread that builds this object, so it has
     * to be built on a thread that has a looper, such as the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * Replaces the counter rather than zeroing it; the next tap then starts again from 1.
     */
    private final Runnable mRunnable = () -> mCounter = new AtomicInteger();

    private final WeakReference<Context> mWeakReference;

    private ChangeAppIdUtilCallback mChangeAppIdUtilCallback;

    public interface ChangeAppIdUtilCallback {
        void onGoForChangeAppId(String appId);
    }

    public ChangeAppIdUtil(Context context) {
        this.mWeakReference = new WeakReference<>(context);
    }

    public void onChangeAppIdClick(ChangeAppIdUtilCallback changeAppIdUtilCallback) {
        mChangeAppIdUtilCallback = changeAppIdUtilCallback;

        // Each tap cancels the pending reset and schedules a fresh one. For example, taps at 0,
        // 300, 600, 900 and 1200 ms reach 5 and open the dialog, while a gap longer than 1000 ms
        // starts the count over.
        handler.removeCallbacks(mRunnable);
        handler.postDelayed(mRunnable, RESET_COUNTER_FOR_OPEN_CHANGE_APP_ID_OPTION_TIME_OUT);

        // An exact match is used, so a sixth quick tap counts 6 and does not reopen the dialog.
        if (mCounter.incrementAndGet() == THRESHOLD_LIMIT_TO_OPEN_CHANGE_APP_ID_OPTION) {
            showPassCodeDialog();
        }
    }

    private void showPassCodeDialog() {

        if (changeAppIdDialog != null && changeAppIdDialog.isShowing()) {
            changeAppIdDialog.dismiss();
        }

        if (mWeakReference.get() == null) {
            return;
        }

        View contentView = LayoutInflater.from(mWeakReference.get())
                .inflate(R.layout.dialog_change_app_id, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(mWeakReference.get());
        builder.setView(contentView);

        EditText etAppIdCode = contentView.findViewById(R.id.etAppIdCode);

        // Back presses and outside touches cannot close the dialog, so the Cancel button is the
        // only way to close it.
        builder.setCancelable(false);

        EditTextExtentionKt.onChangeAppId(etAppIdCode, appId -> {
            contentView.findViewById(R.id.tvUpdateAppId)
                    .setEnabled(StringExtentionKt.isAppId(appId));
            return null;
        });

        etAppIdCode.setText(Config.getWhiteLabelAppId());

        contentView.findViewById(R.id.tvBtnCancel).setOnClickListener(v -> {
            changeAppIdDialog.dismiss();
        });

        // The dialog stays open after a valid id is passed on. An empty id and an invalid id get
        // the same error text.
        contentView.findViewById(R.id.tvUpdateAppId).setOnClickListener(v -> {

            String newAppId = etAppIdCode.getText().toString().trim();

            if (TextUtils.isEmpty(newAppId)) {
                etAppIdCode.setError(mWeakReference.get().getString(R.string.error_enter_app_id));
            } else if (StringExtentionKt.isAppId(newAppId)) {
                if (mChangeAppIdUtilCallback != null) {
                    mChangeAppIdUtilCallback.onGoForChangeAppId(newAppId);
                }
            } else {
                etAppIdCode.setError(mWeakReference.get().getString(R.string.error_enter_app_id));
            }
        });

        changeAppIdDialog = builder.create();
        changeAppIdDialog.setCanceledOnTouchOutside(false);
        changeAppIdDialog.show();
    }

    public void onChangeAppIdSuccess(String appId) {

        // Nothing happens when saving fails, for example because the id is blank.
        if (Config.saveWhiteLabelAppId(appId)) {
            MyFirebaseMessagingService.Companion.clearNotification(mWeakReference.get());

            Intent packageManager = mWeakReference.get().getPackageManager()
                    .getLaunchIntentForPackage(mWeakReference.get().getPackageName());
            // With no launch intent the method returns after the id has already been saved, so the
            // app keeps running without restarting.
            if (packageManager == null) {
                return;
            }
            Intent newActivityIntent = Intent.makeRestartActivityTask(packageManager.getComponent());
            newActivityIntent.putExtra(EXTRA_IS_APP_ID_CHANGED, true);
            mWeakReference.get().startActivity(newActivityIntent);
            // Ending the process makes the relaunched activity start in a fresh process, which
            // reads the new id from preferences.
            System.exit(0);
        }
    }

}
