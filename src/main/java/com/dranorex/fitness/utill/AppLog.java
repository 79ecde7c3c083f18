/*
 * Routes log calls through android.util.Log behind a compile-time PRINT switch, and builds
 * snackbars and toasts for display. The snackbar helpers cast the context to AppCompatActivity and
 * anchor to the first child of its content view, so they need an activity whose layout has already
 * been set.
 */
package com.dranorex.fitness.utill;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.dranorex.fitness.R;
import com.dranorex.fitness.base.view.BaseView;

public final class AppLog {
    /**
     * Because this is a false constant, every logging method here does nothing.
     */
    private static final boolean PRINT = false;

    private AppLog() {
    }

    public static void i(String tag, String msg) {
        if (PRINT) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (PRINT) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (PRINT) {
            Log.e(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (PRINT) {
            Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (PRINT) {
            Log.w(tag, msg);
        }
    }

    public static Snackbar showSnackBar(Context context, String message) {
        Snackbar snackbar;
        // Throws ClassCastException if the context is not an AppCompatActivity, and getChildAt(0)
        // is null if no layout has been set yet.
        snackbar = Snackbar.make(((ViewGroup) ((AppCompatActivity) context).findViewById(android.R.id.content)).getChildAt(0), message, Snackbar.LENGTH_LONG);
        ViewGroup snackbarView = (ViewGroup) snackbar.getView();
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(context, R.color.color_FFFFFF));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        snackbar.show();
        return snackbar;
    }

    /**
     * LENGTH_INDEFINITE keeps the bar up until the caller dismisses the returned Snackbar.
     */
    public static Snackbar showSnackBarIndefinite(Context context, String message) {
        Snackbar snackbar = Snackbar.make(((ViewGroup) ((AppCompatActivity) context).findViewById(android.R.id.content)).getChildAt(0), message, Snackbar.LENGTH_INDEFINITE);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(context, R.color.color_FFFFFF));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        snackbar.show();
        return snackbar;
    }

    /**
     * Also indefinite; the action button calls errorCallback when it is not null, and either way
     * the snackbar's own action handling applies.
     */
    public static Snackbar showSnackBar(Context context, String message, int repeatIdRes, BaseView.OnErrorCallback errorCallback) {
        Snackbar snackbar = Snackbar.make(((ViewGroup) ((AppCompatActivity) context).findViewById(android.R.id.content)).getChildAt(0), message, Snackbar.LENGTH_INDEFINITE)
                .setAction(repeatIdRes, view -> {
                    if (null != errorCallback)
                        errorCallback.onErrorClick();
                });

        // Only the action text is recoloured here; the message text keeps its default style,
        // unlike the two helpers above.
        snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.primaryTextColor));
        snackbar.show();
        return snackbar;
    }


    public static void showToast(Context context, String message) {
        // Works with any Context, with no activity cast.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
