/*
 * Runs a camera-based vital-sign measurement screen: an AR face-tracking session supplies heart
 * rate, breath rate, SpO2, a heart waveform, age and sex estimates, and a check state for each
 * frame. The GL renderer pulls each frame on the GL thread and hands the face data to
 * updateFaceData, which posts numbered messages to a main-looper handler; handleUiMessage then
 * updates the views, starts timers or opens the result screen. Session configuration (detect mode,
 * lens, focus) is applied only when a session is created, so mode and camera changes call
 * pauseTest then resumeTest to rebuild it. Two java.util.Timer tasks share fields with both
 * threads: one counts the measurement down, the other hides the error prompt.
 */
package com.allelin.hiarengine.health.demo;

import android.content.Intent;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allelin.hiarengine.health.bean.HealthRecord;
import com.allelin.hiarengine.health.rendering.BackgroundRenderer;
import com.allelin.hiarengine.health.dialog.RetestDialog;
import com.allelin.hiarengine.health.util.HealthSettings;
import com.allelin.hiarengine.health.util.Logger;
import com.allelin.hiarengine.health.util.RawResourceReader;
import com.allelin.hiarengine.health.util.ScreenUtil;
import com.allelin.hiarengine.health.util.SnackbarHelper;
import com.allelin.hiarengine.health.view.EllipseView;
import com.allelin.hiarengine.health.view.HollowMaskView;
import com.allelin.hiarengine.health.view.HorizontalSelectedView;
import com.allelin.hiarengine.health.view.LineChartView;
import com.huawei.hiar.ARConfigBase;
import com.huawei.hiar.ARFace;
import com.huawei.hiar.ARFaceTrackingConfig;
import com.huawei.hiar.ARFrame;
import com.huawei.hiar.ARSession;
import com.huawei.hiar.common.FaceHealthCheckState;
import com.huawei.hiar.exceptions.ARCameraNotAvailableException;
import com.huawei.hiar.listener.FaceHealthCheckStateEvent;
import com.huawei.hiar.listener.FaceHealthServiceListener;

import java.lang.ref.WeakReference;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * HeartBeatActivity
 * <p>
 */
public class HeartBeatActivity extends FullScreenActivity {
    /**
     * Log tag taken from the class's simple name.
     */
    private static final String TAG = HeartBeatActivity.class.getSimpleName();

    // camera
    private DisplayGeometryListener displayGeometryListener;
    /**
     * Continuously rendered GL view that shows the camera feed drawn by backgroundRenderer.
     */
    private GLSurfaceView cameraPreview;
    /**
     * Owns the camera texture; the session writes frames into its texture id, and it draws each
     * frame.
     */
    private BackgroundRenderer backgroundRenderer = new BackgroundRenderer();
    // face
    private HollowMaskView hollowMaskView;
    /**
     * Shows measurement progress around the face area; its radius changes with the mode.
     */
    private EllipseView ellipseView;
    // chart view
    private LineChartView lineChartView;

    //数据数值
    private TextView txtHeartInfo;
    /**
     * Only one of the breath and SpO2 value views is visible at a time; see toggleVitalViews.
     */
    private TextView txtBreathInfo;
    private TextView txtSpo2Info;

    /**
     * Label views, toggled together with their value views.
     */
    private TextView txtBreathName;
    private TextView txtSpo2Name;

    /**
     * Unit views, toggled together with their value views.
     */
    private TextView txtBreathUnit;
    private TextView txtSpo2Unit;

    /**
     * Time, sex and age labels; the time is set once when the views are built.
     */
    private TextView txtTimeInfo;
    private TextView txtSexInfo;
    private TextView txtAgeInfo;
    /**
     * Shared text for error messages and the countdown prompt (messages 0 and 3).
     */
    private TextView txtPromptInfo;

    /**
     * Camera switch button; disabled on tap and re-enabled by message 5 once a frame with a
     * timestamp arrives.
     */
    private RelativeLayout relCameraSwitch;
    /**
     * Opens the history screen; disabled while the retest dialog is shown.
     */
    private RelativeLayout relHistory;
    /**
     * Mode tab: position 0 is the normal face test and position 1 is SpO2 mode.
     */
    private HorizontalSelectedView horizontalSelectedView;
    /**
     * Start button, shown while an overlay holds the measurement; tapping it restarts the session.
     */
    private RelativeLayout relStartTest;
    /**
     * Shown after repeated errors in SpO2 mode so the user can retry or stop.
     */
    private RetestDialog retestDialog;
    /**
     * Hint shown on the first SpO2 entry until the user taps txtIKnow, which stores that it was
     * seen.
     */
    private LinearLayout linSpo2FirstEntry;
    private TextView txtIKnow;

    /**
     * instance of utils
     */
    private SnackbarHelper snackbarHelper = new SnackbarHelper();

    /**
     * AR service instance
     */

    private ARSession arSession = null;

    /**
     * configuration of AR service
     */

    private ARFaceTrackingConfig faceTrackingConfig = null;

    /**
     * detection status from AR service
     */
    private FaceHealthCheckState faceStatus;

    /**
     * detection progress from AR service
     */
    private int progress;

    /**
     * data from AR service Heart Wave
     */
    private List<Float> heartWave;

    /**
     * data from AR service Heart Rate
     */
    private String heartRate;

    /**
     * data from AR service Breath Rate
     */
    private String breathRate;

    /**
     * data from AR service Spo2 value
     */
    private String spo2Value;
    /**
     * prompt for detection when position requirement is satisfied
     */
    private String stayStillPrompt;

    /**
     * data from AR service for face age
     */
    private float faceAge;
    /**
     * data from AR service weight for male
     */
    private float maleWeight;
    /**
     * data from AR service weight for female
     */
    private float femaleWeight;

    /**
     * age text shown on screen
     */
    private String ageText;

    /**
     * Sex label computed in updateVitals and saved into the health record.
     */
    private String sexText;
    /**
     * timer
     */
    private Timer scanTimer;

    /**
     * Measurement countdown task; it runs together with scanTimer, and both are null while no
     * countdown runs.
     */
    private TimerTask scanTimerTask;

    /**
     * Timer that hides the error prompt after errors stop; it and errorTimerTask are created and
     * cleared as a pair.
     */
    private Timer errorTimer;

    private TimerTask errorTimerTask;

    /**
     * handler for UI
     */
    private Handler handler;


    /**
     * DecimalFormat
     */
    private DecimalFormat heartFormat = null;

    /**
     * Two-decimal format used to round timeCount after each subtraction; see initFormatters.
     */
    private DecimalFormat secondFormat = null;

    /**
     * isCameraFront ? true : false  default is true
     */
    private boolean cameraFront = true;

    /**
     * Camera choice saved on entering SpO2 mode and restored on leaving it, since SpO2 mode forces
     * the rear camera.
     */
    private boolean cameraFrontBackup = true;

    /**
     * set when health data arrives, cleared once the result has been handled
     */
    private boolean hasResult = false;

    /**
     * default is false
     */
    private boolean promptHidden = false;

    /**
     * AR service has ready ? true : false;
     */
    private boolean sessionReady = false;

    /**
     * dialog is visible? true : false;
     */
    private boolean overlayVisible = false;

    /**
     * spo2Mode ? true : false
     */
    private boolean spo2Mode = false;

    /**
     * Spo2 detection ? true : false
     */
    private boolean spo2Supported = false;

    /**
     * Error text for each check state. The two finger states get different text per mode in
     * applyModeLayout.
     */
    private HashMap<FaceHealthCheckState, String> errorMessages = new HashMap<>();

    /**
     * Remaining measurement seconds. The scan timer lowers it by 0.05 every 50 ms, and
     * startMeasure resets it to 16.
     */
    private float timeCount = 16.0f;

    /**
     * Error-timer countdown shared between the timer thread and startMeasure; a value of 1 means
     * one more tick before the prompt is released.
     */
    private int countdownTicks = 1;

    /**
     * Error frames counted in SpO2 mode; hideStartTestView clears it.
     */
    private int resetCount = 0;

    /**
     * Buttons of the retest dialog: cancel stops and shows the start button, retry rebuilds the
     * session right away.
     */
    RetestDialog.RetestListener retestListener = new RetestDialog.RetestListener() {
        @Override
        public void onCancel() {
            hideRetestDialog();
            stopTest();
        }

        @Override
        public void onRetest() {
            hideRetestDialog();
            pauseTest();
            resumeTest();
        }
    };

    /**
     * Called once per error frame in SpO2 mode and not cleared by successful frames. Starting from
     * 0, calls 1 to 15 raise the count to 15, and call 16 posts message 7 and resets it, so every
     * sixteenth error frame shows the retest dialog.
     */
    private void countResetTimes() {
        if (resetCount == 15) {
            Logger.logDebug(TAG, "resetStartTestView mResetNum : " + resetCount);
            // show the retest dialog
            getUiHandler().sendEmptyMessage(7);
            resetCount = 0;
        } else {
            resetCount += 1;
        }
    }

    // mode
    private HorizontalSelectedView.TabSelectedListener modeListener = new HorizontalSelectedView.TabSelectedListener() {
        // Positions other than 0 and 1 keep the current mode but still rebuild the session.
        @Override
        public void onTabSelected(int position) {
            Logger.logDebug(TAG, "on mode switch");
            if (0 == position) {
                spo2Mode = false;
            } else if (1 == position) {
                spo2Mode = true;
            }
            // Radius, visible vital views and finger error texts must follow spo2Mode before the
            // session is rebuilt.
            applyModeLayout();
            if (spo2Mode) {
                // Saves the current camera before forcing the rear one. The start button is shown
                // so a SpO2 measurement waits for a tap.
                cameraFrontBackup = cameraFront;
                showStartTestView();
                cameraFront = false;
                if (!HealthSettings.getInstance(HealthArApplication.getAppContext()).isSpo2FirstEntry()) {
                    linSpo2FirstEntry.setVisibility(View.VISIBLE);
                }
            } else {
                // Leaving SpO2 mode drops both overlays and restores the camera saved on entry.
                hideStartTestView();
                hideRetestDialog();
                cameraFront = cameraFrontBackup;
            }

            // The new detect mode and lens take effect only through createSession, so the session
            // is torn down and rebuilt.
            pauseTest();
            resumeTest();
        }

    };

    /**
     * Callbacks run on the GL thread, while the fields they read are written on the UI thread and
     * by the service listener.
     */
    private GLSurfaceView.Renderer glRenderer = new GLSurfaceView.Renderer() {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            Logger.logDebug(TAG, "camera preview surface created");
            // Creates the camera texture on the GL thread, which owns the EGL context.
            backgroundRenderer.init(HeartBeatActivity.this);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            Logger.logDebug(TAG, "onSurfaceChanged! width : " + width + ", height : " + height);

            // Gives the display size to the geometry listener, which passes it to the session in
            // onDrawFrame.
            displayGeometryListener.setSize(width, height);
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            Logger.logDebug(TAG, "onDrawFrame!");
            // Clears every frame, even when no session is ready, so a paused session leaves a
            // blank view rather than stale content.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            // Session is not ready, cannot do other operations.
            if (!sessionReady) {
                // pauseTest clears sessionReady before stopping the session, so this check keeps
                // the GL thread from using a session being torn down.
                return;
            }

            // Pass the current session to the display geometry listener.
            displayGeometryListener.applyGeometry(arSession);

            // Set camera texture name.
            arSession.setCameraTextureName(backgroundRenderer.getTextureId());

            // Get the current frame of AR engine.
            ARFrame frame = arSession.update();

            // show the start prompt while an overlay is visible
            if (overlayVisible) {
                // While the start button or retest dialog is visible, faces are not read; the
                // start prompt is shown instead, which also posts the start-measure reset.
                showErrorMessage(getString(R.string.string_spo2_start_message));
            } else {
                // Get all current face handle detected by AR engine.
                Collection<ARFace> faces = arSession.getAllTrackables(ARFace.class);

                // Update Heart data to UI.
                updateFaceData(faces);
            }
            // Draw camera on the window.
            backgroundRenderer.draw(frame);

            // A frame with a zero timestamp has no camera image yet. The first real frame
            // re-enables the camera switch through message 5; later frames repeat the message, but
            // that has no further effect.
            if (frame.getTimestampNs() != 0) {
                // Open camera success since the frame got has timestamp.
                getUiHandler().sendEmptyMessage(5);
            }
        }
    };

    /**
     * Click handler shared by the camera switch, start button, history button and first-entry
     * hint.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // This case has no break, so it falls into rel_start_test: switching the camera
                // also hides the start button and rebuilds the session with the flipped lens.
                case R.id.rel_camera_switch:
                    Logger.logDebug(TAG, "on camera switch");
                    relCameraSwitch.setEnabled(false);
                    cameraFront = !cameraFront;
                case R.id.rel_start_test:
                    hideStartTestView();
                    pauseTest();
                    resumeTest();
                    break;
                case R.id.rel_history:
                    Intent intent = new Intent(HeartBeatActivity.this, HistoryActivity.class);
                    // Request code 1 is the one onActivityResult checks for.
                    startActivityForResult(intent, 1);
                    pauseForNavigation();
                    break;
                case R.id.txt_i_know:
                    linSpo2FirstEntry.setVisibility(View.GONE);
                    // Stores that the SpO2 hint was seen, so the mode listener no longer shows it.
                    HealthSettings.getInstance(HealthArApplication.getAppContext()).setSpo2FirstEntry(true);
                    break;
                default:
                    break;
            }
        }
    };



    /**
     * overlayVisible also makes the service listener drop events and makes onDrawFrame skip face
     * data while the dialog is up.
     */
    private void showRetestDialog() {
        Logger.logDebug(TAG, "showRetestDialog");
        overlayVisible = true;
        retestDialog.setVisibility(View.VISIBLE);
        relCameraSwitch.setEnabled(false);
        relHistory.setEnabled(false);
    }

    private void hideRetestDialog() {
        Logger.logDebug(TAG, "hideRetestDialog");
        overlayVisible = false;
        retestDialog.setVisibility(View.GONE);
        relCameraSwitch.setEnabled(true);
        relHistory.setEnabled(true);
    }

    /**
     * The handler is created lazily on the main looper, so messages posted from the GL thread and
     * timer threads run on the UI thread.
     */
    private Handler getUiHandler() {
        if (handler != null) {
            return handler;
        }
        handler = new ActivityMessageHandler(this, Looper.getMainLooper());
        return handler;
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive; messages
     * arriving after it is collected are dropped.
     */
    private static class ActivityMessageHandler extends Handler {
        private final WeakReference<HeartBeatActivity> activity;

        ActivityMessageHandler(HeartBeatActivity activity, Looper looper) {
            super(looper);
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HeartBeatActivity act = this.activity.get();
            if (act != null) {
                act.handleUiMessage(msg);
            }
        }
    }

    /**
     * Creates and configures the AR session.
     */
    private void createSession() {
        try {
            Logger.logDebug(TAG, "create the session");
            arSession = new ARSession(HealthArApplication.getAppContext());
        } catch (Exception e) {
            Logger.logError(TAG, "server exception");
            snackbarHelper.showFinishSnackbar(this, getString(R.string.string_server_exception));
            sessionReady = false;
            return;
        }

        // Detect-mode bits: the default value 7 covers heart rate, breath rate and liveness
        // (1|2|4), and SpO2 mode adds 8, giving 15.
        faceTrackingConfig = new ARFaceTrackingConfig(arSession);
        long faceDetectMode = toDetectModeValue(ARConfigBase.FaceDetectMode.HEALTH_ENABLE_DEFAULT);
        long spo2DetectMode = toDetectModeValue(ARConfigBase.FaceDetectMode.HEALTH_ENABLE_SP02);
        long mode = faceDetectMode;
        if (spo2Mode) {
            mode |= spo2DetectMode;
        }
        faceTrackingConfig.setFaceDetectMode(mode);
        faceTrackingConfig.setEnableItem(64L);
        // The front camera uses auto focus and the rear camera, used for finger SpO2 detection,
        // uses fixed focus.
        faceTrackingConfig.setCameraLensFacing(
                cameraFront ? ARConfigBase.CameraLensFacing.FRONT : ARConfigBase.CameraLensFacing.REAR);
        faceTrackingConfig.setFocusMode(cameraFront ? ARConfigBase.FocusMode.AUTO_FOCUS : ARConfigBase.FocusMode.FIXED_FOCUS);

        try {
            arSession.configure(faceTrackingConfig);
        } catch (Exception e) {
            Logger.logError(TAG, e.toString());
            snackbarHelper.showFinishSnackbar(this, getString(R.string.string_not_support_ar));
            sessionReady = false;
            return;
        }
        // The listener is added only after a successful configure, and sessionReady is set last,
        // so the GL thread sees a fully configured session.
        addFaceServiceListener();
        sessionReady = true;
    }

    /**
     * If the camera is unavailable, arSession is dropped and sessionReady cleared, so the GL thread
     * stops using it and a later resumeTest tries to create the session again.
     */
    private void resumeSession() {
        // arSession is still null here if createSession failed to construct it; then nothing is
        // resumed and sessionReady stays false.
        if (arSession == null) {
            return;
        }
        try {
            arSession.resume();
        } catch (ARCameraNotAvailableException e) {
            snackbarHelper.showFinishSnackbar(this, getString(R.string.string_ar_camera_not_available));
            sessionReady = false;
            arSession = null;
        }
    }

    /**
     * Runs on the UI thread for message 4, which resumeTest and every showErrorMessage post. It
     * resets progress, countdown, waveform and displayed values, so any error frame restarts the
     * measurement from zero.
     */
    private void startMeasure() {
        promptHidden = true;
        countdownTicks = 1;
        progress = 0;
        timeCount = 16.0f;
        lineChartView.setIsDraw(true);
        lineChartView.setLineChartColorIsNormal(false);
        // A fresh empty waveform from HealthSettings; updateFaceData then appends samples to it.
        heartWave = HealthSettings.getInstance(HealthArApplication.getAppContext()).createEmptyWave();
        lineChartView.setData(heartWave);
        // Stopping the scan timer lets the next message 1 start a new countdown from 16 seconds.
        endScanTimer();
        ellipseView.setProgress(progress, false);
        updateVitals("0", "0", "0", true);
    }

    /**
     * The callbacks write faceStatus and progress, which updateFaceData and the scan timer read on
     * other threads.
     */
    private void addFaceServiceListener() {
        arSession.addServiceListener(new FaceHealthServiceListener() {
            @Override
            public void handleEvent(EventObject event) {

                // While an overlay is shown, state and progress updates are dropped, so the last
                // values seen before the overlay remain.
                if (overlayVisible) {
                    return;
                }

                if (event instanceof FaceHealthCheckStateEvent) {
                    faceStatus = ((FaceHealthCheckStateEvent) event).getFaceHealthCheckState();
                }
            }

            @Override
            public void handleProcessProgressEvent(int newProgress) {
                if (overlayVisible) {
                    return;
                }

                progress = newProgress;

            }
        });
    }

    /**
     * Converts the SDK enum to its bit value so modes can be combined with OR; unlisted constants
     * give 0.
     */
    private long toDetectModeValue(ARConfigBase.FaceDetectMode mode) {
        int value = 0;
        switch (mode) {
            case UNKNOWN_MODE:
                value = -1;
                break;

            case HEALTH_ENABLE_HEART_RATE:
                value = 1;
                break;
            case HEALTH_ENABLE_BREATH_RATE:
                value = 2;
                break;
            case HEALTH_ENABLE_LIVE_DETECTION:
                value = 4;
                break;
            case HEALTH_ENABLE_DEFAULT:
                value = 7;
                break;
            case HEALTH_ENABLE_SP02:
                value = 8;
                break;
            case HEALTH_ENABLE_STRESS:
                value = 16;
                break;
            default:
                value = 0;
                break;
        }
        return value;
    }

    /**
     * Runs on the main looper. Codes: 0 error text, 1 interim values, 2 release the prompt, 3
     * countdown text, 4 start measure, 5 camera opened, 6 final result, 7 retest dialog.
     */
    private void handleUiMessage(Message msg) {
        switch (msg.what) {
            case 2: // hide prompt info
                Logger.logDebug(TAG, "proc MSG_HIDE_PROMPT_INFO");
                // Lets the scan timer show countdown text again; startMeasure sets the flag to
                // hold it back.
                promptHidden = false;
                return;
            case 1: // update health info
                Logger.logDebug(TAG, "proc MSG_UPDATE_HEALTH_INFO");
                // Shows interim values and starts the countdown; startScanTimer does nothing if a
                // countdown is already running.
                updateVitals(heartRate, breathRate, spo2Value, false);
                lineChartView.setIsDraw(true);
                lineChartView.setLineChartColorIsNormal(true);
                startScanTimer();
                if (!hasResult) {
                    hasResult = true;
                }
                return;
            case 4: // start measure
                startMeasure();
                return;
            case 7: // reset start test
                showRetestDialog();
                return;
            case 5: // camera opened
                // Re-enables the switch that the camera-switch click disabled, once a frame with a
                // timestamp has arrived.
                if (!relCameraSwitch.isEnabled()) {
                    relCameraSwitch.setEnabled(true);
                }
                return;
            case 3: // count down prompt
                Logger.logDebug(TAG, "proc MSG_SHOW_TIME_COUNT_DOWN_PROMPT_INFO");
                txtPromptInfo.setText(msg.obj.toString());
                txtPromptInfo.setVisibility(View.VISIBLE);
                return;
            case 0: // error info
                Logger.logDebug(TAG, "proc MSG_SHOW_ERROR_INFO");
                txtPromptInfo.setText(msg.obj.toString());
                txtPromptInfo.setVisibility(View.VISIBLE);
                return;
            case 6: // health result
                Logger.logDebug(TAG, "proc MSG_HEALTH_RESULT");
                // A record is built only if at least one message 1 came before; hasResult is
                // cleared either way, so a repeated message 6 does not open a second result
                // screen.
                if (hasResult) {
                    HealthRecord healthRecord = new HealthRecord();
                    healthRecord.setDate(RawResourceReader.getCurrentDate());
                    healthRecord.setSex(sexText);
                    // Age is rounded to a whole number, e.g. 31.6 becomes "32".
                    healthRecord.setAge(heartFormat.format(faceAge));
                    healthRecord.setHeartRate(heartRate);
                    healthRecord.setBreathRate(breathRate);
                    healthRecord.setSpo2(spo2Value);
                    healthRecord.setHeartStatus(HealthSettings.getInstance(HealthArApplication.getAppContext()).getHeartRateLevel(heartRate));
                    // In SpO2 mode the SpO2 value is passed in place of the breath rate when
                    // rating the level.
                    healthRecord.setBreathStatus(HealthSettings.getInstance(HealthArApplication.getAppContext()).getBreathSpo2Level(spo2Mode ? spo2Value : breathRate, spo2Value, spo2Mode));
                    healthRecord.setFingerDetect(spo2Mode);

                    Intent intent = new Intent(HeartBeatActivity.this, HeartResultActivity.class);
                    intent.putExtra("num", 1);
                    intent.putExtra("history_model", healthRecord);
                    // Leaves the result screen with request code 1 and stops the session while it
                    // is shown.
                    startActivityForResult(intent, 1);
                    pauseForNavigation();
                }
                hasResult = false;
                return;
            default:
                break;
        }
        // Reached only for codes not handled above; every handled case returns first.
        Logger.logInfo(TAG, "unknown msg " + msg.what);
    }

    /**
     * Called on the GL thread for each frame.
     */
    private void updateFaceData(Collection<ARFace> faces) {
        // The loop keeps the last face from the collection, so with several faces only the last
        // one is measured.
        Iterator<ARFace> iterator = faces.iterator();
        ARFace arFace = null;
        while (iterator.hasNext()) {
            arFace = iterator.next();
        }
        if (arFace == null) {
            Logger.logError(TAG, "no valid FaceAR Data");
            return;
        }

        HashMap<ARFace.HealthParameter, Float> healthParameters = arFace.getHealthParameters();
        if (healthParameters == null || healthParameters.isEmpty()) {
            Logger.logError(TAG, "no valid face parameters");
            return;
        }

        for (Map.Entry<ARFace.HealthParameter, Float> entry : healthParameters.entrySet()) {
            if (ARFace.HealthParameter.PARAMETER_HEART_RATE == entry.getKey()) {
                // Values are rounded half up to whole numbers, e.g. 72.5 becomes "73".
                heartRate = heartFormat.format(entry.getValue());
            } else if (ARFace.HealthParameter.PARAMETER_SPO2_VALUE == entry.getKey()) {
                // On devices without finger detection the SpO2 value is shown as "0".
                spo2Value = spo2Supported ? heartFormat.format(entry.getValue())
                        : heartFormat.format(0);
            } else if (ARFace.HealthParameter.PARAMETER_BREATH_RATE == entry.getKey()) {
                breathRate = heartFormat.format(entry.getValue());
            } else if (ARFace.HealthParameter.PARAMETER_FACE_AGE == entry.getKey()) {
                faceAge = entry.getValue();
            } else if (ARFace.HealthParameter.PARAMETER_GENDER_MALE_WEIGHT == entry.getKey()) {
                maleWeight = entry.getValue();
            } else if (ARFace.HealthParameter.PARAMETER_GENDER_FEMALE_WEIGHT == entry.getKey()) {
                femaleWeight = entry.getValue();
            } else if (ARFace.HealthParameter.PARAMETER_HEART_WAVE == entry.getKey()) {
                // Each frame's wave sample is appended through HealthSettings, which returns the
                // list to plot.
                heartWave = HealthSettings.getInstance(HealthArApplication.getAppContext()).appendWaveValue(heartWave, entry.getValue());
            }
        }
        lineChartView.setData(heartWave);
        Logger.logDebug(TAG, "mFaceStatus : " + faceStatus + ", mProgress : " + progress + ", mHeart : " + heartRate + ",  mBreath: " + breathRate + ",  mSpo2: " + spo2Value);

        // faceStatus stays null until the service listener reports a first state event.
        if (faceStatus == null) {
            Logger.logError(TAG, "mFaceStatus id null");
            return;
        }
        switch (faceStatus) {
            case DETECT_SUCCESS:
            case FACE_WITH_EXPRESSION:
                // 1: update health info, 6: health result
                getUiHandler().sendEmptyMessage(progress < 100 ? 1 : 6);
                return;
            case IMAGE_SIZE_WRONG:
            case FACE_NOT_IN_ELLIPSE:
            case FACE_MOTION_TOO_MUCH:
            case EFFECTIVE_PIXEEL_TOO_LOW:
            case LIGHT_TOO_DARK:
            case LIGHT_NOT_UNIFORM:
            case POSE_TOO_LARGE:
            case SIGNAL_CAPTURE_FAILED:
            case FINGER_OUTSIDE_CAMERA:
            case SIGNAL_NAN:
            case FINGER_SIGNAL_UNAVAILABLE:
            case FRAUD_FACE:
                // In SpO2 mode each error frame counts toward the retest dialog.
                if (spo2Mode) {
                    countResetTimes();
                }
                // Every state listed in these cases has an entry in errorMessages, so the lookup
                // finds text.
                showErrorMessage(errorMessages.get(faceStatus));
                break;
            default:
                // Any other state gets the generic signal-capture text.
                showErrorMessage(getString(R.string.string_error_message_8));
                break;
        }
    }

    /**
     * In SpO2 mode the SpO2 value, label and unit replace the breath ones; otherwise the reverse.
     */
    private void toggleVitalViews(boolean isSpo2) {
        if (isSpo2) {
            txtBreathInfo.setVisibility(View.GONE);
            txtBreathName.setVisibility(View.GONE);
            txtBreathUnit.setVisibility(View.GONE);

            txtSpo2Info.setVisibility(View.VISIBLE);
            txtSpo2Name.setVisibility(View.VISIBLE);
            txtSpo2Unit.setVisibility(View.VISIBLE);
        } else {
            txtBreathInfo.setVisibility(View.VISIBLE);
            txtBreathName.setVisibility(View.VISIBLE);
            txtBreathUnit.setVisibility(View.VISIBLE);

            txtSpo2Info.setVisibility(View.GONE);
            txtSpo2Name.setVisibility(View.GONE);
            txtSpo2Unit.setVisibility(View.GONE);
        }
    }

    /**
     * heartFormat gives whole numbers rounded half up. secondFormat keeps two decimals, so
     * repeated float subtraction in the scan timer lands back on exact values, e.g. 15.900001 is
     * rounded to 15.90.
     */
    private void initFormatters() {
        heartFormat = new DecimalFormat("0");
        heartFormat.setRoundingMode(RoundingMode.HALF_UP);

        secondFormat = new DecimalFormat("#.00");
        secondFormat.setRoundingMode(RoundingMode.HALF_UP);
    }

    /**
     * Order: make a session if none exists, resume it, post the start-measure reset, then resume
     * the GL view and register the geometry listener.
     */
    private void resumeTest() {
        Logger.logDebug(TAG, "executionResume start");
        if (arSession == null) {
            createSession();
        }
        resumeSession();
        // start measure
        getUiHandler().sendEmptyMessage(4);

        cameraPreview.onResume();
        displayGeometryListener.registerListener();
    }

    /**
     * sessionReady is cleared first so the GL thread stops using the session before it is paused,
     * stopped and dropped. A later resumeTest creates a new one with the current mode and camera.
     */
    private void pauseTest() {
        Logger.logDebug(TAG, "executionPause start");
        sessionReady = false;
        backgroundRenderer.setSkipFrames(15);
        if (arSession != null) {
            displayGeometryListener.unregisterListener();
            cameraPreview.onPause();
            arSession.pause();
            arSession.stop();
            arSession = null;
        }
        endScanTimer();
    }

    /**
     * The finger-state entries set here are replaced in applyModeLayout depending on the mode.
     */
    private void initErrorMessages() {
        errorMessages.put(FaceHealthCheckState.IMAGE_SIZE_WRONG, getString(R.string.string_error_message_1));
        errorMessages.put(FaceHealthCheckState.FACE_NOT_IN_ELLIPSE, getString(R.string.string_error_message_2));
        errorMessages.put(FaceHealthCheckState.FACE_MOTION_TOO_MUCH, getString(R.string.string_error_message_3));
        errorMessages.put(FaceHealthCheckState.EFFECTIVE_PIXEEL_TOO_LOW, getString(R.string.string_error_message_4));
        errorMessages.put(FaceHealthCheckState.LIGHT_TOO_DARK, getString(R.string.string_error_message_5));
        errorMessages.put(FaceHealthCheckState.LIGHT_NOT_UNIFORM, getString(R.string.string_error_message_6));
        errorMessages.put(FaceHealthCheckState.POSE_TOO_LARGE, getString(R.string.string_error_message_7));
        errorMessages.put(FaceHealthCheckState.SIGNAL_CAPTURE_FAILED, getString(R.string.string_error_message_8));
        errorMessages.put(FaceHealthCheckState.FINGER_OUTSIDE_CAMERA, getString(R.string.string_error_message_9));
        errorMessages.put(FaceHealthCheckState.SIGNAL_NAN, getString(R.string.string_error_message_11));
        errorMessages.put(FaceHealthCheckState.FINGER_SIGNAL_UNAVAILABLE, getString(R.string.string_error_message_9));
        errorMessages.put(FaceHealthCheckState.FRAUD_FACE, getString(R.string.string_error_message_10));
    }


    /**
     * Called from onCreate; it wires the click, retest and mode listeners and sets up the GL
     * surface.
     */
    private void initViews() {
        setContentView(R.layout.activity_health_ar_one);
        cameraPreview = findViewById(R.id.camera_preview);
        hollowMaskView = findViewById(R.id.hollow_mask_view);
        ellipseView = findViewById(R.id.ellipse_view);
        lineChartView = findViewById(R.id.line_chart_view);

        txtHeartInfo = findViewById(R.id.txt_heart_info);
        txtBreathInfo = findViewById(R.id.txt_breath_info);
        txtBreathName = findViewById(R.id.txt_breath_name);
        txtBreathUnit = findViewById(R.id.txt_breath_unit);
        txtSpo2Info = findViewById(R.id.txt_spo2_info);
        txtSpo2Name = findViewById(R.id.txt_spo2_name);
        txtSpo2Unit = findViewById(R.id.txt_spo2_unit);

        txtTimeInfo = findViewById(R.id.txt_time_info);
        txtSexInfo = findViewById(R.id.txt_sex_info);
        txtAgeInfo = findViewById(R.id.txt_age_info);

        txtPromptInfo = findViewById(R.id.txt_prompt_info);

        relCameraSwitch = findViewById(R.id.rel_camera_switch);
        relHistory = findViewById(R.id.rel_history);
        horizontalSelectedView = findViewById(R.id.horizontal_selected_view);
        relStartTest = findViewById(R.id.rel_start_test);
        retestDialog = findViewById(R.id.rel_retest_dialog);
        linSpo2FirstEntry = findViewById(R.id.lin_spo2_first_entry);
        txtIKnow = findViewById(R.id.txt_i_know);

        relCameraSwitch.setOnClickListener(clickListener);
        relHistory.setOnClickListener(clickListener);
        relStartTest.setOnClickListener(clickListener);
        txtIKnow.setOnClickListener(clickListener);

        retestDialog.setRetestInterface(retestListener);

        // Requests an OpenGL ES 2 context with an RGBA8888 colour buffer, a 16-bit depth buffer
        // and no stencil. The context is kept across pauses, and frames are drawn continuously.
        cameraPreview.setPreserveEGLContextOnPause(true);
        cameraPreview.setEGLContextClientVersion(2);
        cameraPreview.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        cameraPreview.setRenderer(glRenderer);
        cameraPreview.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        // The start button becomes a square whose side is get68PercentWidth and whose centre sits
        // at get35PercentHeight from the top, so topMargin is that height minus half the side.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relStartTest.getLayoutParams();
        layoutParams.width = (int) (ScreenUtil.get68PercentWidth(HealthArApplication.getAppContext()));
        layoutParams.height = (int) (ScreenUtil.get68PercentWidth(HealthArApplication.getAppContext()));
        layoutParams.topMargin = (int) (ScreenUtil.get35PercentHeight(HealthArApplication.getAppContext()) - ScreenUtil.get68PercentWidth(HealthArApplication.getAppContext()) / 2.0F);
        relStartTest.setLayoutParams(layoutParams);

        hideStartTestView();
        ellipseView.setProgress(0, false);
        updateVitals("0", "0", "0", true);
        horizontalSelectedView.setHorizontalScrollViewInterface(modeListener);
        txtTimeInfo.setText(RawResourceReader.getCurrentTime());
        // Applies the initial mode layout, which also sets the mode-specific finger error texts.
        applyModeLayout();
    }

    /**
     * Stops the measurement; a new one needs an explicit start.
     */
    private void stopTest() {
        pauseTest();
        showStartTestView();
    }

    /**
     * Stops the measurement while the history or result screen covers this one, as onPause does,
     * and slides that screen in.
     */
    private void pauseForNavigation() {
        pauseTest();
        endErrorTimer();
        slideInFromRight();
    }

    /**
     * Reads spo2Mode and spo2Supported, so callers set spo2Mode first.
     */
    private void applyModeLayout() {
        ellipseView.setRadius(spo2Mode);
        hollowMaskView.setRadius(spo2Mode);
        if (spo2Mode) {
            // SpO2 mode forces the rear camera, so the switch button is hidden.
            relCameraSwitch.setVisibility(View.GONE);
            toggleVitalViews(true);
            if (spo2Supported) {
                txtSpo2Name.setText(getString(R.string.string_spo2));
            } else {
                txtSpo2Name.setText(getString(R.string.string_not_support_spo2_detection));
            }
            errorMessages.put(FaceHealthCheckState.FINGER_OUTSIDE_CAMERA, getString(R.string.string_error_message_9));
            errorMessages.put(FaceHealthCheckState.FINGER_SIGNAL_UNAVAILABLE, getString(R.string.string_error_message_9));
        } else {
            toggleVitalViews(false);
            relCameraSwitch.setVisibility(View.VISIBLE);
            errorMessages.put(FaceHealthCheckState.FINGER_OUTSIDE_CAMERA, getString(R.string.string_error_message_8));
            errorMessages.put(FaceHealthCheckState.FINGER_SIGNAL_UNAVAILABLE, getString(R.string.string_error_message_8));
        }
    }

    /**
     * overlayVisible makes the renderer show the start prompt and the listener drop events until
     * the button is tapped.
     */
    private void showStartTestView() {
        Logger.logDebug(TAG, "showStartTestView");
        overlayVisible = true;
        relStartTest.setVisibility(View.VISIBLE);
    }

    private void hideStartTestView() {
        Logger.logDebug(TAG, "hideStartTestView");
        // Clearing resetCount gives each new start a fresh count toward the retest dialog.
        overlayVisible = false;
        resetCount = 0;
        relStartTest.setVisibility(View.GONE);
    }

    /**
     * Called from the GL thread for each error frame. It posts a start-measure reset and then the
     * text, and starts the error timer only if none is running.
     */
    public void showErrorMessage(String message) {
        Logger.logDebug(TAG, "startErrorMessageTimer");
        // start measure
        getUiHandler().sendEmptyMessage(4);
        Message msg = Message.obtain();
        // show error info
        msg.what = 0;
        msg.obj = message;
        getUiHandler().sendMessage(msg);

        // The timer ticks every second, starting after 50 ms. With countdownTicks at 1, the first
        // tick lowers it to 0 and the next ends the timer and posts message 2. startMeasure resets
        // the count to 1, so continued error frames keep delaying the release.
        if (errorTimer == null && errorTimerTask == null) {
            errorTimer = new Timer();
            errorTimerTask = new TimerTask() {
                public void run() {
                    if (countdownTicks == 0) {
                        endErrorTimer();
                        // hide prompt info
                        getUiHandler().sendEmptyMessage(2);
                        countdownTicks = 1;
                    } else {
                        countdownTicks -= 1;
                    }
                }
            };
            errorTimer.schedule(errorTimerTask, 50, 1000);
        }
    }

    /**
     * When clear is false, the age and sex labels are also recomputed from the latest face data.
     */
    public void updateVitals(String heart, String breath, String spo2, boolean clear) {
        txtHeartInfo.setText(heart);
        // When SpO2 mode is on but unsupported, the breath view still receives the value, even
        // though it is hidden in that mode.
        if (spo2Mode && spo2Supported) {
            txtSpo2Info.setText(spo2);
        } else {
            txtBreathInfo.setText(breath);
        }
        if (clear) {
            txtAgeInfo.setText("");
            txtSexInfo.setText("");
        }else{
            // Age is shown only when above 0, rounded half up.
            ageText = faceAge > 0
                    ? String.format(getString(R.string.string_home_age), heartFormat.format(faceAge))
                    : "";
            txtAgeInfo.setText(ageText);
            // Sex is left blank when both weights sum to 0; otherwise the larger weight wins, and
            // a tie gives male. For example, female 0.7 and male 0.3 give female.
            sexText = femaleWeight + maleWeight > 0 ? (femaleWeight > maleWeight ? getString(R.string.string_sex_female) : getString(R.string.string_sex_male)) : "";
            txtSexInfo.setText(sexText);
        }

    }

    @Override
    public boolean isImmersiveMode() {
        return true;
    }

    /**
     * Runs on the UI thread for message 1. A countdown starts only with a ready session and when
     * none is running, so repeated messages do not stack timers.
     */
    public void startScanTimer() {
        Logger.logDebug(TAG, "startTimer");
        if (!sessionReady) {
            Logger.logDebug(TAG, "startTimer return");
            return;
        }
        if (scanTimer == null && scanTimerTask == null) {
            scanTimer = new Timer();
            scanTimerTask = new TimerTask() {
                public void run() {
                    // Every 50 ms this subtracts 0.05 and rounds to two decimals. After 20 ticks,
                    // 16.00 becomes exactly 15.00, so the whole-number check below fires about
                    // once a second.
                    timeCount = Float.parseFloat(secondFormat.format(timeCount - 0.05f));
                    Logger.logDebug(TAG, "mProgress : " + progress + ", mTimeCount : " + timeCount);
                    // Progress written by the service listener is copied to the ellipse every
                    // tick.
                    ellipseView.setProgress(progress, true);
                    if (timeCount == (int) timeCount && !promptHidden) {
                        Message message = Message.obtain();
                        // count down prompt
                        message.what = 3;
                        // Below zero the shown number is clamped to 0.
                        message.obj = String.format(stayStillPrompt, (int) (timeCount < 0.00f ? 0.00f : timeCount));
                        getUiHandler().sendMessage(message);
                    }
                }
            };
            // 50 ms period, matching the 0.05 s taken off timeCount on each tick.
            scanTimer.schedule(scanTimerTask, 50, 50);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDebug(TAG, "onActivityResult : " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Both screens opened here use request code 1, so returning from either in SpO2 mode shows
        // the start button again and the measurement waits for a tap.
        if (requestCode == 1 || resultCode == RESULT_CANCELED) {
            if (spo2Mode) {
                showStartTestView();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDebug(TAG, "onCreate enter!");
        super.onCreate(savedInstanceState);
        // Formatters and error texts must exist before initViews, whose applyModeLayout replaces
        // the finger entries in errorMessages.
        initFormatters();
        initErrorMessages();
        heartWave = HealthSettings.getInstance(HealthArApplication.getAppContext()).createEmptyWave();
        spo2Supported = HealthSettings.getInstance(HealthArApplication.getAppContext()).isSupportFingerDetect();
        stayStillPrompt = getString(R.string.string_please_stay_still);
        getUiHandler();
        initViews();
        // Created here and first registered in resumeTest from onResume.
        displayGeometryListener = new DisplayGeometryListener(this);
    }

    @Override
    protected void onDestroy() {
        Logger.logDebug(TAG, "onDestroy enter!");
        super.onDestroy();
        // Drops pending messages and the handler; any later getUiHandler call would create a new
        // one.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onPause() {
        Logger.logDebug(TAG, "onPause enter!");
        super.onPause();
        // Stops the session and countdown, and stops the error timer, which pauseTest leaves
        // running.
        pauseTest();
        endErrorTimer();
    }

    @Override
    protected void onResume() {
        Logger.logDebug(TAG, "onResume enter!");
        super.onResume();

        // Rebuilds the session each time the activity becomes visible, since pauseTest discards
        // it.
        resumeTest();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Keep the screen on while the window has focus.
            getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Both fields are nulled because startScanTimer creates a new timer only when both are null.
     */
    public void endScanTimer() {
        Logger.logDebug(TAG, "endTimer");
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }

        if (scanTimerTask != null) {
            scanTimerTask.cancel();
            scanTimerTask = null;
        }
    }

    /**
     * As with the scan timer, both fields are nulled so showErrorMessage can start a new timer.
     */
    public void endErrorTimer() {
        Logger.logDebug(TAG, "endErrorMessageTimer");
        if (errorTimer != null) {
            errorTimer.cancel();
            errorTimer = null;
        }

        if (errorTimerTask != null) {
            errorTimerTask.cancel();
            errorTimerTask = null;
        }
    }

}
