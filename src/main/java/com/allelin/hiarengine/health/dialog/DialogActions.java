/*
 * Hooks each BaseDialog subclass fills: build its content and handle clicks.
 */
package com.allelin.hiarengine.health.dialog;

import android.view.View;

public interface DialogActions {
    void initContent();

    void onViewClick(View v);
}
