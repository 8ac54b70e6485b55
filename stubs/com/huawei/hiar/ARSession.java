// Stand-in for the AR engine SDK: a face-health session with no camera. It plays back the readings
// handed in through setReadings, one per update(), as check states, progress and face values.
package com.huawei.hiar;

import android.content.Context;

import com.huawei.hiar.common.FaceHealthCheckState;
import com.huawei.hiar.exceptions.ARCameraNotAvailableException;
import com.huawei.hiar.listener.FaceHealthCheckStateEvent;
import com.huawei.hiar.listener.FaceHealthServiceListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ARSession {
    // Readings shared by all sessions; next is the index the next update() takes.
    private static List<FaceHealthCheckState> readingStates = new ArrayList<>();
    private static List<Integer> readingProgresses = new ArrayList<>();
    private static List<Map<ARFace.HealthParameter, Float>> readingValues = new ArrayList<>();
    private static int next = 0;
    // False while another app holds the camera: resume() then throws.
    private static volatile boolean cameraAvailable = true;

    private ARConfigBase config;
    private FaceHealthServiceListener listener;
    private int cameraTextureName;
    private volatile boolean resumed;
    private volatile boolean stopped;
    private volatile boolean geometryChanged;
    private long frameCount;
    private ARFace face;

    public ARSession(Context context) {
    }

    /**
     * Hands the session the readings the camera would produce: parallel lists of equal length,
     * one entry per frame. Replaces earlier readings and starts again at the first. Empty lists
     * or null mean no readings.
     */
    public static synchronized void setReadings(List<FaceHealthCheckState> states, List<Integer> progresses,
            List<Map<ARFace.HealthParameter, Float>> values) {
        List<FaceHealthCheckState> newStates = states == null
                ? new ArrayList<FaceHealthCheckState>() : new ArrayList<>(states);
        List<Integer> newProgresses = progresses == null
                ? new ArrayList<Integer>() : new ArrayList<>(progresses);
        List<Map<ARFace.HealthParameter, Float>> newValues = new ArrayList<>();
        if (values != null) {
            for (Map<ARFace.HealthParameter, Float> map : values) {
                newValues.add(map == null ? null : new HashMap<>(map));
            }
        }
        if (newStates.size() != newProgresses.size() || newStates.size() != newValues.size()) {
            throw new IllegalArgumentException("readings lists differ in length");
        }
        readingStates = newStates;
        readingProgresses = newProgresses;
        readingValues = newValues;
        next = 0;
    }

    /** Returns the index of the reading for this frame, or -1 when there are none. */
    private static synchronized int takeReading() {
        int size = readingStates.size();
        if (size == 0) {
            return -1;
        }
        int index = Math.min(next, size - 1);
        if (next < size) {
            next++;
        }
        return index;
    }

    public void configure(ARConfigBase config) {
        this.config = config;
    }

    public static void setCameraAvailable(boolean available) {
        cameraAvailable = available;
    }

    public void resume() throws ARCameraNotAvailableException {
        if (!cameraAvailable) {
            throw new ARCameraNotAvailableException();
        }
        if (!stopped) {
            resumed = true;
        }
    }

    public void pause() {
        resumed = false;
    }

    public void stop() {
        resumed = false;
        stopped = true;
        face = null;
    }

    public void setCameraTextureName(int textureName) {
        cameraTextureName = textureName;
    }

    public void setDisplayGeometry(int rotation, int width, int height) {
        geometryChanged = true;
    }

    public void addServiceListener(FaceHealthServiceListener listener) {
        this.listener = listener;
    }

    public ARFrame update() {
        boolean changed = geometryChanged;
        geometryChanged = false;
        face = null;
        if (!resumed || stopped) {
            return new ARFrame(0L, changed);
        }
        frameCount++;
        // Frames about 30 per second apart; never 0 once resumed.
        long timestampNs = frameCount * 33333333L;

        FaceHealthCheckState state;
        Integer progress;
        Map<ARFace.HealthParameter, Float> values;
        synchronized (ARSession.class) {
            int index = takeReading();
            if (index < 0) {
                return new ARFrame(timestampNs, changed);
            }
            state = readingStates.get(index);
            progress = readingProgresses.get(index);
            values = readingValues.get(index);
        }
        face = new ARFace(values);
        FaceHealthServiceListener current = listener;
        if (current != null) {
            current.handleEvent(new FaceHealthCheckStateEvent(this, state));
            current.handleProcessProgressEvent(progress == null ? 0 : progress);
        }
        return new ARFrame(timestampNs, changed);
    }

    public <T> Collection<T> getAllTrackables(Class<T> type) {
        List<T> trackables = new ArrayList<>();
        ARFace current = face;
        if (type == ARFace.class && current != null) {
            trackables.add(type.cast(current));
        }
        return trackables;
    }
}
