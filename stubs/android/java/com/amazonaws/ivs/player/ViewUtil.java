package com.amazonaws.ivs.player;

import android.view.View;
import android.view.ViewGroup;

/* Stand-in for the IVS view helper (see Player): sizes a video view. */
public class ViewUtil {
    public static void setLayoutParams(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        } else {
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
    }
}
