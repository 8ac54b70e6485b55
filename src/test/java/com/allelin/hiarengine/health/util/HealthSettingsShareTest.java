/*
 * Checks that HealthSettings picks the share card drawable, small-title colour and copywriting
 * image from a record's sex, heart status and age. It runs a table in which each row is a fresh
 * record and its three expected resource ids. In every pair of sexes shown, the female image comes
 * three after the male one, for example male/low/19 gives ic_cpw_1 and female/low/19 gives
 * ic_cpw_4.
 */
package com.allelin.hiarengine.health.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.allelin.hiarengine.health.bean.HealthRecord;
import com.allelin.hiarengine.health.demo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class HealthSettingsShareTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        FreshSettings.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void cardColourAndImageFollowSexHeartStatusAndAgeBand() {
        String male = context.getString(R.string.string_sex_male);
        String female = context.getString(R.string.string_sex_female);
        String low = context.getString(R.string.string_heart_low);
        String normal = context.getString(R.string.string_heart_normal);
        String high = context.getString(R.string.string_heart_high);
        // sex, heart status, age -> card, title colour, copywriting image
        Object[][] cases = {
                {male, low, "19", R.drawable.ic_card_male_low, R.color.color_small_title_male_low, R.drawable.ic_cpw_1},
                {male, normal, "20", R.drawable.ic_card_male_normal, R.color.color_small_title_male_normal, R.drawable.ic_cpw_8},
                {male, high, "50", R.drawable.ic_card_male_high, R.color.color_small_title_male_high, R.drawable.ic_cpw_27},
                {female, low, "19", R.drawable.ic_card_female_low, R.color.color_small_title_female_low, R.drawable.ic_cpw_4},
                {female, normal, "20", R.drawable.ic_card_female_normal, R.color.color_small_title_female_normal, R.drawable.ic_cpw_11},
                {female, high, "50", R.drawable.ic_card_female_high, R.color.color_small_title_female_high, R.drawable.ic_cpw_30},
                // no status matches: the male/normal card and colour and the first image
                {female, "--", "35", R.drawable.ic_card_male_normal, R.color.color_small_title_male_normal, R.drawable.ic_cpw_1},
        };
        // The singleton was reset in setUp, so this returns the instance bound to this test's
        // application.
        HealthSettings settings = HealthSettings.getInstance(context);
        for (Object[] c : cases) {
            HealthRecord record = new HealthRecord();
            record.setSex((String) c[0]);
            record.setHeartStatus((String) c[1]);
            record.setAge((String) c[2]);
            // Labels each failure with its row, for example "Female/--/35 image".
            String name = c[0] + "/" + c[1] + "/" + c[2];
            // The expected id is a boxed Integer, so the returned id is boxed too and compared by
            // value.
            assertEquals(name + " card", c[3], settings.getCardResource(record));
            assertEquals(name + " colour", c[4], settings.getColorResource(record));
            assertEquals(name + " image", c[5], settings.getCpwImageResource(record));
        }
    }
}
