/*
 * Checks how ArVersionChecker classifies the installed version of com.huawei.arengine.service as
 * unavailable, low or normal. check() builds a fresh checker, records which callback fires and
 * returns its name. install() changes the shadow package manager between checks.
 */
package com.allelin.hiarengine.health.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArVersionCheckerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The answer is read right after checkVersion returns, so this only works if the callback
     * fires synchronously. Two callbacks would concatenate their names and fail the comparison.
     */
    private String check() {
        final StringBuilder answer = new StringBuilder();
        ArVersionChecker checker = new ArVersionChecker(app);
        checker.setCallback(new ArVersionChecker.VersionCallback() {
            @Override
            public void onVersionNormal() {
                answer.append("normal");
            }

            @Override
            public void onVersionLow() {
                answer.append("low");
            }

            @Override
            public void onVersionUnavailable() {
                answer.append("unavailable");
            }
        });
        checker.checkVersion();
        return answer.toString();
    }

    /**
     * installPackage keys on the package name, so each call replaces the previously installed
     * version code.
     */
    private void install(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.huawei.arengine.service";
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * With the package absent, and at 156, the result is unavailable. At 1000 and 100000156 it is
     * low. At 100000157 it becomes normal, so that boundary lies exactly between the last two
     * codes.
     */
    @Test
    public void versionBands() {
        assertEquals("unavailable", check());
        install(156);
        assertEquals("unavailable", check());
        install(1000);
        assertEquals("low", check());
        install(100000156);
        assertEquals("low", check());
        install(100000157);
        assertEquals("normal", check());
    }
}
