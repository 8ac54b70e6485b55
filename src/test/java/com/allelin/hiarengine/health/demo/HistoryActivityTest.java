/*
 * Robolectric tests for HistoryActivity, which shows face and finger history on two pager tabs,
 * each a fragment with a list. History rows stored through HealthSettings are string maps keyed by
 * KEYS. Tapping a row opens HeartResultActivity with num -1 and a HealthRecord rebuilt from the
 * row. The clear button asks in a dialog before emptying both tabs and the store, and clearing
 * also has to reach fragments restored after the activity is recreated.
 */
package com.allelin.hiarengine.health.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private HealthSettings settings;

    @Before
    public void setUp() throws Exception {
        settings = FreshSettings.reset();
        // The face rows appear in the list in the order stored here, the later date first.
        settings.saveHistory(Arrays.asList(
                row("2024-05-02 09:00", "0", "65", "15", "96", "false"),
                row("2024-05-01 08:00", "30", "70", "14", "97", "false")), false);
        settings.saveHistory(Collections.singletonList(
                row("2024-05-03 07:00", "40", "80", "13", "98", "true")), true);
    }

    /**
     * The order of KEYS fixes the argument order of row().
     */
    private static final String[] KEYS = {"time", "age", "heart", "breath", "spo2", "finger_detect"};

    private static Map<String, String> row(String... values) {
        Map<String, String> m = new HashMap<>();
        // row() needs at least as many values as there are keys, or it throws
        // ArrayIndexOutOfBoundsException; extra values are ignored.
        for (int i = 0; i < KEYS.length; i++) {
            m.put(KEYS[i], values[i]);
        }
        return m;
    }

    private static HistoryActivity start() {
        HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // Idling lets the pager attach its fragments, so page() can find them.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The page view of tab 0 (face) or 1 (finger), as FragmentPagerAdapter tags it. */
    private static View page(HistoryActivity a, int position) {
        // findFragmentByTag returns null for a page the pager has not created, and getView() then
        // throws NullPointerException.
        return a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position).getView();
    }

    private static ListView list(HistoryActivity a, int position) {
        ListView list = page(a, position).findViewById(R.id.list_history);
        // Robolectric lays nothing out by itself; without this fixed 1080 by 1920 measure and
        // layout the list has no child rows, and getChildCount is 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsShowStoredRowsAndTapOpensResultWithNumMinusOne() {
        HistoryActivity a = start();
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Face", tabs.getTabAt(0).getText().toString());
        assertEquals("Finger", tabs.getTabAt(1).getText().toString());

        ListView face = list(a, 0);
        assertEquals(2, face.getChildCount());
        assertEquals("2024-05-02 09:00", text(face.getChildAt(0), R.id.txt_history_time_info));
        // An age of "0" shows as empty text, while "30" shows as "Age 30".
        assertEquals("", text(face.getChildAt(0), R.id.txt_history_age_info));
        assertEquals("Age 30", text(face.getChildAt(1), R.id.txt_history_age_info));
        assertEquals("15", text(face.getChildAt(0), R.id.txt_history_breath_info));
        assertEquals("breaths/min", text(face.getChildAt(0), R.id.txt_history_breath_unit));

        ListView finger = list(a, 1);
        assertEquals(1, finger.getChildCount());
        View fingerRow = finger.getChildAt(0);
        // A finger row shows SpO2 98 in the breath slot with the "%" unit, where a face row shows
        // breaths per minute.
        assertEquals("98", text(fingerRow, R.id.txt_history_breath_info));
        assertEquals("%", text(fingerRow, R.id.txt_history_breath_unit));

        fingerRow.performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(HeartResultActivity.class.getName(), intent.getComponent().getClassName());
        // num -1 keeps the result screen from storing the record a second time.
        assertEquals(-1, intent.getIntExtra("num", 0));
        HealthRecord r = (HealthRecord) intent.getSerializableExtra("history_model");
        assertEquals("2024-05-03 07:00", r.getDate());
        assertEquals("80", r.getHeartRate());
        assertEquals("98", r.getSpo2());
        assertEquals("13", r.getBreathRate());
        assertTrue(r.isFingerDetect());
    }

    @Test
    public void clearAsksFirstCancelKeepsOkEmptiesBothTabsAndStore() {
        HistoryActivity a = start();
        a.findViewById(R.id.rel_history_clear).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel closes the dialog and leaves both lists and both stored histories as they were.
        dialog.findViewById(R.id.txt_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, list(a, 0).getChildCount());
        assertEquals(1, list(a, 1).getChildCount());
        assertEquals(2, settings.getHistory(false).size());
        assertEquals(1, settings.getHistory(true).size());

        a.findViewById(R.id.rel_history_clear).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // OK closes the dialog, shows the empty text on both tabs, hides both lists and empties
        // both stores.
        dialog.findViewById(R.id.txt_ok).performClick();
        assertFalse(dialog.isShowing());
        for (int tab = 0; tab < 2; tab++) {
            assertEquals(View.VISIBLE, page(a, tab).findViewById(R.id.txt_history_null).getVisibility());
            assertEquals(View.GONE, page(a, tab).findViewById(R.id.list_history).getVisibility());
            assertEquals(0, list(a, tab).getAdapter().getCount());
        }
        assertTrue(settings.getHistory(false).isEmpty());
        assertTrue(settings.getHistory(true).isEmpty());
    }

    @Test
    public void clearAfterRotationEmptiesTheShownTabs() {
        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        // recreate() rebuilds the activity as after a rotation, with its fragments restored by the
        // fragment manager rather than made fresh.
        HistoryActivity a = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.rel_history_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        for (int tab = 0; tab < 2; tab++) {
            assertEquals(0, list(a, tab).getAdapter().getCount());
        }

        // rotated again after clearing, the tabs stay empty
        a = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int tab = 0; tab < 2; tab++) {
            assertEquals(0, list(a, tab).getAdapter().getCount());
        }
    }
}
