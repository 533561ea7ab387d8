/*
 * Fakes rounded corners by painting over a canvas. setRoundedCorners picks the corners by bit
 * mask, and setRoundedCornerColor gives each corner a fill colour. drawRoundedCorner then paints
 * the region between each chosen corner point and a quarter arc. Nothing is drawn until a mask is
 * set, since the mask starts at 0.
 */
package com.fenvolin.emergency321.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Paints the corners of a view round: the area outside a quarter circle in each chosen corner is
 * filled with that corner's colour, and with stroke on, the quarter circle is outlined.
 */
public class CustomRoundedCorner {

    /**
     * Corner bits of the round mode, in drawing order: top-left 1, top-right 2, bottom-left 4,
     * bottom-right 8. 15 rounds all four.
     */
    private static final int[] CORNER_BITS = {1, 2, 4, 8};
    /**
     * Start angle of each corner's 90-degree sweep, indexed like CORNER_BITS. Android measures
     * angles clockwise from three o'clock, so the top-left sweep runs from its left-edge point
     * (180) to its top-edge point (270).
     */
    private static final float[] START_ANGLES = {180, 270, 90, 0};
    private static final float RADIUS_DP = 16;

    private final float mRadius;
    /**
     * Corners never given a colour keep 0, which is fully transparent, so their fill shows
     * nothing.
     */
    private final int[] mColors = new int[4];
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint;
    private final Path mPath = new Path();
    private final RectF mOval = new RectF();
    private int mRoundedCorners;

    public CustomRoundedCorner(Context context, boolean stroke) {
        // 16 dp in pixels: at density 2 the radius is 32 px, and the stroke width below is 1 dp.
        mRadius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
        if (stroke) {
            mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mStrokePaint.setStyle(Paint.Style.STROKE);
            mStrokePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
            mStrokePaint.setColor(Color.LTGRAY);
        } else {
            mStrokePaint = null;
        }
    }

    public void setRoundedCorners(int mode) {
        mRoundedCorners = mode;
    }

    public void setRoundedCornerColor(int corners, int color) {
        for (int i = 0; i < CORNER_BITS.length; i++) {
            if ((corners & CORNER_BITS[i]) != 0) {
                mColors[i] = color;
            }
        }
    }

    public void drawRoundedCorner(Canvas canvas) {
        Rect bounds = canvas.getClipBounds();
        // The radius is clamped to half the shorter side so opposite arcs never overlap: radius 32
        // px in a 40 by 100 px clip gives min(32, 20) = 20, so the diameter is 40.
        float diameter = 2 * Math.min(mRadius, Math.min(bounds.width(), bounds.height()) / 2f);

        for (int i = 0; i < CORNER_BITS.length; i++) {
            if ((mRoundedCorners & CORNER_BITS[i]) == 0) {
                continue;
            }
            // Odd indices are right-hand corners and indices 2 and 3 are bottom ones, matching the
            // bit order 1, 2, 4, 8.
            boolean right = i % 2 == 1;
            boolean bottom = i >= 2;
            float cornerX = right ? bounds.right : bounds.left;
            float cornerY = bottom ? bounds.bottom : bounds.top;
            float ovalLeft = right ? cornerX - diameter : cornerX;
            float ovalTop = bottom ? cornerY - diameter : cornerY;
            mOval.set(ovalLeft, ovalTop, ovalLeft + diameter, ovalTop + diameter);

            mPath.reset();
            mPath.moveTo(cornerX, cornerY);
            // With forceMoveTo false, the arc is joined to the corner point by a straight line,
            // and close returns to that point, so the path encloses only the area outside the arc.
            mPath.arcTo(mOval, START_ANGLES[i], 90, false);
            mPath.close();
            mFillPaint.setColor(mColors[i]);
            canvas.drawPath(mPath, mFillPaint);

            if (mStrokePaint != null) {
                canvas.drawArc(mOval, START_ANGLES[i], 90, false, mStrokePaint);
            }
        }
    }
}
