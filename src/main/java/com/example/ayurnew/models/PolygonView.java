package com.example.ayurnew.models;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.ayurnew.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The crop quadrilateral: four corner handles joined by lines, each handle dragged by touch.
 * Points are in the shown bitmap's pixels, keyed 0 top-left, 1 top-right, 2 bottom-left and
 * 3 bottom-right. PolygonViewScreen makes this view scanPadding larger than the bitmap on every
 * side, so a point (x, y) sits at (x + padding, y + padding) in the view.
 */
public class PolygonView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    private Map<Integer, PointF> points = new HashMap<>();
    private PointF dragged;

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = getResources().getDimension(R.dimen.scanPadding);
        paint.setColor(Color.parseColor("#AA27BDFF"));
        paint.setStrokeWidth(padding / 4);
    }

    public Map<Integer, PointF> getPoints() {
        return points;
    }

    public void setPoints(Map<Integer, PointF> points) {
        this.points = points;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (points.size() != 4) {
            return;
        }
        canvas.translate(padding, padding);
        // The edges run top, right, bottom, left: 0-1, 1-3, 3-2, 2-0.
        int[] order = {0, 1, 3, 2, 0};
        for (int i = 0; i < 4; i++) {
            PointF from = points.get(order[i]);
            PointF to = points.get(order[i + 1]);
            canvas.drawLine(from.x, from.y, to.x, to.y, paint);
        }
        for (PointF point : points.values()) {
            canvas.drawCircle(point.x, point.y, padding, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - padding;
        float y = event.getY() - padding;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearest handle within twice its radius is taken up.
                dragged = null;
                double nearest = 2 * padding;
                for (PointF point : points.values()) {
                    double distance = Math.hypot(point.x - x, point.y - y);
                    if (distance <= nearest) {
                        nearest = distance;
                        dragged = point;
                    }
                }
                return dragged != null;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    dragged.set(x, y);
                    invalidate();
                }
                return true;
            default:
                dragged = null;
                return true;
        }
    }
}
