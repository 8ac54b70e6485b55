/*
 * Inline view, not a Dialog window, that inflates dialog_base into itself and shows the
 * test-exception message with cancel and retest buttons. It handles its own clicks and only
 * reports them to a RetestListener. It never hides or removes itself, so the host decides what
 * happens to it after either callback.
 */
package com.allelin.hiarengine.health.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allelin.hiarengine.health.demo.R;

public class RetestDialog extends RelativeLayout implements View.OnClickListener {
    private RetestListener retestListener;
    private TextView messageView;
    private TextView cancelView;
    private TextView okView;

    public RetestDialog(Context context) {
        this(context, null);
    }

    public RetestDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the views are inflated whether the view is created from code
     * or from XML.
     */
    public RetestDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Passing this as the root attaches the inflated layout as children of this
        // RelativeLayout, so the findViewById calls below search inside it.
        View.inflate(context, R.layout.dialog_base, this);
        messageView = findViewById(R.id.txt_message);
        cancelView = findViewById(R.id.txt_cancel);
        okView = findViewById(R.id.txt_ok);
        messageView.setText(getContext().getString(R.string.string_test_exception_and_retest));
        cancelView.setText(getContext().getString(R.string.string_cancel));
        okView.setText(getContext().getString(R.string.string_retest));
        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, both buttons do nothing; other view ids are ignored.
        switch (v.getId()) {
            case R.id.txt_cancel:
                if (retestListener!= null) {
                    retestListener.onCancel();
                }
                break;
            case R.id.txt_ok:
                if (retestListener != null) {
                    retestListener.onRetest();
                }
                break;
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setRetestInterface(RetestListener retestListener) {
        this.retestListener = retestListener;
    }

    public interface RetestListener {
        void onRetest();
        void onCancel();
    }
}
