/*
 * Base for the app's non-cancelable dialogs. The constructor first has the subclass build its
 * content through initContent, then sizes and places the window by dialog type and makes the
 * background transparent. showWithDim shows the dialog once and then sets the dim behind it, and
 * dismiss clears the dim again. Subclasses attach clickListener to their buttons, and it forwards
 * each click to onViewClick.
 */
package com.allelin.hiarengine.health.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.allelin.hiarengine.health.demo.HealthArApplication;
import com.allelin.hiarengine.health.util.ScreenUtil;

public abstract class BaseDialog extends Dialog implements DialogActions {
    private Window window;
    private int dialogType;
    public Context context;

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onViewClick(v);
        }
    };

    public BaseDialog(Context context, int dialogType) {
        super(context);
        this.context = context;
        // The window must be set before initContent runs, because setDialogContent does nothing
        // while it is null.
        this.window = getWindow();
        this.dialogType = dialogType;
        // This runs before the subclass's own field initializers, so a subclass field that has an
        // initializer would overwrite whatever initContent assigned to it.
        initContent();
        applyWindowConfig();
    }

    private void applyWindowConfig() {
        WindowManager.LayoutParams lp = window.getAttributes();
        int screenWidth = ScreenUtil.getScreenWidth(HealthArApplication.getAppContext());
        // dialog types: 1 = full width at bottom, 2 = 80% width, 3 = full width at top
        if (dialogType == 1 || dialogType == 3) {
            lp.width = screenWidth;
        } else if (dialogType == 2) {
            // For example, a 1080 px screen gives 864 px; any other type keeps the default width.
            lp.width = (int) (screenWidth * 0.8f);
        }
        window.setAttributes(lp);

        if (dialogType == 1) {
            window.setGravity(Gravity.BOTTOM);
        } else if (dialogType == 3) {
            window.setGravity(Gravity.TOP);
        }

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The back key and outside touches do not close it; only a dismiss() call does.
        setCancelable(false);
    }

    private void applyDimAmount(boolean isDim) {
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = isDim ? 0.2f : 0.0f;
        window.setAttributes(layoutParams);
        // The flag stays set, and a dimAmount of 0 makes the dim invisible.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public void showWithDim(boolean bDim) {
        if (!isShowing()) {
            show();
            // The dim is applied after show(); calling this on a dialog that is already showing
            // changes nothing.
            applyDimAmount(bDim);
        }
    }

    public void setDialogContent(View contentView) {
        if (window == null) {
            return;
        }
        window.setContentView(contentView);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Resets the dim to 0 so that a later plain show() is not dimmed.
        applyDimAmount(false);
    }

}
