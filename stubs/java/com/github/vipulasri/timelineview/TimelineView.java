// Stand-in for the Timeline-View library (com.github.vipulasri:timelineview), written for this
// project; only the members the app uses. No network.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * One row of a timeline: the marker drawable centred in the view, with a vertical line from the
 * top edge down to the marker and from the marker down to the bottom edge.
 */
public class TimelineView extends View {

    private static final int NORMAL = 0;
    private static final int BEGIN = 1;
    private static final int END = 2;
    private static final int ONLYONE = 3;

    private Drawable mMarker;
    private final Paint mLinePaint = new Paint();
    private final int mMarkerSize;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mMarkerSize = Math.round(20 * density);
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(Color.GRAY);
        mLinePaint.setStrokeWidth(Math.max(1, Math.round(2 * density)));
    }

    /**
     * The line shape of a row: 1 for the first of several, 2 for the last, 3 when there is only
     * one, 0 otherwise.
     */
    public static int getTimeLineViewType(int position, int totalSize) {
        if (totalSize == 1) {
            return ONLYONE;
        } else if (position == 0) {
            return BEGIN;
        } else if (position == totalSize - 1) {
            return END;
        } else {
            return NORMAL;
        }
    }

    public void setMarker(Drawable marker) {
        mMarker = marker;
        invalidate();
    }

    // the marker drawn in one colour
    public void setMarker(Drawable marker, int color) {
        marker.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        setMarker(marker);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        int size = Math.min(mMarkerSize, Math.min(width, height));
        int centerX = left + width / 2;
        int centerY = top + height / 2;
        int markerTop = centerY - size / 2;
        int markerBottom = markerTop + size;

        canvas.drawLine(centerX, top, centerX, markerTop, mLinePaint);
        canvas.drawLine(centerX, markerBottom, centerX, top + height, mLinePaint);

        if (mMarker != null) {
            mMarker.setBounds(centerX - size / 2, markerTop, centerX - size / 2 + size, markerBottom);
            mMarker.draw(canvas);
        }
    }
}
