// Stand-in for the AR engine SDK: base of the session configurations, holding the option enums.
package com.huawei.hiar;

public class ARConfigBase {
    public enum FaceDetectMode {
        UNKNOWN_MODE,
        HEALTH_ENABLE_HEART_RATE,
        HEALTH_ENABLE_BREATH_RATE,
        HEALTH_ENABLE_LIVE_DETECTION,
        HEALTH_ENABLE_DEFAULT,
        HEALTH_ENABLE_SP02,
        HEALTH_ENABLE_STRESS
    }

    public enum CameraLensFacing {
        FRONT,
        REAR
    }

    public enum FocusMode {
        AUTO_FOCUS,
        FIXED_FOCUS
    }
}
