// Stand-in for the AR engine SDK: the check states the face-health engine reports per frame.
package com.huawei.hiar.common;

public enum FaceHealthCheckState {
    DETECT_SUCCESS,
    FACE_WITH_EXPRESSION,
    IMAGE_SIZE_WRONG,
    FACE_NOT_IN_ELLIPSE,
    FACE_MOTION_TOO_MUCH,
    EFFECTIVE_PIXEEL_TOO_LOW,
    LIGHT_TOO_DARK,
    LIGHT_NOT_UNIFORM,
    POSE_TOO_LARGE,
    SIGNAL_CAPTURE_FAILED,
    FINGER_OUTSIDE_CAMERA,
    SIGNAL_NAN,
    FINGER_SIGNAL_UNAVAILABLE,
    FRAUD_FACE
}
