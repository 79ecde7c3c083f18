/*
 * Picks a display color for a heart rate from its percentage of the maximum heart rate, using five
 * bands.
 */
package com.dranorex.fitness.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.dranorex.fitness.R;

public class Utility {

    public static int getHeartBeatColor(Context context, double maxHeartRate, int hr) {
        // heart rate as a percentage of the maximum
        double zone = hr / maxHeartRate;
        // Example: hr 150 with max 200 gives 0.75, then 75, which falls in the third band (up to
        // 79).
        zone = zone * 100;
        return getColor(context, zone);
    }

    private static int getColor(Context context, double zone) {
        int color;
        // The bounds are compared as doubles, so 59.5 is above 59 and takes the second band's
        // color.
        if (zone <= 59) {
            color = ContextCompat.getColor(context, R.color.color_507FB1);
        } else if (zone <= 69) {
            color = ContextCompat.getColor(context, R.color.color_55BA6B);
        } else if (zone <= 79) {
            color = ContextCompat.getColor(context, R.color.color_D6C345);
        } else if (zone <= 89) {
            color = ContextCompat.getColor(context, R.color.color_CF832D);
        } else {
            color = ContextCompat.getColor(context, R.color.color_FF0000);
        }
        return color;
    }
}
