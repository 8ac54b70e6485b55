/*
 * Shows a privacy statement with a clickable link inside its text, plus refuse and agree buttons,
 * and forwards all three actions to a PrivacyStatementListener set by the host. onCreateView
 * builds a styled copy of the statement string: it puts a click span and a colour span on one
 * character range and a second colour on two short ranges. It also installs LinkMovementMethod so
 * the click span receives taps.
 */
package com.allelin.hiarengine.health.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.NoCopySpan;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allelin.hiarengine.health.demo.R;
import com.allelin.hiarengine.health.util.Logger;

/**
 * 隐私声明界面
 */
public class PrivacyFragment extends Fragment {
    private static final String TAG = PrivacyFragment.class.getSimpleName();
    private TextView contentText;
    private TextView refuseButton;
    private TextView agreeButton;
    private PrivacyStatementListener listener;

    public static PrivacyFragment newInstance() {
        return new PrivacyFragment();
    }

    /**
     * Shared by both buttons and dispatched by view id. With no listener set, taps do nothing.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.txt_refuse_privacy:
                    if (listener != null) {
                        listener.onRefuse();
                    }
                    break;
                case R.id.txt_agree_privacy:
                    if (listener != null) {
                        listener.onAgree();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logDebug(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_privacy_statement, container, false);
        contentText = view.findViewById(R.id.txt_privacy_statement);
        refuseButton = view.findViewById(R.id.txt_refuse_privacy);
        agreeButton = view.findViewById(R.id.txt_agree_privacy);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The span offsets below are fixed character positions, so the statement string must be at
        // least 62 characters long or setSpan throws. If the wording changes, the link and colour
        // ranges stay at the same positions.
        builder.append(getActivity().getString(R.string.string_privacy_statement_content));
        // Covers characters 51 up to, but not including, 62, the same range the next line colours.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
        builder.setSpan(new PrivacyLinkSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onLinkClick();
                }
            }
        }, 51, 62, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#007DFF")), 51, 62, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This colour goes on two separate two-character ranges, 6 to 8 and 9 to 11. Character 8,
        // between them, keeps the default colour.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF191919")), 6, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF191919")), 9, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without this movement method the TextView does not pass touches to ClickableSpan, and
        // the link tap would never reach the listener.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setText(builder);
        refuseButton.setOnClickListener(clickListener);
        agreeButton.setOnClickListener(clickListener);
        return view;
    }

    /**
     * Read when a click happens, so it can be set before or after the view is created.
     */
    public void setListener(PrivacyStatementListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.logDebug(TAG, "onDestroyView");
        // These references are released with the view; onCreateView finds them again and rebuilds
        // the text.
        contentText = null;
        refuseButton = null;
        agreeButton = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logDebug(TAG, "onDestroy");
    }

    /**
     * The base onClick is empty and only the anonymous override in onCreateView acts; as a NoCopySpan it
     * is left off when the text is copied into another spannable.
     */
    private static class PrivacyLinkSpan extends ClickableSpan implements NoCopySpan {
        @Override
        public void onClick(View widget) {

        }
    }


    /**
     * onLinkClick comes from the span in the statement text, and the other two come from the
     * buttons.
     */
    public interface PrivacyStatementListener {
        void onRefuse();
        void onAgree();
        void onLinkClick();
    }
}
