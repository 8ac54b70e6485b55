/*
 * Shows the heart-rate start screen and reports a tap on its next-step button to a listener that
 * the host sets through setListener. The fragment only forwards the click; what the next step does
 * is up to the HomeHeartListener implementation.
 */
package com.allelin.hiarengine.health.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allelin.hiarengine.health.demo.R;
import com.allelin.hiarengine.health.util.Logger;

/**
 * 检测心率首页
 */
public class HomeHeartFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = HomeHeartFragment.class.getSimpleName();

    private TextView nextButton;
    private HomeHeartListener listener;

    public static HomeHeartFragment newInstance() {
        return new HomeHeartFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logDebug(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_heart_home, container, false);
        nextButton = view.findViewById(R.id.txt_home_next_step);
        nextButton.setOnClickListener(this);
        return view;
    }

    /**
     * Can be called before or after the view exists, because onClick reads the field only when a
     * click happens. With no listener set, the tap is ignored.
     */
    public void setListener(HomeHeartListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The id is checked because the fragment itself is the registered click listener, and only
        // the next-step button is wired to it.
        if (v.getId() == R.id.txt_home_next_step) {
            if (listener != null) {
                listener.onNextStep();
            }
        }
    }

    /**
     * Drops the button reference; onCreateView sets it again when the layout is next inflated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.logDebug(TAG, "onDestroyView");
        nextButton = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logDebug(TAG, "onDestroy");
    }

    /**
     * The host implements this to move on from the screen. onClick calls it on the main thread.
     */
    public interface HomeHeartListener {
        void onNextStep();
    }
}
