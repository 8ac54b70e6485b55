/*
 * Keeps an AR session's display geometry in step with the view size and the screen rotation.
 * setSize and display changes only mark the geometry stale. applyGeometry then pushes the current
 * rotation and the last recorded size to the ARSession and clears the mark, so the session is
 * updated once per change however often applyGeometry is called. Changes are only reported between
 * registerListener and unregisterListener.
 */
package com.allelin.hiarengine.health.demo;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.WindowManager;

import com.huawei.hiar.ARSession;

public class DisplayGeometryListener implements DisplayManager.DisplayListener {
    private final Context context;

    private final Display display;
    private int pendingWidth;
    private int pendingHeight;
    private boolean pendingUpdate;

    public DisplayGeometryListener(Context context) {
        this.context = context;
        display = context.getSystemService(WindowManager.class).getDefaultDisplay();
    }

    public void registerListener() {
        // A null handler delivers the display callbacks on the calling thread's looper.
        context.getSystemService(DisplayManager.class).registerDisplayListener(this, null);
    }

    public void setSize(int width, int height) {
        pendingWidth = width;
        pendingHeight = height;
        pendingUpdate = true;
    }

    public void applyGeometry(ARSession session) {
        if (pendingUpdate) {
            session.setDisplayGeometry(display.getRotation(), pendingWidth, pendingHeight);
            pendingUpdate = false;
        }
    }

    public void unregisterListener() {
        context.getSystemService(DisplayManager.class).unregisterDisplayListener(this);
    }

    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }

    @Override
    public void onDisplayChanged(int displayId) {
        // Only the mark is set here; the size from setSize is reused, and the new rotation is read
        // when applyGeometry runs.
        pendingUpdate = true;
    }
}
