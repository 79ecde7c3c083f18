/*
 * Maps a heart rate to a display colour, either from a raw rate and a maximum or from a ready-made
 * percentage, and tells whether two raw values fall in different bands set by the constants. The
 * colour and the band methods are independent of each other and share no state.
 */
package com.dranorex.fitness.utill;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.dranorex.fitness.R;

public class HeartbeatUtill {
    private static final int GREEN = 0X78;
    private static final int YELLOW = 0X89;
    private static final int ORANGE = 0X9A;
    private static final int RED = 0XC8;
    private static final int BLUE = 0X67;

    /**
     * Colour for the heart rate, taken as a percentage of the maximum heart rate.
     */
    public static int getHeartBeatColor(Context context, double maxHeartRate, int heartRate) {
        // The percentage is truncated to an int before banding, for example heartRate 150 with max
        // 190 gives 78.9, then 78, which falls in the below-80 band.
        return getHeartBeatPercentageColor(context, (int) ((heartRate / maxHeartRate) * 100));
    }

    public static int getHeartBeatPercentageColor(Context context, double heartRate) {
        // Zero or negative values get the grey colour.
        if (heartRate <= 0) {
            return ContextCompat.getColor(context, R.color.color_CDCCCC);
        } else if (heartRate < 60) {
            return ContextCompat.getColor(context, R.color.color_507FB1);
        } else if (heartRate < 70) {
            return ContextCompat.getColor(context, R.color.color_55BA6B);
        } else if (heartRate < 80) {
            return ContextCompat.getColor(context, R.color.color_D6C345);
        } else if (heartRate < 90) {
            return ContextCompat.getColor(context, R.color.color_CF832D);
        } else {
            return ContextCompat.getColor(context, R.color.color_FF0040);
        }
    }

    /**
     * A negative value matches no band, so it always counts as a change.
     */
    public static boolean isBandChanged(int previousRate, int currentRate) {
        // The bands are [0, BLUE], (BLUE, GREEN], (GREEN, YELLOW], (YELLOW, ORANGE] and above
        // ORANGE; for example, 100 and 110 straddle BLUE (0x67 = 103), so the method returns true.
        if (previousRate >= 0 && previousRate <= BLUE && currentRate >= 0 && currentRate <= BLUE) {
            return false;
        } else if (previousRate > BLUE && previousRate <= GREEN && currentRate > BLUE && currentRate <= GREEN) {
            return false;
        } else if (previousRate > GREEN && previousRate <= YELLOW && currentRate > GREEN && currentRate <= YELLOW) {
            return false;
        } else if (previousRate > YELLOW && previousRate <= ORANGE && currentRate > YELLOW && currentRate <= ORANGE) {
            return false;
        } else if (previousRate > ORANGE && currentRate > ORANGE) {
            return false;
        } else {
            return true;
        }
    }
}
