/*
 * A FrameLayout that paints rounded corners on top of its children. The constructor reads the
 * roundMode and strokeEnabled attributes and hands them to a CustomRoundedCorner helper, which
 * dispatchDraw asks to draw after the children. The stroke flag is only passed when the helper is
 * built, so changing it rebuilds the helper, while a new round mode is set on the existing helper.
 */
package com.fenvolin.emergency321.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvolin.emergency321.R;

public class CustomRoundedCornerLayout extends FrameLayout {

    private boolean mIsStrokeRoundedCorner;
    private int mRoundMode;
    private CustomRoundedCorner mCustomRoundedCorner;

    public CustomRoundedCornerLayout(@NonNull Context context) {
        this(context, null);
    }

    public CustomRoundedCornerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRoundedCornerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomRoundedCornerLayout);
        // The defaults are mode 0 and stroke on.
        mRoundMode = ta.getInt(R.styleable.CustomRoundedCornerLayout_roundMode, 0);
        mIsStrokeRoundedCorner = ta.getBoolean(R.styleable.CustomRoundedCornerLayout_strokeEnabled, true);
        ta.recycle();
        initRoundedCorner(context);
    }

    private void initRoundedCorner(Context context) {
        if (context != null) {
            final int roundedCornerColor = getResources().getColor(R.color.theme_rounded_corner_color, null);
            // The helper is built from the current mRoundMode and stroke flag, so a rebuild from
            // setStrokeEnabled keeps any mode set earlier through setRoundMode.
            mCustomRoundedCorner = new CustomRoundedCorner(context, mIsStrokeRoundedCorner);
            mCustomRoundedCorner.setRoundedCorners(mRoundMode);
            // 15: all four corners
            mCustomRoundedCorner.setRoundedCornerColor(15, roundedCornerColor);
        }
    }

    public void setRoundMode(final int roundMode) {
        mRoundMode = roundMode;
        mCustomRoundedCorner.setRoundedCorners(roundMode);
    }

    public void setStrokeEnabled(final boolean isStroke) {
        final boolean isChanged = mIsStrokeRoundedCorner != isStroke;
        mIsStrokeRoundedCorner = isStroke;
        // Rebuilds only when the flag actually changes, so repeated calls with the same value keep
        // the existing helper.
        if (isChanged) {
            initRoundedCorner(getContext());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after super.dispatchDraw so the corners sit above every child rather than under
        // them.
        mCustomRoundedCorner.drawRoundedCorner(canvas);
    }
}
