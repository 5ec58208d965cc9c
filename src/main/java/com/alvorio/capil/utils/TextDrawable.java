/*
 * The ShapeDrawable fills a rounded rectangle with its own paint in the tile colour. draw then
 * adds an optional stroke border in that colour darkened per channel, and then the white text
 * centred over both. The Builder collects the border thickness and corner radius, and build passes
 * them into the constructor, so the fill shape and the border use the same radius and their
 * corners line up. setAlpha reaches all three paints, while setColorFilter reaches only the fill
 * and the text.
 */
package com.alvorio.capil.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import java.util.Arrays;

/**
 * A letter tile: text centred on a rounded rectangle of one colour, with a darker border. It has
 * no size of its own (-1, so that an ImageView draws it) and fills the bounds it is given; the
 * text is half the smaller side high.
 *
 * Built with TextDrawable.builder().beginConfig().withBorder(px).endConfig().roundRect(radius)
 * and then IBuilder.build(text, color).
 */
public class TextDrawable extends ShapeDrawable {

    public interface IBuilder {
        TextDrawable build(String text, int color);
    }

    private final Paint textPaint;
    private final Paint borderPaint;
    private final String text;
    private final int borderThickness;
    private final float radius;

    private TextDrawable(Builder builder, String text, int color) {
        // shape() reads the builder's radius to make the fill outline before the fields below are
        // copied.
        super(builder.shape());
        this.text = text;
        this.radius = builder.radius;
        this.borderThickness = builder.borderThickness;

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        textPaint.setTextAlign(Paint.Align.CENTER);

        borderPaint = new Paint();
        // Each channel is scaled by 0.9 and truncated, so rgb(200,100,50) gives a border of
        // rgb(180,90,45). Color.rgb makes the result opaque whatever alpha the input had.
        borderPaint.setColor(darker(color));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderThickness);
        borderPaint.setAntiAlias(true);

        getPaint().setColor(color);
    }

    public static Builder builder() {
        return new Builder();
    }

    private static int darker(int color) {
        return Color.rgb((int) (0.9f * Color.red(color)),
                (int) (0.9f * Color.green(color)),
                (int) (0.9f * Color.blue(color)));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();

        if (borderThickness > 0) {
            RectF rect = new RectF(r);
            // A stroke is centred on its path, so insetting by half the thickness keeps the whole
            // border inside the bounds. With thickness 4 on 100×100 bounds, the path runs from 2
            // to 98.
            rect.inset(borderThickness / 2f, borderThickness / 2f);
            canvas.drawRoundRect(rect, radius, radius, borderPaint);
        }

        // The translation lets the text be placed in coordinates local to the bounds.
        // restoreToCount undoes it, so later drawing on the same canvas is not shifted.
        int count = canvas.save();
        canvas.translate(r.left, r.top);
        int width = r.width();
        int height = r.height();
        textPaint.setTextSize(Math.min(width, height) / 2f);
        // Ascent is negative and descent is positive, so subtracting their average lowers the
        // baseline by half the glyph height and centres the text vertically. At height 100, with
        // ascent -46 and descent 12, the baseline is 50 + 17 = 67.
        canvas.drawText(text, width / 2f, height / 2f - ((textPaint.descent() + textPaint.ascent()) / 2), textPaint);
        canvas.restoreToCount(count);
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        super.setColorFilter(cf);
        textPaint.setColorFilter(cf);
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 means no size of its own, so the drawable fills whatever bounds the hosting view
        // sets.
        return -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return -1;
    }

    @Override
    public int getOpacity() {
        // Translucent, because the rounded corners leave pixels uncovered and setAlpha can fade
        // the tile.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Walks the chain beginConfig() / withBorder() / endConfig() / roundRect() and then builds
     * tiles with the settings collected.
     */
    public static class Builder implements IBuilder {

        private int borderThickness = 0;
        private float radius = 0;

        private Builder() {
        }

        public Builder beginConfig() {
            return this;
        }

        public Builder withBorder(int thickness) {
            this.borderThickness = thickness;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        /**
         * Returning the IBuilder view leaves only build to call after roundRect. The int radius is
         * stored as a float and applied to every corner.
         */
        public IBuilder roundRect(int radius) {
            this.radius = radius;
            return this;
        }

        @Override
        public TextDrawable build(String text, int color) {
            return new TextDrawable(this, text, color);
        }

        private RoundRectShape shape() {
            // Eight values, an x and a y radius per corner, all equal, so each corner is a
            // circular arc. The null inset and inner radii make the shape solid.
            float[] radii = new float[8];
            Arrays.fill(radii, radius);
            return new RoundRectShape(radii, null, null);
        }
    }
}
