/*
 * Shows and dismisses an indefinite snackbar on the activity's content view. Both steps are posted
 * to the UI thread, so they may be called from any thread. The last shown snackbar is kept in a
 * field so dismissSnackbar can reach it. showFinishSnackbar is the only public way to show one,
 * and it uses FINISH: tapping the action dismisses the snackbar and then closes the activity with
 * finishWithSlide.
 */
package com.allelin.hiarengine.health.util;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.allelin.hiarengine.health.demo.BaseActivity;
import com.allelin.hiarengine.health.demo.R;

public class SnackbarHelper {
    private Snackbar snackbar;
    /**
     * Lets messages wrap to two lines of text.
     */
    private int maxLines = 2;

    public void showFinishSnackbar(final BaseActivity activity, final String message) {
        showSnackbar(activity, message, SnackbarAction.FINISH);
    }

    private void showSnackbar(final BaseActivity activity,
                              final String message, final SnackbarAction preAction) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // LENGTH_INDEFINITE keeps the snackbar up until its action is tapped or
                // dismissSnackbar runs. A new call replaces the field, so only the latest snackbar
                // can then be dismissed.
                snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
                snackbar.getView().setBackgroundColor(0xbf323232);
                snackbar.setActionTextColor(activity.getColor(R.color.color_blue_1));
                // HIDE shows no action button. SHOW adds a button that only dismisses, and FINISH
                // also closes the activity.
                if (preAction != SnackbarAction.HIDE) {
                    snackbar.setAction(activity.getString(R.string.string_known), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            snackbar.dismiss();
                            if (preAction == SnackbarAction.FINISH) {
                                activity.finishWithSlide();
                            }
                        }
                    });
                }
                ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(maxLines);
                snackbar.show();
            }
        });
    }

    public void dismissSnackbar(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (snackbar != null) {
                    snackbar.dismiss();
                }
                // Cleared after dismissal, so a repeated dismissSnackbar call does nothing.
                snackbar = null;
            }
        });
    }


    private enum SnackbarAction {
        HIDE, SHOW, FINISH
    }
}
