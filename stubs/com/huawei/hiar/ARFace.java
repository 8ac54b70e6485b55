// Stand-in for the AR engine SDK: a tracked face carrying the health values of one reading.
package com.huawei.hiar;

import java.util.HashMap;
import java.util.Map;

public class ARFace {
    public enum HealthParameter {
        PARAMETER_HEART_RATE,
        PARAMETER_SPO2_VALUE,
        PARAMETER_BREATH_RATE,
        PARAMETER_FACE_AGE,
        PARAMETER_GENDER_MALE_WEIGHT,
        PARAMETER_GENDER_FEMALE_WEIGHT,
        PARAMETER_HEART_WAVE
    }

    private final HashMap<HealthParameter, Float> healthParameters = new HashMap<>();

    /** Holds a value for every parameter: the given one, or 0f where none is given. */
    ARFace(Map<HealthParameter, Float> values) {
        for (HealthParameter parameter : HealthParameter.values()) {
            Float value = values == null ? null : values.get(parameter);
            healthParameters.put(parameter, value == null ? 0f : value);
        }
    }

    public HashMap<HealthParameter, Float> getHealthParameters() {
        return new HashMap<>(healthParameters);
    }
}
