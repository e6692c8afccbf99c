/*
 * Paints a filled circle with the count in centred white bold text. setCount stores the number and
 * asks for a redraw.
 */
package com.jalravik.isa.Utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a count in a red circle at the top right of a menu icon (the icon's layer R.id.ic_badge,
 * set by Utils2.setBadgeCount). A count of 0 or less draws nothing.
 */
public class BadgeDrawable extends Drawable {

    private final Paint badgePaint;
    private final Paint textPaint;
    private final Rect textRect = new Rect();
    private int count;

    public BadgeDrawable(Context context) {
        badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgePaint.setColor(Color.RED);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        // Nine scaled pixels, so the digits follow the user's font-size setting.
        textPaint.setTextSize(9 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setCount(int count) {
        this.count = count;
        // Asks whatever holds this drawable to redraw it, so the new count appears.
        invalidateSelf();
    }

    public int getCount() {
        return count;
    }

    @Override
    public void draw(Canvas canvas) {
        if (count <= 0) {
            return;
        }
        Rect bounds = getBounds();
        // For 48×48 bounds the radius is 16 and the centre sits 16 in from the right and top
        // edges, so the circle touches both edges.
        float radius = Math.max(bounds.width(), bounds.height()) / 3f;
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;
        canvas.drawCircle(centerX, centerY, radius, badgePaint);
        String text = String.valueOf(count);
        textPaint.getTextBounds(text, 0, text.length(), textRect);
        // drawText positions text by its baseline, so adding half the measured text height brings
        // the digits to the circle's vertical centre.
        canvas.drawText(text, centerX, centerY + textRect.height() / 2f, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
