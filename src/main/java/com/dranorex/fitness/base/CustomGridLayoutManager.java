/*
 * Grid layout manager that works like GridLayoutManager except that it turns off predictive item
 * animations.
 */
package com.dranorex.fitness.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class CustomGridLayoutManager extends GridLayoutManager {

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public CustomGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning false makes RecyclerView skip the pre-layout pass and run simple animations when
     * adapter items change.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
