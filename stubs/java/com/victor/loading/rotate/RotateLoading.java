package com.victor.loading.rotate;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for the RotateLoading view of the loading library (not served by any registry here):
 * the framework's indeterminate ProgressBar spins for it.
 */
public class RotateLoading extends ProgressBar {

    public RotateLoading(Context context) {
        super(context);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLoadingColor(int color) {
        setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    public void start() {
        setVisibility(VISIBLE);
    }

    public void stop() {
        setVisibility(GONE);
    }
}
