/*
 * Renders one health record as a share card. The record's sex, age, heart and breath values and
 * statuses fill text views, and HealthSettings picks the card background, side image and title
 * colour from the same record. The constructor that takes attributes inflates the layout, and
 * bindRecord must run after that because it writes into the views found there. ShareOptionView
 * draws an instance of this view to a bitmap for saving and sharing.
 */
package com.allelin.hiarengine.health.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allelin.hiarengine.health.bean.HealthRecord;
import com.allelin.hiarengine.health.demo.HealthArApplication;
import com.allelin.hiarengine.health.demo.R;
import com.allelin.hiarengine.health.util.HealthSettings;

/**
 * 分享的内容view
 */
public class ShareContentView extends RelativeLayout {
    private RelativeLayout cardLayout;
    private TextView sexText;
    private TextView ageText;
    private TextView heartText;
    private TextView breathText;
    private TextView heartStatusText;
    private TextView breathStatusText;
    private TextView qrDescriptionText;
    private TextView smallTitle1Text;
    private TextView smallTitle2Text;
    private TextView smallTitle3Text;
    private ImageView copywritingView;

    public ShareContentView(Context context) {
        // Unlike the constructor with attributes, this one does not inflate the layout, so the
        // view fields stay null.
        super(context);
    }

    public ShareContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates the layout with this view as its parent and attaches it, so the findViewById
        // calls below search the new children.
        View.inflate(context, R.layout.item_share_content, this);
        cardLayout = findViewById(R.id.rel_share_card);
        copywritingView = findViewById(R.id.img_copywriting);
        sexText = findViewById(R.id.txt_share_sex);
        ageText = findViewById(R.id.txt_share_age);
        heartText = findViewById(R.id.txt_share_heart);
        breathText = findViewById(R.id.txt_share_breath);
        heartStatusText = findViewById(R.id.txt_share_heart_status);
        breathStatusText = findViewById(R.id.txt_share_breath_status);
        qrDescriptionText = findViewById(R.id.txt_share_qr_description);
        smallTitle1Text = findViewById(R.id.txt_small_title_1);
        smallTitle2Text = findViewById(R.id.txt_small_title_2);
        smallTitle3Text = findViewById(R.id.txt_small_title_3);
    }

    /**
     * 绑定分享内容
     *
     * @param healthRecord 分享的数据
     */
    public void bindRecord(HealthRecord healthRecord) {
        // HealthSettings is fetched with the application context on each use, and both resource
        // ids depend on the record passed in.
        cardLayout.setBackgroundResource(HealthSettings.getInstance(HealthArApplication.getAppContext()).getCardResource(healthRecord));
        copywritingView.setBackgroundResource(HealthSettings.getInstance(HealthArApplication.getAppContext()).getCpwImageResource(healthRecord));
        // Only sex and age go through format strings; the heart, breath and status values below
        // are set as given.
        sexText.setText(String.format(getResources().getString(R.string.string_share_sex), healthRecord.getSex()));
        ageText.setText(String.format(getResources().getString(R.string.string_share_age), healthRecord.getAge()));
        heartText.setText(healthRecord.getHeartRate());
        breathText.setText(healthRecord.getBreathRate());
        heartStatusText.setText(healthRecord.getHeartStatus());
        breathStatusText.setText(healthRecord.getBreathStatus());
        // The QR description format takes two arguments, the phone series name and then the CPU
        // name.
        qrDescriptionText.setText(String.format(getResources().getString(R.string.string_share_qr_description),
                HealthSettings.getInstance(HealthArApplication.getAppContext()).getPhoneSeriesName(),
                HealthSettings.getInstance(HealthArApplication.getAppContext()).getCpuName()));
        // One colour resource id from the record is resolved here and applied to all three small
        // titles.
        int colorResource = HealthSettings.getInstance(HealthArApplication.getAppContext()).getColorResource(healthRecord);
        smallTitle1Text.setTextColor(getResources().getColor(colorResource));
        smallTitle2Text.setTextColor(getResources().getColor(colorResource));
        smallTitle3Text.setTextColor(getResources().getColor(colorResource));
    }
}
