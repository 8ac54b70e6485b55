// Stand-in for the AR engine SDK: receives the face-health engine's state events and progress.
package com.huawei.hiar.listener;

import java.util.EventObject;

public interface FaceHealthServiceListener {
    void handleEvent(EventObject event);

    void handleProcessProgressEvent(int progress);
}
