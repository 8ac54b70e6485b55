// Stand-in for the AR engine SDK: one camera frame, with its timestamp and display-geometry flag.
package com.huawei.hiar;

import java.nio.FloatBuffer;

public class ARFrame {
    private final long timestampNs;
    private final boolean displayGeometryChanged;

    ARFrame(long timestampNs, boolean displayGeometryChanged) {
        this.timestampNs = timestampNs;
        this.displayGeometryChanged = displayGeometryChanged;
    }

    /** 0 when the session gave no camera image (not resumed, or stopped). */
    public long getTimestampNs() {
        return timestampNs;
    }

    public boolean hasDisplayGeometryChanged() {
        return displayGeometryChanged;
    }

    /** Copies in's remaining floats into out unchanged; in's position is kept, out ends at 0. */
    public void transformDisplayUvCoords(FloatBuffer in, FloatBuffer out) {
        out.position(0);
        out.put(in.duplicate());
        out.position(0);
    }
}
