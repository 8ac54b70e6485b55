/*
 * Robolectric tests that open HeartResultActivity with an Intent carrying a HealthRecord under
 * "history_model" and an int "num". With num 1 the screen stores the record first in the face or
 * finger history kept by HealthSettings; with -1 nothing is stored. The tests check the shown
 * values, units, icons and bar weights for each mode, whether sharing is offered on a given device
 * model, and that back finishes with RESULT_CANCELED.
 */
package com.allelin.hiarengine.health.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allelin.hiarengine.health.bean.HealthRecord;
import com.allelin.hiarengine.health.util.FreshSettings;
import com.allelin.hiarengine.health.util.HealthSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HeartResultActivityTest {
    private HealthSettings settings;

    @Before
    public void setUp() throws Exception {
        // The same settings object is used to pre-fill history and to read what the activity
        // stored.
        settings = FreshSettings.reset();
    }

    private static HealthRecord record(boolean finger) {
        HealthRecord r = new HealthRecord();
        // A fixed date lets the report time and the stored "time" entry be compared exactly.
        r.setDate("2024-05-01 10:00");
        r.setHeartRate("72");
        r.setBreathRate("16");
        r.setSpo2("97");
        r.setHeartStatus("Heart rate normal");
        // A finger record carries its SpO2 status in the breath-status field, matching what
        // HeartBeatActivity produces.
        r.setBreathStatus(finger ? "SpO2 normal" : "Breath rate normal");
        r.setFingerDetect(finger);
        return r;
    }

    private static Activity start(HealthRecord r, int num) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HeartResultActivity.class);
        intent.putExtra("history_model", r);
        intent.putExtra("num", num);
        // setup() runs through resume, so any storing has already happened when this returns.
        return Robolectric.buildActivity(HeartResultActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static float weight(Activity a, int id) {
        // Throws ClassCastException if the view's parent is not a LinearLayout.
        return ((LinearLayout.LayoutParams) a.findViewById(id).getLayoutParams()).weight;
    }

    private static int imageRes(Activity a, int id) {
        // Reports which drawable resource the image was created from, so the icon can be compared
        // by resource id.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void faceResultShowsStoresFirstSharesAndBackCancels() {
        // Sharing is offered on this model but not on "Pixel 8", as the last test shows.
        ShadowBuild.setModel("TAS-AN00");
        List<Map<String, String>> old = new ArrayList<>();
        // Thirty old rows fill the face history: after the new record is stored the size is still
        // 30, the new row comes first and "old 28" is last, so "old 29" has been dropped.
        for (int i = 0; i < 30; i++) {
            old.add(Collections.singletonMap("time", "old " + i));
        }
        settings.saveHistory(old, false);

        Activity a = start(record(false), 1);

        assertEquals("72", text(a, R.id.txt_result_heart_info));
        assertEquals("16", text(a, R.id.txt_result_breath_info));
        assertEquals(a.getString(R.string.string_breath_min), text(a, R.id.txt_breath_unit));
        assertEquals(R.drawable.ic_lungs, imageRes(a, R.id.img_breath));
        assertEquals("Heart rate normal", text(a, R.id.txt_result_heart_status));
        assertEquals("Breath rate normal", text(a, R.id.txt_result_breath_status));
        assertEquals("2024-05-01 10:00", text(a, R.id.txt_report_time));
        assertEquals(a.getString(R.string.string_instructions_detail), text(a, R.id.txt_instructions_detail));
        // Each bar's left part takes the reading and the right part the rest of a fixed scale:
        // heart 72 + 88 = 160, breath 16 + 20 = 36.
        assertEquals(72f, weight(a, R.id.view_heart_left), 0f);
        assertEquals(88f, weight(a, R.id.view_heart_right), 0f);
        assertEquals(16f, weight(a, R.id.view_breath_left), 0f);
        assertEquals(20f, weight(a, R.id.view_breath_right), 0f);

        List<Map<String, String>> face = settings.getHistory(false);
        assertEquals(30, face.size());
        assertEquals("2024-05-01 10:00", face.get(0).get("time"));
        assertEquals("old 0", face.get(1).get("time"));
        assertEquals("old 28", face.get(29).get("time"));
        assertTrue(settings.getHistory(true).isEmpty());

        View share = a.findViewById(R.id.rel_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // The share screen receives the same record under "share_model".
        Intent shareIntent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ShareActivity.class.getName(), shareIntent.getComponent().getClassName());
        assertEquals("72", ((HealthRecord) shareIntent.getSerializableExtra("share_model")).getHeartRate());

        a.findViewById(R.id.txt_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void fingerResultShowsSpo2HidesShareAndStoresInFingerHistory() {
        ShadowBuild.setModel("TAS-AN00");
        Activity a = start(record(true), 1);

        // In finger mode the breath slot shows SpO2 97 with the SpO2 unit and icon.
        assertEquals("97", text(a, R.id.txt_result_breath_info));
        assertEquals(a.getString(R.string.string_spo2_unit), text(a, R.id.txt_breath_unit));
        assertEquals(R.drawable.ic_spo2, imageRes(a, R.id.img_breath));
        assertEquals("SpO2 normal", text(a, R.id.txt_result_breath_status));
        assertEquals(a.getString(R.string.string_instructions_detail_finger_detect),
                text(a, R.id.txt_instructions_detail));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lin_spo2_bar).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lin_breath_bar).getVisibility());
        // For SpO2 97 the weights are 7 and 3, not the reading and its remainder as in face mode.
        assertEquals(7f, weight(a, R.id.view_breath_left), 0f);
        assertEquals(3f, weight(a, R.id.view_breath_right), 0f);
        assertEquals(View.GONE, a.findViewById(R.id.rel_share).getVisibility());

        List<Map<String, String>> finger = settings.getHistory(true);
        assertEquals(1, finger.size());
        assertEquals("97", finger.get(0).get("spo2"));
        assertTrue(settings.getHistory(false).isEmpty());
    }

    @Test
    public void recordOpenedWithNumMinusOneIsNotStored() {
        // Neither mode stores a record opened with num -1.
        start(record(false), -1);
        start(record(true), -1);
        assertTrue(settings.getHistory(false).isEmpty());
        assertTrue(settings.getHistory(true).isEmpty());
    }

    @Test
    public void shareHiddenOnModelNotInSupportList() {
        ShadowBuild.setModel("Pixel 8");
        Activity a = start(record(false), -1);
        assertEquals(View.GONE, a.findViewById(R.id.rel_share).getVisibility());
    }
}
