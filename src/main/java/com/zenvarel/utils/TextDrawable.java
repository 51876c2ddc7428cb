/*
 * The builder picks the shape: buildRound fills a circle and ignores radius, while buildRoundRect
 * fills a rectangle with that corner radius. draw sizes everything from getBounds, so the badge
 * scales with whatever bounds it is given. One Paint serves the fill, the text, the alpha and the
 * colour filter, and draw sets its colour again on each call.
 */
package com.zenvarel.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A badge: a circle or a rounded rectangle filled in one colour, with a text centred on it.
 */
public class TextDrawable extends Drawable {
    private final String text;
    private final int color;
    private final float radius;
    private final boolean round;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(String text, int color, float radius, boolean round) {
        this.text = text;
        this.color = color;
        this.radius = radius;
        this.round = round;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(text, color, 0, true);
        }

        public TextDrawable buildRoundRect(String text, int color, int radius) {
            return new TextDrawable(text, color, radius, false);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        if (round) {
            // The circle's diameter is the shorter side: 120x80 bounds give radius 40, centred in
            // the bounds.
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, paint);
        } else {
            canvas.drawRoundRect(new RectF(bounds), radius, radius, paint);
        }
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text height is a third of the shorter side, e.g. 80 px for 240x300 bounds.
        paint.setTextSize(Math.min(bounds.width(), bounds.height()) / 3f);
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the glyphs' vertical middle sits on the centre.
        float baseline = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(text, bounds.exactCenterX(), baseline, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the area outside the circle or the rounded corners is left
        // unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
