/*
 * Darkens the whole view except a circular hole by drawing one prebuilt, screen-sized bitmap.
 * buildMask fills the bitmap with the mask color and then clears a circle centered where
 * EllipseView centers its ring. onDraw only draws that bitmap, and setRadius rebuilds it with the
 * other diameter and requests a redraw.
 */
package com.allelin.hiarengine.health.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.allelin.hiarengine.health.demo.HealthArApplication;
import com.allelin.hiarengine.health.util.Logger;
import com.allelin.hiarengine.health.util.ScreenUtil;

public class HollowMaskView extends View {

    private static final String TAG = "HollowMaskView";
    private Bitmap maskBitmap;
    /**
     * Stays false. The constructor uses it for the first mask, and setRadius takes the size from
     * its argument without storing it.
     */
    private boolean useLargeRadius = false;

    public HollowMaskView(Context context) {
        this(context, null);
    }

    public HollowMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HollowMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildMask(useLargeRadius);
    }

    private void buildMask(boolean useLargeRadius) {
        int maskColor = Color.parseColor("#B3000000");
        int width = ScreenUtil.getScreenWidth(HealthArApplication.getAppContext());
        int height = ScreenUtil.getScreenHeight(HealthArApplication.getAppContext());
        float cx = ScreenUtil.getHalfWidth(HealthArApplication.getAppContext());
        float cy = ScreenUtil.get35PercentHeight(HealthArApplication.getAppContext());
        float radiusOut;
        if (useLargeRadius) {
            radiusOut = ScreenUtil.get68PercentWidth(HealthArApplication.getAppContext());
        } else {
            radiusOut = ScreenUtil.get85PercentWidth(HealthArApplication.getAppContext());
        }
        // The bounding box is square, so drawOval gives a circle of diameter radiusOut. For
        // example, radiusOut 918 around (540, 700) gives the box 81..999 by 241..1159.
        RectF ellipseRect = new RectF(cx - radiusOut / 2, cy - radiusOut / 2, cx + radiusOut / 2, cy + radiusOut / 2);

        // Each call allocates a new screen-sized ARGB_8888 bitmap at 4 bytes per pixel and
        // replaces the previous reference.
        maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        maskBitmap.eraseColor(Color.TRANSPARENT);

        Canvas canvas = new Canvas(maskBitmap);
        canvas.drawColor(maskColor);
        Paint paint = new Paint();
        // CLEAR makes the covered pixels fully transparent, cutting the hole instead of painting
        // over it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(ellipseRect, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap is drawn at the view's origin without scaling; onMeasure sizes the view to
        // the screen to match it.
        canvas.drawBitmap(maskBitmap, 0, 0, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Logger.logDebug(TAG, "onLayout");
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = ScreenUtil.getScreenWidth(HealthArApplication.getAppContext());
        int height = ScreenUtil.getScreenHeight(HealthArApplication.getAppContext());
        Logger.logDebug(TAG, "onMeasure--widthSize-->" + width + "onMeasure--heightSize-->" + height);
        setMeasuredDimension(width, height);
    }

    public void setRadius(boolean isRadiusLarge) {
        // Rebuilds the whole bitmap, then requests a redraw from any thread.
        buildMask(isRadiusLarge);
        postInvalidate();
    }

}
