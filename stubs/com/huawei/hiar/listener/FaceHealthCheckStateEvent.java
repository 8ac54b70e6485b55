// Stand-in for the AR engine SDK: event telling a listener the check state of the latest frame.
package com.huawei.hiar.listener;

import com.huawei.hiar.common.FaceHealthCheckState;

import java.util.EventObject;

public class FaceHealthCheckStateEvent extends EventObject {
    private final FaceHealthCheckState state;

    public FaceHealthCheckStateEvent(Object source, FaceHealthCheckState state) {
        super(source);
        this.state = state;
    }

    public FaceHealthCheckState getFaceHealthCheckState() {
        return state;
    }
}
