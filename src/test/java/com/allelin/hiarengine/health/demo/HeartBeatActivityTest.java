/*
 * Robolectric tests that drive HeartBeatActivity against a test ARSession whose readings and
 * camera availability are set through static calls. Each reading is a check state, a progress and
 * a map of health values. start() builds and resumes the activity, reads its private GL renderer
 * by reflection and creates the surface by hand. After that, frames(n) stands in for the GL
 * thread, and idle() runs what each frame posts to the main looper. Assertions read views, private
 * fields and the activities started for a result.
 */
package com.allelin.hiarengine.health.demo;

import static com.huawei.hiar.common.FaceHealthCheckState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.allelin.hiarengine.health.bean.HealthRecord;
import com.allelin.hiarengine.health.rendering.BackgroundRenderer;
import com.allelin.hiarengine.health.util.FreshSettings;
import com.huawei.hiar.ARConfigBase;
import com.huawei.hiar.ARFace.HealthParameter;
import com.huawei.hiar.ARSession;
import com.huawei.hiar.common.FaceHealthCheckState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatActivityTest {
    private ActivityController<HeartBeatActivity> controller;
    private HeartBeatActivity activity;
    /**
     * The activity's own renderer, taken from the private glRenderer field and called directly
     * because Robolectric runs no GL thread.
     */
    private GLSurfaceView.Renderer renderer;

    @Before
    public void setUp() throws Exception {
        // Session state set through static calls would otherwise carry over, so each test starts
        // with fresh settings, no readings and a free camera.
        FreshSettings.reset();
        ARSession.setReadings(null, null, null);
        ARSession.setCameraAvailable(true);
    }

    /**
     * controller is assigned only in start(), so every test has to call start() before this runs.
     */
    @After
    public void tearDown() {
        controller.pause().stop().destroy(); // onPause ends the scan and error timers
    }

    private void start() throws Exception {
        // setup() takes the activity through create, start and resume, and the idle that follows
        // runs anything those steps posted before the renderer is read.
        controller = Robolectric.buildActivity(HeartBeatActivity.class).setup();
        activity = controller.get();
        idle();
        renderer = (GLSurfaceView.Renderer) read(activity, "glRenderer");
        // The null GL arguments work only as long as the renderer does not touch them.
        renderer.onSurfaceCreated(null, null);
    }

    private static Object read(Object target, String name) throws Exception {
        // getDeclaredField looks only at the target's own class, so a field inherited from a
        // superclass is not found and this throws NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void idle() {
        // Runs every task already due on the paused main looper; without it, UI changes posted
        // from a frame or click would not yet be visible to the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The GL thread's part: draws n frames, the main looper handling what each posts. */
    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            renderer.onDrawFrame(null);
            idle();
        }
    }

    private static void feed(FaceHealthCheckState state) {
        // A single reading in the given state at progress 10, with a null values map.
        ARSession.setReadings(Collections.singletonList(state), Collections.singletonList(10),
                Collections.singletonList((Map<HealthParameter, Float>) null));
    }

    /** A successful reading at progress 50, then one at 100. */
    private static void feedSuccess(Map<HealthParameter, Float> values) {
        // Both readings share the same values map.
        ARSession.setReadings(Arrays.asList(DETECT_SUCCESS, DETECT_SUCCESS), Arrays.asList(50, 100),
                Arrays.asList(values, values));
    }

    /**
     * The face test expects age 30.5 to appear as "Age 31" and the weights 0.4 male and 0.6 female
     * to appear as "Female".
     */
    private static Map<HealthParameter, Float> values(float heart, float breath, float spo2) {
        Map<HealthParameter, Float> values = new HashMap<>();
        values.put(HealthParameter.PARAMETER_HEART_RATE, heart);
        values.put(HealthParameter.PARAMETER_BREATH_RATE, breath);
        values.put(HealthParameter.PARAMETER_SPO2_VALUE, spo2);
        values.put(HealthParameter.PARAMETER_FACE_AGE, 30.5f);
        values.put(HealthParameter.PARAMETER_GENDER_MALE_WEIGHT, 0.4f);
        values.put(HealthParameter.PARAMETER_GENDER_FEMALE_WEIGHT, 0.6f);
        values.put(HealthParameter.PARAMETER_HEART_WAVE, 1.5f);
        return values;
    }

    private String text(int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void click(int id) {
        // performClick returns true only when a click listener ran, so this also checks that a
        // listener is attached.
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    /** A tap on the mode picker: its right half picks the finger tab, its left edge the face tab. */
    private void tapModePicker(boolean right) {
        View picker = activity.findViewById(R.id.horizontal_selected_view);
        // Robolectric draws no window; on a phone the picker is drawn (sizing its tabs) before a tap
        picker.draw(new Canvas(Bitmap.createBitmap(picker.getWidth(), picker.getHeight(), Bitmap.Config.ARGB_8888)));
        // The tap falls at 75% of the width for the finger tab or 10% for the face tab; on a
        // 1080-pixel-wide picker that is x 810 or 108, at half the height.
        float x = picker.getWidth() * (right ? 0.75f : 0.1f);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up at the same point and time 0 make a tap rather than a drag.
            picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, picker.getHeight() / 2f, 0));
        }
        idle();
    }

    /** One frame in the given failing state shows the given message. */
    private void assertShows(FaceHealthCheckState state, int message) {
        feed(state);
        frames(1);
        // The state's name is the assertion message, so a failure says which state showed the
        // wrong text.
        assertEquals(state.name(), activity.getString(message), text(R.id.txt_prompt_info));
    }

    private HealthRecord nextResult() {
        // Each call removes the next queued start, so the later null check in the face test proves
        // no second result screen was queued.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("result screen opened", started);
        assertEquals(HeartResultActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        // num 1 is the value with which HeartResultActivity stores the record; history rows open
        // it with -1, which does not store.
        assertEquals(1, started.intent.getIntExtra("num", 0));
        return (HealthRecord) started.intent.getSerializableExtra("history_model");
    }

    @Test
    public void faceModeShowsReadingsAndOpensResult() throws Exception {
        // Readings are set before start() so the first session already has them.
        feedSuccess(values(72.5f, 16.5f, 97f));
        start();
        BackgroundRenderer background = (BackgroundRenderer) read(activity, "backgroundRenderer");
        assertTrue("camera texture and shader program made",
                background.getTextureId() > 0 && (Integer) read(background, "mProgram") > 0);

        Object oldSession = read(activity, "arSession");
        // Switching the camera builds a new session and a rear-facing config, and keeps the button
        // disabled until a frame has been drawn.
        click(R.id.rel_camera_switch);
        assertFalse(activity.findViewById(R.id.rel_camera_switch).isEnabled());
        assertNotSame(oldSession, read(activity, "arSession"));
        assertEquals(ARConfigBase.CameraLensFacing.REAR,
                read(read(activity, "faceTrackingConfig"), "cameraLensFacing"));

        frames(1);
        assertTrue("stamped frame re-enables the switch", activity.findViewById(R.id.rel_camera_switch).isEnabled());
        // Halves round up here: heart 72.5 shows "73" and breath 16.5 shows "17".
        assertEquals(Arrays.asList("73", "17", "Age 31", "Female"), Arrays.asList(text(R.id.txt_heart_info),
                text(R.id.txt_breath_info), text(R.id.txt_age_info), text(R.id.txt_sex_info)));
        List<?> wave = (List<?>) read(activity.findViewById(R.id.line_chart_view), "values");
        // The chart's newest point is the heart-wave value 1.5 from the reading.
        assertEquals(1.5f, (Float) wave.get(wave.size() - 1), 0f);
        // one tick of the scan timer, run here rather than waited for, lights the ring to 50
        ((Runnable) read(activity, "scanTimerTask")).run();
        assertEquals(50f, (Float) read(activity.findViewById(R.id.ellipse_view), "progress"), 0f);

        // the GL thread may draw twice at 100 before the main looper runs
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        idle();
        HealthRecord record = nextResult();
        assertTrue(record.getDate().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        // In face mode the stored SpO2 is "0" even though the reading carried 97.
        assertEquals(Arrays.asList("Female", "31", "73", "17", "0", "Heart rate normal", "Breath rate normal"),
                Arrays.asList(record.getSex(), record.getAge(), record.getHeartRate(), record.getBreathRate(),
                        record.getSpo2(), record.getHeartStatus(), record.getBreathStatus()));
        assertFalse(record.isFingerDetect());
        assertNull("opened once", shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void spo2ModeMeasuresFingerAndOpensResultAndHistory() throws Exception {
        // On this model the finger tab offers SpO2; with no model set, the error test sees "SpO2
        // unsupported".
        ShadowBuild.setModel("ANA-AN00");
        feedSuccess(values(80f, 16f, 97.4f));
        start();

        tapModePicker(true);
        // start button, SpO2 fields and first-entry tip shown; camera switch and breath hidden
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE),
                Arrays.asList(visibility(R.id.rel_start_test), visibility(R.id.txt_spo2_info),
                        visibility(R.id.lin_spo2_first_entry), visibility(R.id.rel_camera_switch),
                        visibility(R.id.txt_breath_info)));
        assertEquals("SpO2", text(R.id.txt_spo2_name));
        // Dismissing the first-entry tip is remembered: it stays hidden after leaving finger mode
        // and returning.
        click(R.id.txt_i_know);
        assertEquals(View.GONE, visibility(R.id.lin_spo2_first_entry));
        tapModePicker(false);
        assertEquals("back in face mode", View.VISIBLE, visibility(R.id.rel_camera_switch));
        tapModePicker(true);
        assertEquals("tip remembered", View.GONE, visibility(R.id.lin_spo2_first_entry));

        // Measuring starts only on this click, which hides the start button.
        click(R.id.rel_start_test);
        assertEquals(View.GONE, visibility(R.id.rel_start_test));
        frames(1);
        // SpO2 97.4 is shown as "97".
        assertEquals("97", text(R.id.txt_spo2_info));
        assertEquals("80", text(R.id.txt_heart_info));

        // The second frame brings the progress-100 reading, which opens the result screen.
        frames(1);
        HealthRecord record = nextResult();
        assertTrue(record.isFingerDetect());
        assertEquals("97", record.getSpo2());
        // A finger result keeps its SpO2 status in the breath-status field.
        assertEquals("SpO2 normal", record.getBreathStatus());

        click(R.id.rel_history);
        // The result screen was already taken by nextResult(), so the next queued start is the
        // history screen.
        IntentForResult history = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(HistoryActivity.class.getName(), history.intent.getComponent().getClassName());
    }

    @Test
    public void errorStatesShowTheirMessagesPerMode() throws Exception {
        start();
        // In face mode both finger states share message 8.
        assertShows(FACE_NOT_IN_ELLIPSE, R.string.string_error_message_2);
        assertShows(LIGHT_TOO_DARK, R.string.string_error_message_5);
        assertShows(SIGNAL_NAN, R.string.string_error_message_11);
        assertShows(FRAUD_FACE, R.string.string_error_message_10);
        assertShows(FINGER_OUTSIDE_CAMERA, R.string.string_error_message_8);
        assertShows(FINGER_SIGNAL_UNAVAILABLE, R.string.string_error_message_8);

        // No model is set in this test, so the finger tab reports SpO2 as unsupported.
        tapModePicker(true);
        assertEquals("not supported on this model", "SpO2 unsupported", text(R.id.txt_spo2_name));
        click(R.id.rel_start_test);
        // Once finger measuring has started, the same two finger states show message 9 instead of
        // 8.
        assertShows(FINGER_OUTSIDE_CAMERA, R.string.string_error_message_9);
        assertShows(FINGER_SIGNAL_UNAVAILABLE, R.string.string_error_message_9);
    }

    @Test
    public void cameraHeldElsewhereStopsDrawingUntilItFrees() throws Exception {
        // With the camera held elsewhere, start() ends with no session, and the drawn frame shows
        // the camera-not-available snackbar.
        ARSession.setCameraAvailable(false);
        start();
        assertNull(read(activity, "arSession"));
        frames(1); // draws nothing rather than using the dropped session
        assertEquals(activity.getString(R.string.string_ar_camera_not_available),
                ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());

        ARSession.setCameraAvailable(true);
        // Pausing and resuming makes the activity try to open the session again, now that the
        // camera is free.
        controller.pause().resume();
        assertNotNull(read(activity, "arSession"));
        assertTrue((Boolean) read(activity, "sessionReady"));
    }

    /** Fifteen failing frames show no retest dialog; the sixteenth shows it. */
    private void retestDialogOnSixteenthFrame() {
        frames(15);
        assertEquals(View.GONE, visibility(R.id.rel_retest_dialog));
        frames(1);
        assertEquals(View.VISIBLE, visibility(R.id.rel_retest_dialog));
    }

    @Test
    public void sixteenthFailingFrameShowsRetestDialog() throws Exception {
        // The only reading is a failing finger state, set before start so the first session has
        // it.
        feed(FINGER_OUTSIDE_CAMERA);
        start();
        tapModePicker(true);
        // Failing frames are counted only after measuring has started from this button.
        click(R.id.rel_start_test);

        retestDialogOnSixteenthFrame();

        // retest measures again, counting from zero
        click(R.id.txt_ok);
        assertEquals(View.GONE, visibility(R.id.rel_retest_dialog));
        // Retest goes straight back to measuring, so the start button stays hidden and the count
        // begins again at zero.
        assertEquals(View.GONE, visibility(R.id.rel_start_test));
        retestDialogOnSixteenthFrame();

        // cancel stops: the session is closed and the start button is back
        click(R.id.txt_cancel);
        assertEquals(View.GONE, visibility(R.id.rel_retest_dialog));
        assertEquals(View.VISIBLE, visibility(R.id.rel_start_test));
        // Cancel closes the session, and the field holds null afterwards.
        assertNull(read(activity, "arSession"));
    }
}
