/*
 * Checks how HealthSettings turns readings given as strings into localized status texts, using
 * band edges for heart rate, breath rate and SpO2. It also checks that history is stored
 * separately for face mode (false) and finger mode (true), capped at 30 rows, and that both modes
 * are cleared together. setUp resets the singleton before fetching it, so each test gets an
 * instance on its own application.
 */
package com.allelin.hiarengine.health.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allelin.hiarengine.health.demo.R;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HealthSettingsTest {
    private Context context;
    private HealthSettings settings;

    @Before
    public void setUp() throws Exception {
        FreshSettings.reset();
        context = RuntimeEnvironment.getApplication();
        settings = HealthSettings.getInstance(context);
    }

    @Test
    public void heartBandsAtTheirEdges() {
        // Both 60 and 100 count as normal: low ends at 59 and high starts at 101.
        assertEquals(context.getString(R.string.string_heart_low), settings.getHeartRateLevel("59"));
        assertEquals(context.getString(R.string.string_heart_normal), settings.getHeartRateLevel("60"));
        assertEquals(context.getString(R.string.string_heart_normal), settings.getHeartRateLevel("100"));
        assertEquals(context.getString(R.string.string_heart_high), settings.getHeartRateLevel("101"));
    }

    @Test
    public void breathAndSpo2Bands() {
        String low = context.getString(R.string.string_breath_low);
        String normal = context.getString(R.string.string_breath_normal);
        String high = context.getString(R.string.string_breath_high);
        // With the flag false the first argument is a breath rate: 11 is low, 12 to 24 are normal
        // and 25 is high.
        assertEquals(low, settings.getBreathSpo2Level("11", "1", false));
        assertEquals(normal, settings.getBreathSpo2Level("12", "1", false));
        // In breath mode the second argument "0" still yields normal, so it does not affect breath
        // banding here.
        assertEquals(normal, settings.getBreathSpo2Level("24", "0", false));
        assertEquals(high, settings.getBreathSpo2Level("25", "1", false));

        // With the flag true the first argument is SpO2: 95 and everything below it (20 as well)
        // is low, and 96 is normal.
        assertEquals(context.getString(R.string.string_spo2_low), settings.getBreathSpo2Level("95", "1", true));
        assertEquals(context.getString(R.string.string_spo2_low), settings.getBreathSpo2Level("20", "1", true));
        assertEquals(context.getString(R.string.string_spo2_normal), settings.getBreathSpo2Level("96", "1", true));
        // A second argument of "0" gives not-supported even for a normal value such as 98.
        assertEquals(context.getString(R.string.string_spo2_not_support),
                settings.getBreathSpo2Level("98", "0", true));
    }

    @Test
    public void historyKeepsThirtyPerModeApartAndClears() {
        // Builds 31 face rows, t0 to t30, which is one more than the cap.
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < 31; i++) {
            rows.add(Collections.singletonMap("time", "t" + i));
        }
        settings.saveHistory(rows, false);
        Map<String, String> fingerRow = Collections.singletonMap("spo2", "97");
        settings.saveHistory(Collections.singletonList(fingerRow), true);

        List<Map<String, String>> face = settings.getHistory(false);
        // The first 30 rows are kept and t30, the last one saved, is dropped.
        assertEquals(30, face.size());
        assertEquals("t0", face.get(0).get("time"));
        assertEquals("t29", face.get(29).get("time"));
        // Saving face history left the single finger row untouched.
        assertEquals(Collections.singletonList(fingerRow), settings.getHistory(true));

        settings.clearHistory();
        assertTrue(settings.getHistory(false).isEmpty());
        assertTrue(settings.getHistory(true).isEmpty());
    }
}
