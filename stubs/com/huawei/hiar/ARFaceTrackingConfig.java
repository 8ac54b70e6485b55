// Stand-in for the AR engine SDK: face-tracking configuration; keeps the values it is given.
package com.huawei.hiar;

public class ARFaceTrackingConfig extends ARConfigBase {
    private long faceDetectMode;
    private long enableItem;
    private CameraLensFacing cameraLensFacing = CameraLensFacing.FRONT;
    private FocusMode focusMode = FocusMode.AUTO_FOCUS;

    public ARFaceTrackingConfig(ARSession session) {
    }

    public void setFaceDetectMode(long faceDetectMode) {
        this.faceDetectMode = faceDetectMode;
    }

    public void setEnableItem(long enableItem) {
        this.enableItem = enableItem;
    }

    public void setCameraLensFacing(CameraLensFacing cameraLensFacing) {
        this.cameraLensFacing = cameraLensFacing;
    }

    public void setFocusMode(FocusMode focusMode) {
        this.focusMode = focusMode;
    }
}
