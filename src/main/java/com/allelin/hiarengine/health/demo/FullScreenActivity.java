/*
 * Lets each screen choose, through isImmersiveMode, between two modes. In the first, the system
 * bars stay visible with the light status-bar style, set once at creation. In the second, a sticky
 * immersive mode hides both bars. The immersive flags are set again each time the window gains
 * focus, so they come back after focus was lost.
 */
package com.allelin.hiarengine.health.demo;

import android.os.Bundle;
import android.view.View;

public abstract class FullScreenActivity extends BaseActivity {
    public abstract boolean isImmersiveMode();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isImmersiveMode()) {
            getWindow()
                .getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isImmersiveMode() && hasFocus) {
            getWindow()
                .getDecorView()
                .setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
