/*
 * Offers five share actions for a rendered share card: three slots for installed apps that accept
 * an image send, one that saves the card to the gallery, and one that opens the system chooser.
 * startShare stores the card view and posts to a worker HandlerThread. That thread asks the
 * package manager for matching activities and then posts to a main-thread handler, which fills the
 * first three slots. Building the share intent renders the card to a file and wraps it in a
 * FileProvider uri, and every later share reuses that file and intent. release stops the worker
 * thread and drops both handlers.
 */
package com.allelin.hiarengine.health.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allelin.hiarengine.health.bean.HomeItem;
import com.allelin.hiarengine.health.demo.HealthArApplication;
import com.allelin.hiarengine.health.demo.R;
import com.allelin.hiarengine.health.util.BitmapUtil;
import com.allelin.hiarengine.health.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享app布局
 */
public class ShareOptionView extends RelativeLayout {
    private static final String TAG = ShareOptionView.class.getSimpleName();

    private LinearLayout option1Layout;
    private LinearLayout option2Layout;
    private LinearLayout option3Layout;
    private LinearLayout option4Layout;
    private LinearLayout option5Layout;
    private ImageView option1Icon;
    private ImageView option2Icon;
    private ImageView option3Icon;
    private ImageView option4Icon;
    private ImageView option5Icon;
    private TextView option1Name;
    private TextView option2Name;
    private TextView option3Name;
    private TextView option4Name;
    private TextView option5Name;
    /**
     * Filled on the worker thread by queryShareApps. It stays null until the first scan finishes,
     * and until then the app slots ignore taps.
     */
    private List<HomeItem> shareApps;

    /**
     * Built once by getShareIntent and then reused; shareToApp copies it before setting a
     * component.
     */
    private Intent shareIntent;
    /**
     * Saved once from the first card rendered. Later startShare calls with a different card still
     * use this file.
     */
    private File shareFile;
    private ShareContentView contentView;

    /**
     * mainHandler runs on the main looper to update views, and subHandler runs on scanThread for
     * the package query. Both are created on first use and cleared by release.
     */
    private Handler mainHandler;
    private Handler subHandler;
    private HandlerThread scanThread;

    View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lin_share_option1:
                    shareToApp(0);
                    break;
                case R.id.lin_share_option2:
                    shareToApp(1);
                    break;
                case R.id.lin_share_option3:
                    shareToApp(2);
                    break;
                case R.id.lin_share_option4:
                    // Saving needs a card from startShare; before that, the tap does nothing.
                    if (contentView == null) {
                        return;
                    }
                    // Renders the card again on each tap instead of using the cached share file,
                    // then shows the save result in a toast.
                    Bitmap bitmap = BitmapUtil.createViewBitmap(contentView);
                    boolean isSuccess = BitmapUtil.saveToGallery(
                            HealthArApplication.getAppContext(), bitmap);
                    Toast.makeText(getContext(), isSuccess ? getResources().getString(R.string.string_save_pic_success)
                            : getResources().getString(R.string.string_save_pic_fail), Toast.LENGTH_LONG).show();
                    break;
                case R.id.lin_share_option5:
                    // The chooser shares the rendered card, so before startShare this click does nothing.
                    if (contentView == null) {
                        return;
                    }
                    openChooser();
                    break;
                default:
                    break;
            }
        }
    };

    private void shareToApp(int position) {
        // position is the slot index, 0 to 2. A slot with no matching app, for example slot 2 when
        // only two apps were found, does nothing.
        if (shareApps == null || position >= shareApps.size()) {
            Logger.logDebug(TAG, "share return");
            return;
        }

        HomeItem item = shareApps.get(position);
        if (item != null) {
            ComponentName componentName = new ComponentName(item.getRoute(), item.getTag());
            // Works on a copy of the cached intent, so setting the component does not tie the
            // shared intent to one app.
            Intent intent = new Intent(getShareIntent());
            intent.setComponent(componentName);
            try {
                // If the activity cannot be started, for example with ActivityNotFoundException,
                // the catch below swallows the error.
                getContext().startActivity(intent);
            } catch (Throwable e) {
                // 无法启动的分享目标直接忽略
            }
        }
    }

    public ShareOptionView(Context context) {
        // This constructor skips initView, so the option views and their click handling exist only
        // when the view is built with attributes.
        super(context);
    }

    public ShareOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.item_share_option, this);
        option1Layout = findViewById(R.id.lin_share_option1);
        option2Layout = findViewById(R.id.lin_share_option2);
        option3Layout = findViewById(R.id.lin_share_option3);
        option4Layout = findViewById(R.id.lin_share_option4);
        option5Layout = findViewById(R.id.lin_share_option5);
        option1Icon = findViewById(R.id.img_share_option1);
        option2Icon = findViewById(R.id.img_share_option2);
        option3Icon = findViewById(R.id.img_share_option3);
        option4Icon = findViewById(R.id.img_share_option4);
        option5Icon = findViewById(R.id.img_share_option5);
        option1Name = findViewById(R.id.txt_share_name1);
        option2Name = findViewById(R.id.txt_share_name2);
        option3Name = findViewById(R.id.txt_share_name3);
        option4Name = findViewById(R.id.txt_share_name4);
        option5Name = findViewById(R.id.txt_share_name5);
        // All five slots share one listener, which dispatches by layout id.
        option1Layout.setOnClickListener(optionClickListener);
        option2Layout.setOnClickListener(optionClickListener);
        option3Layout.setOnClickListener(optionClickListener);
        option4Layout.setOnClickListener(optionClickListener);
        option5Layout.setOnClickListener(optionClickListener);
    }

    private void updateTopOptions() {
        // Each top slot shows the app it opens; slots beyond the apps found keep their layout
        // defaults.
        if (shareApps != null && shareApps.size() >= 1) {
            option1Icon.setBackground(shareApps.get(0).getIcon());
            option1Name.setText(shareApps.get(0).getTitle());
        }
        if (shareApps != null && shareApps.size() >= 2) {
            option2Icon.setBackground(shareApps.get(1).getIcon());
            option2Name.setText(shareApps.get(1).getTitle());
        }
        if (shareApps != null && shareApps.size() >= 3) {
            option3Icon.setBackground(shareApps.get(2).getIcon());
            option3Name.setText(shareApps.get(2).getTitle());
        }
    }

    private List<HomeItem> queryShareApps() {
        // 获取手机内全部支持分享的app
        List<ResolveInfo> appList = new ArrayList<>();
        PackageManager packageManager = getContext().getPackageManager();
        // The query uses the cached share intent, so it renders and saves the card file if no
        // earlier call has. It runs on the worker thread.
        appList.addAll(packageManager.queryIntentActivities(getShareIntent(), 0));
        List<HomeItem> appInfo = new ArrayList<>();
        for (ResolveInfo info : appList) {
            HomeItem item = new HomeItem(info.loadLabel(packageManager), info.loadIcon(packageManager),
                    info.activityInfo.packageName, info.activityInfo.name);
            // Entries whose label contains this text are left out of the list and never get a
            // slot.
            if (info.loadLabel(packageManager).toString().contains("Huawei Share")) { // 排除 Huawei Share
                continue;
            }
            String pkg = info.activityInfo.packageName;
            String cls = info.activityInfo.name;
            // 把三个重要的放置最前面
            if (pkg.contains("com.tencent.mm") && cls.contains("com.tencent.mm.ui.tools.ShareImgUI")
                    || pkg.contains("com.tencent.mm") && cls.contains("com.tencent.mm.ui.tools.ShareToTimeLineUI")
                    || pkg.contains("com.sina.weibo")) {
                // && binds tighter than ||, so the test is two package-and-activity pairs or one
                // package on its own. Matches are inserted at index 0 and end up in reverse order
                // of discovery: if match A is found and then match B, the list starts B, A,
                // followed by the rest in query order.
                appInfo.add(0, item);
            } else {
                appInfo.add(item);
            }
        }
        return appInfo;
    }

    private void openChooser() {
        // Uses the same cached intent as the app slots, so the chooser shares the same file.
        getContext().startActivity(Intent.createChooser(getShareIntent(), "share"));
    }

    private Handler getMainHandler() {
        if (mainHandler != null) {
            return mainHandler;
        }

        // Bound to the main looper so updateTopOptions changes views on the UI thread. The message
        // content is ignored.
        mainHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                updateTopOptions();
            }
        };

        return mainHandler;
    }

    private File getShareFile() {
        // Created on first use from whatever contentView holds at that moment, which is the card
        // passed to startShare.
        if (shareFile == null) {
            shareFile = BitmapUtil.saveBitmapFile(BitmapUtil.createViewBitmap(contentView));
            return shareFile;
        }

        return shareFile;
    }

    private Intent getShareIntent() {
        if (shareIntent == null) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            // The authority is the app package name plus ".provider". It must match a FileProvider
            // declared in the manifest, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider",
                    getShareFile());
            Logger.logDebug(TAG, "getShareIntent uri: " + uri);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            return shareIntent;
        }

        return shareIntent;
    }

    private Handler getSubHandler() {
        if (subHandler != null) {
            return subHandler;
        }

        // Started once for each handler lifetime. After release, the next startShare creates a new
        // thread.
        scanThread = new HandlerThread("scan_share_app");
        scanThread.start();
        subHandler = new Handler(scanThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {            // 在工作线程中
                // Runs on scanThread. The main handler is then told to refresh, and it updates
                // only the first three slots.
                shareApps = queryShareApps();
                getMainHandler().sendEmptyMessage(0);
            }
        };

        return subHandler;
    }

    public void release() {
        if (mainHandler != null) {
            mainHandler = null;
        }

        if (subHandler != null) {
            subHandler = null;
        }

        if (scanThread != null) {
            // quit drops messages still waiting in the queue, so a scan that has not started will
            // not run. A scan already running finishes.
            scanThread.quit();
            scanThread = null;
        }
    }

    /**
     * Every call starts a new scan, but the share file and intent built on the first call are
     * kept.
     */
    public void startShare(ShareContentView contentView) {
        this.contentView = contentView;
        // The scan runs off the main thread, and the slots update later through the main handler.
        getSubHandler().sendEmptyMessage(0);
    }
}
