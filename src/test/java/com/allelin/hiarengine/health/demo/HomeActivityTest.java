/*
 * Robolectric tests for the HomeActivity start flow. The flow runs from the privacy statement
 * through two guide pages to starting a measurement in HeartBeatActivity. Agreeing saves
 * acceptance in HealthSettings and asks for storage and camera permissions with request code 1.
 * The answer is delivered by calling the permission callback directly. The tests then check the AR
 * service's installed version code and show a snackbar when the service is missing or too old, or
 * close the screen when a permission is denied.
 */
package com.allelin.hiarengine.health.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.allelin.hiarengine.health.dialog.DisconnectDialog;
import com.allelin.hiarengine.health.util.FreshSettings;
import com.allelin.hiarengine.health.util.HealthSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The order matters: the request is compared as a list, and answerPermissions sends results in
     * this order.
     */
    private static final String[] PERMISSIONS =
            {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    private Application app;

    @Before
    public void setUp() throws Exception {
        FreshSettings.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private HealthSettings settings() {
        return HealthSettings.getInstance(app);
    }

    private HomeActivity launch() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    private void installArService(int versionCode) {
        PackageInfo info = new PackageInfo();
        // The activity checks this package: with version code 100000157 the start page appears,
        // while 100000156 asks for an update.
        info.packageName = "com.huawei.arengine.service";
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static void answerPermissions(HomeActivity activity, int result) {
        // Every permission gets the same result.
        int[] results = new int[PERMISSIONS.length];
        Arrays.fill(results, result);
        // Robolectric shows no permission dialog, so the callback is invoked by hand with the
        // activity's request code 1.
        activity.onRequestPermissionsResult(1, PERMISSIONS, results);
        idle();
    }

    private static String snackbarText(Activity activity) {
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        // Returns null when no snackbar is on screen.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void agreeingToThePrivacyStatementSavesItShowsTheGuideAndAsksForPermissions() {
        HomeActivity activity = launch();
        TextView statement = activity.findViewById(R.id.txt_privacy_statement);
        Spanned text = (Spanned) statement.getText();
        // Exactly one clickable span overlaps characters 51 to 62 of the statement; the link test
        // clicks that span.
        assertEquals(1, text.getSpans(51, 62, ClickableSpan.class).length);

        click(activity, R.id.txt_agree_privacy);

        assertTrue(settings().isPrivacyAccepted());
        assertTrue(shown(activity, R.id.txt_home_next_step));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));

        // A second launch reads the saved acceptance and goes straight to the guide page.
        HomeActivity second = launch();
        assertFalse(shown(second, R.id.txt_privacy_statement));
        assertTrue(shown(second, R.id.txt_home_next_step));
    }

    @Test
    public void refusingThePrivacyStatementClosesTheApp() {
        HomeActivity activity = launch();
        click(activity, R.id.txt_refuse_privacy);
        assertTrue(activity.isFinishing());
        assertFalse(settings().isPrivacyAccepted());
    }

    @Test
    public void theLinkOpensTheFullStatementWhoseBackTextCancels() {
        HomeActivity activity = launch();
        TextView statement = activity.findViewById(R.id.txt_privacy_statement);
        ((Spanned) statement.getText()).getSpans(51, 62, ClickableSpan.class)[0].onClick(statement);
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyStatementDetailActivity.class.getName(), intent.getComponent().getClassName());

        PrivacyStatementDetailActivity detail =
                Robolectric.buildActivity(PrivacyStatementDetailActivity.class, intent).setup().get();
        WebView webView = detail.findViewById(R.id.web_privacy_statement);
        assertEquals("file:///android_asset/web/privacy_policy.html", shadowOf(webView).getLastLoadedUrl());
        click(detail, R.id.txt_back);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void guidePagesLeadFromTheHeartPageToAMeasurement() {
        // With no active network, the second guide page shows a DisconnectDialog tip.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        HomeActivity activity = launch();
        click(activity, R.id.txt_agree_privacy);

        click(activity, R.id.txt_home_next_step);
        assertTrue(shown(activity, R.id.txt_home_start_test));
        assertFalse(shown(activity, R.id.txt_home_next_step));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof DisconnectDialog && tip.isShowing());
        tip.findViewById(R.id.txt_ok).performClick();

        click(activity, R.id.txt_home_back);
        assertTrue(shown(activity, R.id.txt_home_next_step));
        assertFalse(shown(activity, R.id.txt_home_start_test));

        click(activity, R.id.txt_home_next_step);
        click(activity, R.id.txt_home_start_test);
        // Starting a measurement records that the guide was shown, opens HeartBeatActivity and
        // finishes the home screen.
        assertTrue(settings().isGuidePageShown());
        assertEquals(HeartBeatActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedPermissionsAndANewEnoughServiceShowTheSpo2StartPage() {
        // Privacy and guide are already done, so launch goes straight to the permission step.
        settings().setPrivacyAccepted(true);
        settings().setGuidePageShown(true);
        installArService(100000157);
        HomeActivity activity = launch();
        // The start page stays hidden until the permission answer arrives.
        assertFalse(shown(activity, R.id.txt_home_start_test));

        // Granting at the application level makes later permission checks pass; the callback alone
        // only delivers the result.
        shadowOf(app).grantPermissions(PERMISSIONS);
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);

        assertTrue(shown(activity, R.id.txt_home_start_test));
        // No snackbar appears when permissions are granted and the service is new enough.
        assertEquals(null, snackbarText(activity));
    }

    @Test
    public void anOldServiceAsksForAnUpdateAndItsActionClosesTheScreen() {
        settings().setPrivacyAccepted(true);
        installArService(100000156);
        HomeActivity activity = launch();
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);

        assertEquals(app.getString(R.string.string_update_server), snackbarText(activity));
        View action = activity.findViewById(android.support.design.R.id.snackbar_action);
        assertNotNull(action);
        // The snackbar's action finishes the screen.
        action.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noServiceSaysNotSupportedAndADeniedPermissionClosesTheScreen() {
        settings().setPrivacyAccepted(true);
        HomeActivity activity = launch();
        // With no AR service package installed, the not-supported snackbar shows and the screen
        // stays open.
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(app.getString(R.string.string_not_support_ar), snackbarText(activity));
        assertFalse(activity.isFinishing());

        HomeActivity denied = launch();
        // A denied permission finishes this new instance.
        answerPermissions(denied, PackageManager.PERMISSION_DENIED);
        assertTrue(denied.isFinishing());
    }
}
