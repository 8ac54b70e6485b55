/*
 * Drives ShareActivity end to end under Robolectric, starting it with a HealthRecord passed in the
 * "share_model" extra. The first test registers fake image-sharing apps, waits for the activity's
 * background work to fill in the share names, and then checks the card texts, drawables and
 * colours derived from the record. It also checks the intent, toast or chooser that each share
 * option produces, and the cancelled result of the back button. The second test clicks the chooser
 * option with no window focus given and an empty record, and expects that nothing is started.
 * addShareApp must run before the activity is built so that its lookup can see the apps.
 */
package com.allelin.hiarengine.health.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // HealthSettings keeps its first Context for the whole process, so it is reset here to be
        // rebuilt on this test's application rather than one left over from an earlier test.
        FreshSettings.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private void addShareApp(String pkg, String cls, String label) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName component = new ComponentName(pkg, cls);
        ActivityInfo info = pm.addActivityIfNotPresent(component);
        // loadLabel returns nonLocalizedLabel when no label resource is set, so the share slots
        // show exactly this text.
        info.nonLocalizedLabel = label;
        pm.addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // Implicit intents resolved for starting activities only match filters that carry
        // CATEGORY_DEFAULT, so without it the app would not be listed.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // A literal type cannot be malformed, but if it were, this turns the checked exception
            // into a test failure.
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void sharesTheCardOfTheRecord() throws Exception {
        // The device model feeds the QR description checked below, which expects "series 4 phone"
        // for this model.
        ShadowBuild.setModel("ANA-AN00");
        // Four apps are registered, but only three name slots are checked. Weibo is expected first
        // even though it is added third, then Alpha and Beta follow in the order they were added,
        // and Zeta appears in none of the three.
        addShareApp("com.alpha.share", "com.alpha.share.SendActivity", "Alpha");
        addShareApp("com.beta.share", "com.beta.share.SendActivity", "Beta");
        addShareApp("com.sina.weibo", "com.sina.weibo.ComposerDispatchActivity", "Weibo");
        addShareApp("com.zeta.share", "com.zeta.share.SendActivity", "Zeta");
        // A female record with high heart status and age 25 selects the female/high card and title
        // colour checked below, and copywriting image ic_cpw_12.
        HealthRecord record = new HealthRecord();
        record.setSex(app.getString(R.string.string_sex_female));
        record.setAge("25");
        record.setHeartRate("104");
        record.setBreathRate("18");
        record.setHeartStatus(app.getString(R.string.string_heart_high));
        record.setBreathStatus(app.getString(R.string.string_breath_normal));
        Intent intent = new Intent(app, ShareActivity.class).putExtra("share_model", record);

        // setup() runs create, start, resume and visible, so the card has been measured, which the
        // next check relies on.
        ActivityController<ShareActivity> controller =
                Robolectric.buildActivity(ShareActivity.class, intent).setup();
        ShareActivity activity = controller.get();
        View card = activity.findViewById(R.id.view_share_content);
        assertTrue("card laid out", card.getWidth() > 0 && card.getHeight() > 0);
        // Window focus is delivered by hand, and the loop below then waits for the share names to
        // replace the string_share placeholder.
        controller.windowFocusChanged(true);
        TextView name1 = activity.findViewById(R.id.txt_share_name1);
        String placeholder = app.getString(R.string.string_share);
        // Polls for up to 5 seconds. Each pass idles every non-main looper so background work
        // runs, then idles the main looper so posted results land, then sleeps 5 ms. On timeout
        // the name assertions below fail.
        long deadline = System.currentTimeMillis() + 5000;
        while (placeholder.contentEquals(name1.getText()) && System.currentTimeMillis() < deadline) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }

        // Sex and age carry a label prefix, while the heart and breath rates are shown as bare
        // numbers.
        assertEquals("Sex: Female", text(activity, R.id.txt_share_sex));
        assertEquals("Age: 25", text(activity, R.id.txt_share_age));
        assertEquals("104", text(activity, R.id.txt_share_heart));
        assertEquals("18", text(activity, R.id.txt_share_breath));
        assertEquals("Heart rate high", text(activity, R.id.txt_share_heart_status));
        assertEquals("Breath rate normal", text(activity, R.id.txt_share_breath_status));
        // The description is formatted with the model name and the CPU name that HealthSettings
        // reports.
        assertEquals(app.getString(R.string.string_share_qr_description, "series 4 phone",
                        HealthSettings.getInstance(app).getCpuName()),
                text(activity, R.id.txt_share_qr_description));
        // getCreatedFromResId tells which drawable resource the background was loaded from.
        assertEquals(R.drawable.ic_card_female_high, shadowOf(
                activity.findViewById(R.id.rel_share_card).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_cpw_12, shadowOf(
                activity.findViewById(R.id.img_copywriting).getBackground()).getCreatedFromResId());
        // All three small titles take the single colour chosen for female/high.
        int titleColor = app.getColor(R.color.color_small_title_female_high);
        for (int id : new int[]{R.id.txt_small_title_1, R.id.txt_small_title_2, R.id.txt_small_title_3}) {
            assertEquals(titleColor, ((TextView) activity.findViewById(id)).getCurrentTextColor());
        }

        assertEquals("Weibo", text(activity, R.id.txt_share_name1));
        assertEquals("Alpha", text(activity, R.id.txt_share_name2));
        assertEquals("Beta", text(activity, R.id.txt_share_name3));

        // Option 1 is the first slot, which shows Weibo, so the click sends an explicit
        // ACTION_SEND to that exact component.
        activity.findViewById(R.id.lin_share_option1).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.sina.weibo", "com.sina.weibo.ComposerDispatchActivity"),
                sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a content Uri from the app's own "<package>.provider" authority,
        // not as a file path.
        assertEquals("content", stream.getScheme());
        assertEquals(app.getPackageName() + ".provider", stream.getAuthority());

        // Option 4 saves the card image locally and reports success with a toast.
        activity.findViewById(R.id.lin_share_option4).performClick();
        assertEquals(app.getString(R.string.string_save_pic_success), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.lin_share_option5).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // Back finishes the activity without setting a result, so it reports RESULT_CANCELED.
        activity.findViewById(R.id.txt_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /**
     * Uses an empty record and never gives window focus, unlike the first test.
     */
    @Test
    public void chooserBeforeTheCardIsBoundDoesNothing() {
        Intent intent = new Intent(app, ShareActivity.class).putExtra("share_model", new HealthRecord());
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        activity.findViewById(R.id.lin_share_option5).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * toString() makes styled text compare equal to a plain String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
