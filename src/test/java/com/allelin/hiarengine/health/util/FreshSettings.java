package com.allelin.hiarengine.health.util;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * HealthSettings keeps the first Context it is given for the whole process; each test starts it
 * again on that test's own application.
 */
public final class FreshSettings {
    private FreshSettings() {
    }

    public static HealthSettings reset() throws Exception {
        Field instance = HealthSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clears the static field "instance" by reflection; if that field is renamed, every test
        // calling reset fails with NoSuchFieldException.
        instance.set(null, null);
        return HealthSettings.getInstance(RuntimeEnvironment.getApplication());
    }
}
