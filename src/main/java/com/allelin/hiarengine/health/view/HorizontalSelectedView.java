/*
 * Two-tab horizontal switcher. The selected title is drawn centered, the other title is drawn
 * beside it on its own side, and all text follows a horizontal finger drag. A tap on the
 * unselected side, or a drag of at least a quarter of the width, switches tabs, and each change
 * reports the new index to TabSelectedListener. Drawing and touch handling share selectedIndex,
 * scrollOffset and tabWidth, and tabWidth is only set on the first draw.
 */
package com.allelin.hiarengine.health.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.allelin.hiarengine.health.demo.R;

import java.util.ArrayList;
import java.util.List;

public class HorizontalSelectedView extends View {
    private float selectedTextSize;
    private int selectedTextColor;
    private float unselectedTextSize;
    private int unselectedTextColor;
    private int tabSpacing;
    private List<String> tabTitles = new ArrayList<String>();
    private TextPaint unselectedPaint;
    private Paint selectedPaint;
    private boolean firstLayout = true;
    /**
     * A quarter of the view width, against which taps and drags are judged; it stays 0 until the
     * first onDraw.
     */
    private int tabWidth;
    private int selectedIndex;
    /**
     * The horizontal drag distance added to every title's x; it is reset to 0 on finger up.
     */
    private float scrollOffset;
    private Rect textBounds = new Rect();
    private int textHeight = 0;
    /**
     * The selected title's width and the text height are measured in drawCenterTab and reused by
     * the side tabs to place themselves.
     */
    private int selectedTextWidth = 0;
    private int leftTextWidth = 0;
    private float downX;
    private float moveX;
    private float upX;

    private TabSelectedListener listener;

    public HorizontalSelectedView(Context context) {
        this(context, null);
    }

    public HorizontalSelectedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalSelectedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Lets onDraw run.
        setWillNotDraw(false);
        // Being clickable makes super.onTouchEvent return true on DOWN, so the view keeps
        // receiving MOVE and UP events.
        setClickable(true);
        readAttributes(attrs);
        initPaints();
        loadTabs();
    }

    private void drawCenterTab(Canvas canvas) {
        String titleSelected = tabTitles.get(selectedIndex);
        selectedPaint.getTextBounds(titleSelected, 0, titleSelected.length(), textBounds);
        selectedTextWidth = textBounds.width();
        textHeight = textBounds.height();
        // A baseline at half the height plus half the text height roughly centers the glyphs. The
        // int divisions truncate; for example, a width of 401 gives 200.
        canvas.drawText(titleSelected, getWidth() / 2 - selectedTextWidth / 2 + scrollOffset,
                getHeight() / 2 + textHeight / 2, selectedPaint);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.HorizontalSelectedViewStyle);
        // The defaults are raw pixels, because getDimension returns its default value unconverted.
        selectedTextSize = ta.getDimension(R.styleable.HorizontalSelectedViewStyle_hsvSelectedSize, 16);
        selectedTextColor = ta.getColor(R.styleable.HorizontalSelectedViewStyle_hsvSelectedColor,
                Color.parseColor("#FFFFFF"));

        unselectedTextSize = ta.getDimension(R.styleable.HorizontalSelectedViewStyle_hsvUnselectedSize, 16);
        unselectedTextColor = ta.getColor(R.styleable.HorizontalSelectedViewStyle_hsvUnselectedColor,
                Color.parseColor("#99FFFFFF"));

        tabSpacing = ta.getDimensionPixelSize(R.styleable.HorizontalSelectedViewStyle_hsvUnselectedOffset, 24);
        ta.recycle();
    }

    private void initPaints() {
        unselectedPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        unselectedPaint.setTextSize(unselectedTextSize);
        unselectedPaint.setColor(unselectedTextColor);

        selectedPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setColor(selectedTextColor);
        selectedPaint.setTextSize(selectedTextSize);
    }

    private void drawLeftTab(Canvas canvas) {
        // Index 0 is the left tab and ends tabSpacing before the selected title, so drawCenterTab
        // must run first to set selectedTextWidth and textHeight.
        String titleLeft = tabTitles.get(0);
        unselectedPaint.getTextBounds(titleLeft, 0, titleLeft.length(), textBounds);
        leftTextWidth = textBounds.width();
        canvas.drawText(titleLeft, getWidth() / 2 - selectedTextWidth / 2 - tabSpacing - leftTextWidth + scrollOffset,
                getHeight() / 2 + textHeight / 2, unselectedPaint);
    }

    private void notifySelected() {
        if (listener != null) {
            listener.onTabSelected(selectedIndex);
        }
    }

    private void drawRightTab(Canvas canvas) {
        // The right tab starts tabSpacing after the right edge of the selected title.
        canvas.drawText(tabTitles.get(1), getWidth() / 2 + selectedTextWidth / 2 + tabSpacing + scrollOffset,
                getHeight() / 2 + textHeight / 2, unselectedPaint);
    }

    public void loadTabs() {
        if (!tabTitles.isEmpty()) {
            tabTitles.clear();
        }
        tabTitles.add(getResources().getString(R.string.string_face_tab_title));
        tabTitles.add(getResources().getString(R.string.string_finger_tab_title));
        // Resets to the first tab without calling the listener.
        selectedIndex = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (firstLayout) {
            // getWidth is only meaningful once the view is laid out, so the quarter width is taken
            // on the first draw.
            tabWidth = getWidth() / 4;
            firstLayout = false;
        }
        // Keeps tabTitles.get from seeing an index outside the list.
        if (selectedIndex < 0 || selectedIndex > tabTitles.size() - 1) {
            return;
        }
        drawCenterTab(canvas);
        // With two tabs, only the unselected one is drawn, on its own side.
        if (0 == selectedIndex) {
            drawRightTab(canvas);
        }
        if (1 == selectedIndex) {
            drawLeftTab(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // No drag means a tap. From tab 0, a tap at or right of half the width (2 *
                // tabWidth) selects tab 1; from tab 1, a tap in the left quarter selects tab 0.
                if (0 == scrollOffset) {
                    upX = event.getX();
                    if (0 == selectedIndex && upX >= tabWidth * 2) {
                        selectedIndex = 1;
                        notifySelected();
                    } else if (1 == selectedIndex && upX <= tabWidth) {
                        selectedIndex = 0;
                        notifySelected();
                    }
                } else if (scrollOffset >= tabWidth) {
                    if (selectedIndex == 1) {
                        selectedIndex = 0;
                        notifySelected();
                    }
                } else if (scrollOffset <= -tabWidth) {
                    if (0 == selectedIndex) {
                        selectedIndex = 1;
                        notifySelected();
                    }
                }
                // The texts snap back to center whatever the outcome.
                scrollOffset = 0;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();
                // On the first or last tab the drag is damped to two thirds; with two tabs this
                // branch is always taken.
                if (0 == selectedIndex || selectedIndex == tabTitles.size() - 1) {
                    scrollOffset = (float) ((moveX - downX) / 1.5);
                } else {
                    scrollOffset = moveX - downX;
                }
                invalidate();
                break;
            default:
                break;
        }
        // Returns true because the view is clickable, which keeps the rest of the gesture here.
        return super.onTouchEvent(event);
    }

    public void setHorizontalScrollViewInterface(TabSelectedListener selectedListener) {
        this.listener = selectedListener;
    }

    public interface TabSelectedListener {
        void onTabSelected(int index);
    }
}
