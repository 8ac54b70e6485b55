/*
 * Plots a list of values as one polyline across 90% of the screen width, in a view as wide as the
 * screen and as tall as ScreenUtil's default margin. setData builds a new Path under the lock and
 * swaps it in, and onDraw strokes it under the same lock, so a draw never sees a half-built path.
 * Both are gated by drawEnabled: while it is false, setData is dropped and nothing is drawn.
 */
package com.allelin.hiarengine.health.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.allelin.hiarengine.health.demo.HealthArApplication;
import com.allelin.hiarengine.health.demo.R;
import com.allelin.hiarengine.health.util.Logger;
import com.allelin.hiarengine.health.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class LineChartView extends View {

    private static final String TAG = "LineChartView";
    private Paint paint;
    private final Object lock = new Object();
    private boolean drawEnabled = false;
    private float originX = 0f;
    private float originY = 0f;
    private float chartWidth = 0f;
    private float chartHeight = 0f;
    /**
     * Pixels per sample on x and pixels per value unit on y.
     */
    private float xStep = 0f;
    private float yStep = 0f;
    private int lineColor;
    private int dimColor;
    private String[] labels;
    private List<Float> values = new ArrayList<>();
    private Path path = new Path();

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(lineColor);
        paint.setStrokeWidth(5);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LineChartViewStyle);
        lineColor = ta.getColor(R.styleable.LineChartViewStyle_chartLineColor, Color.parseColor("#ff48b099"));
        dimColor = ta.getColor(R.styleable.LineChartViewStyle_chartDimColor, Color.parseColor("#4dffffff"));
        ta.recycle();
        chartWidth = ScreenUtil.getScreenWidth(HealthArApplication.getAppContext()) * 0.9f;
        chartHeight = ScreenUtil.getDefaultMarginPx(HealthArApplication.getAppContext());
        // 200 steps span the chart, so 201 samples fill it. For example, a 1080 px screen gives
        // chartWidth 972, xStep 4.86 and originX 54, with the last step ending at 1026.
        xStep = chartWidth / 200.0f;
        // Six units of height with originY at mid-height, so values from -3 to 3 reach the top and
        // bottom edges.
        yStep = chartHeight / 6.0f;
        originX = ScreenUtil.getScreenWidth(HealthArApplication.getAppContext()) * 0.05f;
        originY = ScreenUtil.getDefaultMarginPx(HealthArApplication.getAppContext()) * 0.5f;
        labels = new String[7];
        for (int index = 0; index < labels.length; index++) {
            // Integer addition happens before string concatenation, so index 0 gives "-3mm" and
            // index 6 gives "3mm".
            labels[index] = -3 + index + "mm";
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logger.logDebug(TAG, "onDraw start");
        synchronized (lock) {
            if (!drawEnabled) {
                return;
            }
            canvas.drawPath(path, paint);
            Logger.logDebug(TAG, "onDraw stop");
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Logger.logDebug(TAG, "onLayout");
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = ScreenUtil.getScreenWidth(HealthArApplication.getAppContext());
        int height = ScreenUtil.getDefaultMarginPx(HealthArApplication.getAppContext());
        Logger.logDebug(TAG,"onMeasure--widthSize-->"+ width+"onMeasure--heightSize-->"+ height);
        setMeasuredDimension(width, height);
    }

    /**
     * Needs a non-empty list, because the first point comes from get(0). Samples past index 200
     * land beyond chartWidth.
     */
    public void setData(final List<Float> values) {
        Logger.logDebug(TAG, "update signalInfo");
        synchronized (lock) {
            if (!drawEnabled) {
                return;
            }
            if (this.values != null) {
                this.values.clear();
            }
            // Copies the caller's elements, so later changes to that list do not affect the chart.
            this.values.addAll(values);
            Path newPath = new Path();
            // y is flipped so that larger values plot higher, since screen y grows downward.
            newPath.moveTo(originX, originY - this.values.get(0) * yStep);
            for (int index = 1; index < this.values.size(); index++) {
                newPath.lineTo(originX + index * xStep, originY - this.values.get(index) * yStep);
            }
            // The path is swapped in whole, so onDraw, under the same lock, sees either the old
            // path or the new one.
            path = newPath;
        }
        // Called outside the lock; postInvalidate may be called from any thread.
        postInvalidate();
    }

    /**
     * Turning drawing off keeps the last path but stops drawing it and ignores new data.
     */
    public void setIsDraw(boolean isDraw) {
        // Written under the lock that setData and onDraw use for this flag.
        synchronized (lock) {
            this.drawEnabled = isDraw;
        }
    }

    public void setLineChartColorIsNormal(boolean isColorNormal) {
        // There is no invalidate here, so the new color shows on the next draw.
        paint.setColor(isColorNormal ? lineColor : dimColor);
    }
}
