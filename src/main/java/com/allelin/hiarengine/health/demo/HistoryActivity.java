/*
 * Lists past measurements on two tabbed pages, one for face records and one for finger-detect
 * records. Each list is loaded from HealthSettings in onCreate and shown by its own
 * HistoryFragment in a ViewPager. The clear button opens a confirmation dialog; confirming wipes
 * the stored history and both in-memory lists, then pushes the emptied lists back to the pages.
 * The back button and an unrepeated back key both close the screen with RESULT_CANCELED.
 */
package com.allelin.hiarengine.health.demo;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.allelin.hiarengine.health.dialog.HistoryClearDialog;
import com.allelin.hiarengine.health.util.HealthSettings;
import com.allelin.hiarengine.health.util.Logger;
import com.allelin.hiarengine.health.view.HistoryFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HistoryActivity extends FullScreenActivity {
    private static final String TAG = HistoryActivity.class.getSimpleName();

    /**
     * Created on the first clear click and reused for later ones.
     */
    private HistoryClearDialog clearDialog;

    private String faceTabTitle;

    private String fingerTabTitle;

    /**
     * Loaded with getHistory(false); the same list object is handed to its page and emptied in
     * place on clear.
     */
    private ArrayList<Map<String, String>> faceHistory;

    /**
     * Loaded with getHistory(true) and handled the same way as faceHistory.
     */
    private ArrayList<Map<String, String>> fingerHistory;

    private HistoryFragment faceHistoryFragment;

    private HistoryFragment fingerHistoryFragment;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rel_history_clear:
                    if (null == clearDialog) {
                        clearDialog = new HistoryClearDialog(HistoryActivity.this);
                    }
                    clearDialog.showWithDim(true);
                    clearDialog.setConfirmListener(clearCallback);
                    break;
                case R.id.txt_back:
                    cancelAndFinish();
                    break;
                default:
                    break;
            }
        }
    };

    HistoryClearDialog.ConfirmListener clearCallback = new HistoryClearDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            // Stored history is cleared first, then the lists this screen holds, so the pages
            // refreshed next show nothing.
            HealthSettings.getInstance(HealthArApplication.getAppContext()).clearHistory();
            faceHistory.clear();
            fingerHistory.clear();
            refreshLists();
        }
    };

    private void refreshLists() {
        faceHistoryFragment.refreshData(faceHistory);
        fingerHistoryFragment.refreshData(fingerHistory);
    }

    /**
     * Called by a history page after it opens a record's result screen.
     */
    public void onRecordOpened() {
        slideInFromRight();
    }

    @Override
    public boolean isImmersiveMode() {
        return false;
    }

    /**
     * Pages and titles sit in two parallel lists matched by index, so addTitle and addFragment
     * must be called in the same order. The page count follows the fragments list, so every page
     * needs a title at its index.
     */
    class HistoryPagerAdapter extends FragmentPagerAdapter {
        private List<String> titles = new ArrayList<>();

        private List<HistoryFragment> fragments = new ArrayList<>();
        HistoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Logger.logDebug(TAG, "getItem");
            // Returns the fragment built in onCreate rather than creating a new one.
            return fragments.get(position);
        }

        void addFragment(HistoryFragment fragment) {
            fragments.add(fragment);
        }

        void addTitle(String title) {
            titles.add(title);
        }

        @Override
        public int getCount() {
            Logger.logDebug(TAG, "getCount");
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Logger.logDebug(TAG, "getPageTitle");
            return titles.get(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are built afresh from storage below, so none saved with an earlier screen is
        // restored over them.
        super.onCreate(null);

        Logger.logDebug(TAG, "onCreate");

        setContentView(R.layout.activity_history);

        findViewById(R.id.txt_back).setOnClickListener(clickListener);
        findViewById(R.id.rel_history_clear).setOnClickListener(clickListener);

        TabLayout tabLayout = findViewById(R.id.tab_layout);

        faceTabTitle = getString(R.string.string_face_tab_title);
        fingerTabTitle = getString(R.string.string_finger_tab_title);
        // 添加Tab
        tabLayout.addTab(tabLayout.newTab().setText(faceTabTitle));
        tabLayout.addTab(tabLayout.newTab().setText(fingerTabTitle));

        faceHistory = HealthSettings.getInstance(HealthArApplication.getAppContext()).getHistory(false);
        fingerHistory = HealthSettings.getInstance(HealthArApplication.getAppContext()).getHistory(true);

        faceHistoryFragment = HistoryFragment.newInstance(faceHistory);
        fingerHistoryFragment = HistoryFragment.newInstance(fingerHistory);

        ViewPager viewPager = findViewById(R.id.view_pager);
        // A limit of 2 covers both pages, so both stay created while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        HistoryPagerAdapter pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager());
        // Face goes first, at position 0, and finger second, matching the tab order above.
        pagerAdapter.addTitle(faceTabTitle);
        pagerAdapter.addTitle(fingerTabTitle);
        pagerAdapter.addFragment(faceHistoryFragment);
        pagerAdapter.addFragment(fingerHistoryFragment);

        viewPager.setAdapter(pagerAdapter);
        // Links tab selection and page swipes in both directions.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back event is consumed, but only an unrepeated one closes the screen; other keys
        // go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            cancelAndFinish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
