/*
 * Shows a HealthRecord passed under "share_model" as share content and hands that content view to
 * the share options. The views are built in onCreate, but the record is bound on the first window
 * focus, by which time the views have been laid out. The share options are released in onDestroy.
 */
package com.allelin.hiarengine.health.demo;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.allelin.hiarengine.health.bean.HealthRecord;
import com.allelin.hiarengine.health.view.ShareContentView;
import com.allelin.hiarengine.health.view.ShareOptionView;

public class ShareActivity extends FullScreenActivity {
    private TextView backButton;

    /**
     * True until the record is bound, so later focus changes, such as returning from another
     * window, don't bind it again.
     */
    private boolean firstFocus = true;

    private ShareContentView contentView;

    private ShareOptionView optionView;

    private void setupViews() {
        setContentView(R.layout.activity_share);
        backButton = findViewById(R.id.txt_back);
        contentView = findViewById(R.id.view_share_content);
        optionView = findViewById(R.id.view_share_option);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelAndFinish();
            }
        });
    }

    private void bindShareModel() {
        HealthRecord shareModel = (HealthRecord) getIntent()
            .getSerializableExtra("share_model");
        contentView.bindRecord(shareModel);
        // The content view is filled before startShare receives it.
        optionView.startShare(contentView);
    }

    @Override
    public boolean isImmersiveMode() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        optionView.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes with a slide but sets no result, unlike the back button, which
        // sets RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishWithSlide();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (firstFocus) {
            bindShareModel();
            firstFocus = false;
        }
    }
}
