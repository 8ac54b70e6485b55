/*
 * Start screen that leads the user through privacy consent, a two-step guide, the runtime
 * permissions and an AR version check before HeartBeatActivity opens. The guide shows a heart page
 * and then an SpO2 page, until a test is first started. The pages are fragments kept in fields and
 * swapped in one container by switchFragment, which hides the previous page instead of removing
 * it. onCreate and the privacy agree callback follow the same sequence. checkForUpdate runs only
 * once all permissions are granted, either at once or from onRequestPermissionsResult.
 */
package com.allelin.hiarengine.health.demo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.allelin.hiarengine.health.util.ArVersionChecker;
import com.allelin.hiarengine.health.util.HealthSettings;
import com.allelin.hiarengine.health.util.Logger;
import com.allelin.hiarengine.health.util.PermissionUtil;
import com.allelin.hiarengine.health.util.SnackbarHelper;
import com.allelin.hiarengine.health.view.HomeHeartFragment;
import com.allelin.hiarengine.health.view.HomeSpo2Fragment;
import com.allelin.hiarengine.health.view.PrivacyFragment;
import com.huawei.updatesdk.UpdateSdkAPI;

import java.util.Arrays;

public class HomeActivity extends FullScreenActivity {
    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Shows the version-check failure messages and is dismissed in onDestroy.
     */
    private final SnackbarHelper snackbarHelper = new SnackbarHelper();

    private PrivacyFragment privacyFragment;

    private HomeHeartFragment homeHeartFragment;

    /**
     * Built by whichever of addSpo2Fragment or checkForUpdate runs first, and the listener given
     * then stays. From the guide, back returns to the heart page; from the version check, back
     * finishes the screen.
     */
    private HomeSpo2Fragment homeSpo2Fragment;

    private ArVersionChecker updateChecker;

    private void startActivityDelayed(Class<?> cls, boolean needFinish, int delayMillis) {
        // The Handler is made on the calling thread's looper, so even with a delay of 0 the launch
        // runs after the current callback returns.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(HomeActivity.this, cls);
                        HomeActivity.this.startActivity(intent);

                        // With needFinish the home screen finishes right after launching the next
                        // one, removing it from the back stack.
                        if (needFinish) {
                            slideInFromRight();
                            finishWithSlide();
                        }
                    }
                },
                delayMillis);
    }

    /**
     * nowFragment is the page to hide, or null when nothing is shown yet.
     */
    private void addHeartFragment(Fragment nowFragment) {
        if (null == homeHeartFragment) {
            Logger.logDebug(TAG, "addHomeHeartFragment is null");
            homeHeartFragment = HomeHeartFragment.newInstance();
            // Next on the heart page moves on to the SpO2 page, which hides the heart page.
            homeHeartFragment.setListener(new HomeHeartFragment.HomeHeartListener() {
                @Override
                public void onNextStep() {
                    addSpo2Fragment();
                }
            });
        } else {
            Logger.logDebug(TAG, "addHomeHeartFragment is not null");
        }
        switchFragment(nowFragment, homeHeartFragment);
    }

    private void addPrivacyFragment() {
        if (null == privacyFragment) {
            Logger.logDebug(TAG, "addPrivacyStatementFragment is null");
            privacyFragment = PrivacyFragment.newInstance();

            privacyFragment.setListener(new PrivacyFragment.PrivacyStatementListener() {
                @Override
                public void onRefuse() {
                    Logger.logDebug(TAG, "refuse");
                    // Refusing finishes the home screen without saving acceptance, so the privacy
                    // page appears again on the next launch.
                    finishWithSlide();
                }

                @Override
                public void onAgree() {
                    Logger.logDebug(TAG, "agree");
                    // Acceptance is saved first, so later launches skip this page.
                    HealthSettings.getInstance(HealthArApplication.getAppContext()).setPrivacyAccepted(
                            true);
                    // The guide is shown only to a user who has never started a test; otherwise
                    // the version check decides what appears.
                    if (!HealthSettings.getInstance(HealthArApplication.getAppContext()).isGuidePageShown()) {
                        addHeartFragment(privacyFragment);
                    }

                    // With permissions missing, the flow stops here and resumes in
                    // onRequestPermissionsResult.
                    if (!PermissionUtil.hasAllPermissions(HomeActivity.this)) {
                        PermissionUtil.requestMissingPermissions(HomeActivity.this);
                        return ;
                    }
                    checkForUpdate();
                }

                @Override
                public void onLinkClick() {
                    Logger.logDebug(TAG, "readContent");
                    // Opens the full statement over this screen without finishing it, so back
                    // returns to the privacy page.
                    startActivityDelayed(PrivacyStatementDetailActivity.class, false,
                            0);
                }
            });
        } else {
            Logger.logDebug(TAG, "addPrivacyStatementFragment is not null");
        }
        switchFragment(null, privacyFragment);
    }

    private void addSpo2Fragment() {
        if (null == homeSpo2Fragment) {
            Logger.logDebug(TAG, "addHomeSpo2Fragment is null");
            homeSpo2Fragment = HomeSpo2Fragment.newInstance();

            homeSpo2Fragment.setListener(new HomeSpo2Fragment.HomeSpo2Listener() {
                @Override
                public void onBack() {
                    // Back from the guide's SpO2 page returns to the heart page and hides this
                    // one.
                    addHeartFragment(homeSpo2Fragment);
                }

                @Override
                public void onStartTest() {
                    HealthSettings.getInstance(HealthArApplication.getAppContext()).setGuidePageShown(
                            true);
                    startActivityDelayed(HeartBeatActivity.class, true, 0);
                }
            });
        } else {
            Logger.logDebug(TAG, "addHomeSpo2Fragment is not null");
        }
        // Hides the heart page, the only page whose next step leads here.
        switchFragment(homeHeartFragment, homeSpo2Fragment);
    }

    private void checkForUpdate() {
        if (null == updateChecker) {
            updateChecker = new ArVersionChecker(this);
        }
        // The callback is replaced on each call, so only the latest flow's handlers run.
        updateChecker.setCallback(new ArVersionChecker.VersionCallback() {
            @Override
            public void onVersionNormal() {
                // While the guide has not been shown, a normal version does nothing and the heart
                // guide page stays on screen.
                if (HealthSettings.getInstance(HealthArApplication.getAppContext()).isGuidePageShown()) {
                    if (null == homeSpo2Fragment) {
                        Logger.logDebug(TAG, "addHomeSpo2Fragment is null");
                        homeSpo2Fragment = HomeSpo2Fragment.newInstance();
                        homeSpo2Fragment.setListener(new HomeSpo2Fragment.HomeSpo2Listener() {
                            @Override
                            public void onBack() {
                                finishWithSlide();
                            }

                            @Override
                            public void onStartTest() {
                                HealthSettings.getInstance(HealthArApplication.getAppContext()).setGuidePageShown(
                                        true);
                                startActivityDelayed(HeartBeatActivity.class, true,
                                        0);
                            }
                        });
                    }
                    switchFragment(null, homeSpo2Fragment);
                }
            }

            @Override
            public void onVersionLow() {
                snackbarHelper.showFinishSnackbar(HomeActivity.this,
                        getString(R.string.string_update_server));
            }

            @Override
            public void onVersionUnavailable() {
                snackbarHelper.showFinishSnackbar(HomeActivity.this, getString(R.string.string_not_support_ar));
            }
        });
        updateChecker.checkVersion();
    }

    /**
     * Adds nextF to the container the first time, otherwise shows it again; lastF, if given, is
     * hidden first.
     */
    public void switchFragment(Fragment lastF, Fragment nextF) {
        // commit schedules the transaction, so the switch appears after the current callback
        // finishes, not at once.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!nextF.isAdded()) {
            if (null != lastF) {
                transaction.hide(lastF);
            }
            transaction.add(R.id.fragment_container, nextF);
        } else {
            if (null != lastF) {
                transaction.hide(lastF);
            }
            transaction.show(nextF);
        }
        transaction.commit();
    }

    @Override
    public boolean isImmersiveMode() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.logDebug(TAG, "onCreate");

        setContentView(R.layout.activity_home);

        // Privacy consent comes first; the guide and permission steps wait for onAgree.
        if (!HealthSettings.getInstance(HealthArApplication.getAppContext()).isPrivacyAccepted()) {
            addPrivacyFragment();
        } else {
            if (!HealthSettings.getInstance(HealthArApplication.getAppContext()).isGuidePageShown()) {
                addHeartFragment(null);
            }

            if (!PermissionUtil.hasAllPermissions(this)) {
                PermissionUtil.requestMissingPermissions(this);
                return ;
            }
            checkForUpdate();
        }
    }

    @Override
    protected void onDestroy() {
        Logger.logDebug(TAG, "onDestroy");
        // Releases the update SDK callback and any shown snackbar before the activity goes.
        UpdateSdkAPI.releaseCallBack();
        snackbarHelper.dismissSnackbar(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        Logger.logDebug(TAG, "onRequestPermissionsResult");
        Logger.logDebug(TAG, "requestCode: " + requestCode
                + ",permissions: " + Arrays.toString(permissions)
                + ",grantResults: " + Arrays.toString(grantResults));

        if (requestCode != 1) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Any denied permission finishes the screen; if all are granted, or the arrays are empty,
        // checkForUpdate runs.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                finishWithSlide();
                return;
            }
        }
        checkForUpdate();
    }
}
