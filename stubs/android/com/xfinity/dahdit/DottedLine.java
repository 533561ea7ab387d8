/*
 * Stand-in for the DottedLine view, which no registry here serves: a small view that draws a
 * horizontal line of round dots across its width, centred in its height.
 */
package com.xfinity.dahdit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DottedLine extends View {
    private static final int DOT_COLOR = 0xFF1565C0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DottedLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(DOT_COLOR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        if (radius <= 0) {
            return;
        }
        for (float x = radius; x + radius <= getWidth(); x += 3 * radius) {
            canvas.drawCircle(x, radius, radius, paint);
        }
    }
}
