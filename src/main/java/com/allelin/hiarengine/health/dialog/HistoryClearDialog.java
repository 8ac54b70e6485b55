/*
 * Full-width dialog at the bottom that asks to clear history, built from dialog_base with cancel
 * and ok buttons routed through BaseDialog's clickListener. Ok calls the optional ConfirmListener
 * and then dismisses; cancel only dismisses. The listener is read at click time, so it can be set
 * at any point before the ok click.
 */
package com.allelin.hiarengine.health.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.allelin.hiarengine.health.demo.R;

public class HistoryClearDialog extends BaseDialog{
    private ConfirmListener confirmListener;
    private TextView messageView;
    private TextView cancelView;
    private TextView okView;

    public HistoryClearDialog(Context context) {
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
        messageView.setText(getContext().getString(R.string.string_history_clear));
        cancelView.setText(getContext().getString(R.string.string_cancel));
        okView.setText(getContext().getString(R.string.string_ok));
        cancelView.setOnClickListener(clickListener);
        okView.setOnClickListener(clickListener);
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            // There is no break: after notifying, the ok case falls through into the cancel case,
            // so both buttons end in dismiss().
            case R.id.txt_ok: {
                // A null listener is skipped, and ok then only dismisses.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
            case R.id.txt_cancel: {
                dismiss();
            }
        }
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface ConfirmListener {
        void onConfirm();
    }

}
