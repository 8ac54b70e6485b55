/*
 * Full-width dialog at the bottom, built from the shared dialog_base layout, that shows the
 * disconnect tip with exit and ok buttons. Both buttons go through BaseDialog's clickListener into
 * onViewClick, which records which button was pressed and then dismisses.
 */
package com.allelin.hiarengine.health.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.allelin.hiarengine.health.demo.R;

public class DisconnectDialog extends BaseDialog {
    private TextView messageView;
    private TextView cancelView;
    private TextView okView;

    /**
     * Stays -1 until a button is pressed; cancel sets it to 0 and ok sets it to 1. This
     * initializer runs after the BaseDialog constructor has already called initContent.
     */
    private int selectedResult = -1;

    public DisconnectDialog(Context context) {
        // dialog type 1: full width, bottom gravity
        super(context, 1);
    }

    @Override
    public void initContent() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_base, null);
        setDialogContent(contentView);

        messageView = contentView.findViewById(R.id.txt_message);
        cancelView = contentView.findViewById(R.id.txt_cancel);
        okView = contentView.findViewById(R.id.txt_ok);
        messageView.setText(getContext().getString(R.string.string_disconnect_tip));
        cancelView.setText(getContext().getString(R.string.string_exit));
        okView.setText(getContext().getString(R.string.string_ok));
        cancelView.setOnClickListener(clickListener);
        okView.setOnClickListener(clickListener);
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.txt_cancel:
                selectedResult = 0;
                break;
            case R.id.txt_ok:
                selectedResult = 1;
                break;
            default:
                // A click from any other view neither changes the result nor dismisses.
                return;
        }
        dismiss();
    }

}
