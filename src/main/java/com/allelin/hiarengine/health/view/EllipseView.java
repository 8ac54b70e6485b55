/*
 * Draws a ring of radial tick marks around the point given by ScreenUtil.getHalfWidth and
 * get35PercentHeight, coloring a leading run of ticks as progress. Attributes and paints are set
 * once in the constructor. setProgress and setRadius change state and request a redraw, and onDraw
 * recomputes every tick from that state. The center and diameter match what HollowMaskView uses
 * for its hole, so the ring sits on the hole's edge when both views get the same setRadius flag.
 */
package com.allelin.hiarengine.health.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.allelin.hiarengine.health.demo.HealthArApplication;
import com.allelin.hiarengine.health.demo.R;
import com.allelin.hiarengine.health.util.Logger;
import com.allelin.hiarengine.health.util.RawResourceReader;
import com.allelin.hiarengine.health.util.ScreenUtil;

public class EllipseView extends View {
    private static final String TAG = "EllipseView";
    private final Paint progressPaint;
    private final Paint backgroundPaint;
    private float radius;
    private float centerX;
    private float centerY;
    private float progress;
    /**
     * While false, every tick uses the background paint whatever the progress is.
     */
    private boolean useProgress = false;
    private int segmentCount;
    private float strokeWidth;
    private float tickLength;
    private int progressColor;
    private int backgroundColor;
    private int startAngle;
    private final Object lock = new Object();

    public EllipseView(Context context) {
        this(context, null);
    }

    public EllipseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EllipseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        readAttributes(context, attrs);
    }

    private void initPaints() {
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeCap(Paint.Cap.BUTT);

        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStrokeCap(Paint.Cap.BUTT);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EllipseProgressBar);
        // The default of 180 ticks places one tick every 2 degrees.
        segmentCount = ta.getInt(R.styleable.EllipseProgressBar_ellipseLineCount, 180);
        tickLength = ta.getDimensionPixelSize(R.styleable.EllipseProgressBar_ellipseLineLength,
                RawResourceReader.dpToPx(HealthArApplication.getAppContext(), 10.0f));
        strokeWidth = ta.getDimensionPixelSize(R.styleable.EllipseProgressBar_ellipseStrokeWidth,
                RawResourceReader.dpToPx(HealthArApplication.getAppContext(), 1.0f));
        progressColor = ta.getColor(R.styleable.EllipseProgressBar_ellipseProgressColor, Color.parseColor("#ff00bc97"));
        backgroundColor = ta.getColor(R.styleable.EllipseProgressBar_ellipseNormalColor, Color.parseColor("#4dffffff"));
        // Defaults to -90. Positive canvas rotation is clockwise, so -90 moves the first tick from
        // the right of the center up to the top.
        startAngle = ta.getInt(R.styleable.EllipseProgressBar_ellipseStartAngle, -90);
        ta.recycle();
        // The center and radius come from the screen, not from this view's bounds, which fits
        // onMeasure sizing the view to the full screen.
        centerX = ScreenUtil.getHalfWidth(HealthArApplication.getAppContext());
        centerY = ScreenUtil.get35PercentHeight(HealthArApplication.getAppContext());
        radius = ScreenUtil.get85PercentWidth(HealthArApplication.getAppContext()) / 2.0f;
        initPaints();
    }

    private void drawTicks(Canvas canvas) {
        canvas.save();
        canvas.rotate(startAngle, centerX, centerY);
        float radian = (float) (2 * Math.PI / segmentCount);
        float outerCircleRadius = radius + tickLength;
        float innerCircleRadius = radius;
        Paint paint;
        int index;
        // progress already holds 100 minus the caller's value. For example, setProgress(25) with
        // 180 ticks gives 75 / 100 * 180 = 135, so ticks 0 to 134 use the progress paint.
        int progressIndex = (int) (progress / 100 * segmentCount);
        for (index = 0; index < segmentCount; index++) {
            // Negative angles combined with y = centerY - r*sin make y grow as the index grows, so
            // the ticks run clockwise on screen from the rotated start.
            float angle = index * -radian;
            float sx = centerX + innerCircleRadius * (float) Math.cos(angle);
            float sy = centerY - innerCircleRadius * (float) Math.sin(angle);
            float ex = centerX + outerCircleRadius * (float) Math.cos(angle);
            float ey = centerY - outerCircleRadius * (float) Math.sin(angle);
            // Only index 0 has angle 0, and its outer end gets 15 extra px in canvas x before the
            // rotation applies.
            if (0.0f == angle) {
                ex += 15;
            }
            paint = useProgress && index < progressIndex ? progressPaint : backgroundPaint;
            canvas.drawLine(sx, sy, ex, ey, paint);
        }
        // Restores the unrotated canvas saved at the start.
        canvas.restore();
    }

    public void setProgress(int progress, boolean useProgress) {
        // The value is stored inverted, so a larger argument lights fewer ticks: 0 lights all of
        // them and 100 lights none. postInvalidate lets this be called from any thread.
        this.progress = 100 - progress;
        this.useProgress = useProgress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            drawTicks(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Logger.logDebug(TAG, "onLayout");
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs and always asks for the full screen size.
        int width = ScreenUtil.getScreenWidth(HealthArApplication.getAppContext());
        int height = ScreenUtil.getScreenHeight(HealthArApplication.getAppContext());
        Logger.logDebug(TAG, "onMeasure--widthSize-->" + width + "onMeasure--heightSize-->" + height);
        setMeasuredDimension(width, height);
    }

    public void setRadius(boolean isRadiusLarge) {
        // True halves get68PercentWidth and false halves get85PercentWidth, the same choice
        // HollowMaskView.setRadius makes for its hole.
        float radiusOut = isRadiusLarge? ScreenUtil.get68PercentWidth(HealthArApplication.getAppContext()):ScreenUtil.get85PercentWidth(HealthArApplication.getAppContext());
        radius = radiusOut / 2.0f;
        postInvalidate();
    }
}
