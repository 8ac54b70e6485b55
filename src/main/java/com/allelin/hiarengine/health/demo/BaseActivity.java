/*
 * Base for the app's screens, giving them slide animations for opening and closing. Subclasses
 * call slideInFromRight after starting another screen, and finishWithSlide or cancelAndFinish to
 * close themselves; an unrepeated back press also finishes with a slide.
 */
package com.allelin.hiarengine.health.demo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public abstract class BaseActivity extends android.support.v7.app.AppCompatActivity {
    public void slideInFromRight() {
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_right);
    }

    public void finishWithSlide() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_from_left);
    }

    public void cancelAndFinish() {
        // Setting the result before finish gives a caller that used startActivityForResult
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED, new Intent());
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_from_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only an unrepeated back press is handled here; repeat events and other keys go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishWithSlide();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
