/*
 * Screen listing the user's converted media in two pager tabs, audio at position 0 and video at 1.
 * Its toolbar switches into a multi-check mode for deleting or sharing several items. The mode is
 * not stored in a field: multiCheckButton being GONE marks it, and onPageSelected, onBackPressed
 * and setSelectedCount all test that. The pager adapter creates the tab views and stores them in
 * audioTab and videoTab, and currentTab routes every toolbar action to one of them.
 */
package com.landaria.videoeditor.videotomp3.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdDismissCallback;
import com.android.libary.mediapicker.activity.MediaPicker;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.tabview.MyAudioTabView;
import com.landaria.videoeditor.videotomp3.tabview.MyVideoTabView;

import unnamed.AdConfigBuilder;

public class MyConvertActivity extends FFmpegActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Pager position of the visible tab; 0 routes actions to audioTab, 1 to videoTab.
     */
    private int currentTab;
    private MyAudioTabView audioTab;
    private MyVideoTabView videoTab;
    private TextView titleView;
    private ImageView backButton, closeButton, multiCheckButton, deleteButton, shareButton;
    /**
     * Taken from the from_id boolean extra, default false; it changes what onBackPressed does.
     */
    private boolean launchedFromId;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        launchedFromId = intent != null && intent.getBooleanExtra("from_id", false);

        setTransparentStatusBar();
        setContentView(R.layout.activity_my_convert);

        titleView = findViewById(R.id.text_title);
        backButton = findViewById(R.id.img_back);
        closeButton = findViewById(R.id.img_close);
        multiCheckButton = findViewById(R.id.img_multi_check);
        deleteButton = findViewById(R.id.img_delete);
        shareButton = findViewById(R.id.img_share);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        multiCheckButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new TabPagerAdapter());
        viewPager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(viewPager);

        showAdWithListeners(R.id.parent_ad_view, new AdConfigBuilder()
                        .setAdmAppInstallLayout(R.layout.custom_ap_ad_adm_app_install_medium)
                        .setAdmContentLayout(R.layout.custom_ap_ad_adm_content_medium)
                        .setUnifiedLayout(R.layout.custom_ap_ad_unified_medium)
                        .setFanLayout(R.layout.custom_ap_ad_fan_native_banner)
                        .setAppnextLayout(R.layout.custom_ap_ad_appnext_native_medium)
                        .setInmobiLayout(R.layout.custom_ap_ad_inmobi_native_medium)
                        .setMopubLayout(R.layout.custom_ap_ad_mopub_native_medium)
                        .setMopubSecondaryLayout(R.layout.custom_ap_ad_mopub_native_medium)
                        .setStartappLayout(R.layout.custom_ap_ad_startapp_native_medium)
                .setBackground(R.drawable.ic_shape_background_ad_view), tinyAdListener);
    }

    @Override public void onPageSelected(int position) {
        currentTab = position;
        // The tabs exist only after the adapter has instantiated them, so an early page change
        // just records the position.
        if (audioTab == null || videoTab == null ||
                multiCheckButton == null) {
            return;
        }
        try {
            int count = 0;
            if (currentTab == 0) {
                count = audioTab.getCountSelected();
                // The newly shown tab takes on the toolbar's mode. If multi-check is active it
                // shows its checks and the title switches to its own count, e.g. 3 selected videos
                // put "3" in the title.
                audioTab.setShowMultiCheck(multiCheckButton.getVisibility() == View.GONE);
            } else if (currentTab == 1) {
                count = videoTab.getCountSelected();
                videoTab.setShowMultiCheck(multiCheckButton.getVisibility() == View.GONE);
            }
            setSelectedCount(count);
        } catch (Throwable ignored) {}
    }

    @Override public void onPageScrollStateChanged(int state) {}

    @Override public void onPageScrolled(int position, float offset, int pixels) {}

    @Override public void onBackPressed() {
        // While multi-check is active, back goes through the close handler first, so it may ask
        // before unchecking.
        if (multiCheckButton != null && multiCheckButton.getVisibility() == View.GONE) {
            onClick(closeButton);
        } else if (launchedFromId) {
            // As task root there is no activity below it to return to. After an ad, finishAffinity
            // closes this task's activities and MenuActivity starts in a new task; otherwise
            // MediaPicker.exit handles leaving.
            if (isTaskRoot()) {
                showAdAlways(new AdDismissCallback() {
                    @Override public void onAdDismissed() {
                        finishAffinity();
                        Intent intent = new Intent(MyConvertActivity.this, MenuActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
            } else {
                MediaPicker.exit(this);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override protected void onPause() {
        super.onPause();
        if (audioTab != null) {
            // Only the audio tab has its loading cancelled when the screen pauses.
            audioTab.cancelLoading();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Cleared after super.onDestroy, together with the audio tab's selection.
        launchedFromId = false;
        if (audioTab != null) {
            audioTab.clearSelection();
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.img_close:
                // Close either leaves multi-check mode at once or asks before unchecking; see
                // closeMultiCheck.
                closeMultiCheck();
                break;
            case R.id.img_multi_check:
                // These toolbar changes must come before setSelectedCount below, which writes the
                // count only once multiCheckButton is GONE.
                v.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
                int count = 0;
                if (currentTab == 0) {
                    audioTab.setShowMultiCheck(true);
                    count = audioTab.getCountSelected();
                } else if (currentTab == 1) {
                    videoTab.setShowMultiCheck(true);
                    count = videoTab.getCountSelected();
                }
                setSelectedCount(count);
                break;
            // Delete and share act on the current tab's selection and leave the toolbar mode
            // unchanged.
            case R.id.img_delete:
                if (currentTab == 0) {
                    audioTab.deleteSelected();
                } else if (currentTab == 1) {
                    videoTab.deleteSelected();
                }
                break;
            case R.id.img_share:
                if (currentTab == 0) {
                    audioTab.shareSelected();
                } else if (currentTab == 1) {
                    videoTab.shareSelected();
                }
                break;
        }
    }

    /**
     * Returns without effect when the views are not bound yet or multi-check mode is off;
     * otherwise the title becomes the plain number.
     */
    public void setSelectedCount(int count) {
        if (titleView == null || multiCheckButton == null) {
            return;
        }
        try {
            // The title shows the selection count only while multi-check mode is active.
            if (multiCheckButton.getVisibility() == View.GONE) {
                titleView.setText(String.valueOf(count));
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Performs the same toolbar switch as the multi-check button but leaves the tabs' display
     * untouched, then puts the given count in the title.
     */
    public void enterMultiCheckMode(int countSelected) {
        if (multiCheckButton == null) {
            return;
        }
        try {
            multiCheckButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        } catch (Throwable ignored) {}
        setSelectedCount(countSelected);
    }

    private void closeMultiCheck() {
        // With nothing selected on the current tab, the tab's checks are turned off and the
        // toolbar restored at once, without a dialog.
        if ((currentTab == 0 && audioTab.getCountSelected() == 0) ||
                (currentTab == 1 && videoTab.getCountSelected() == 0)) {
            if (currentTab == 0) {
                audioTab.setShowMultiCheck(false);
            } else if (currentTab == 1) {
                videoTab.setShowMultiCheck(false);
            }
            exitMultiCheckMode();
            return;
        }

        // Confirming clears the selection and sets the title to 0 but leaves the toolbar in
        // multi-check mode, so a second close, now with zero selected, exits. The audio tab is
        // reset with resetMultiCheck and the video tab with clearSelection.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(R.string.mp_title_uncheck)
                .setMessage(R.string.mp_message_uncheck)
                .setNegativeButton(R.string.mp_button_cancel, null)
                .setPositiveButton(R.string.mp_button_uncheck,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setSelectedCount(0);
                                if (currentTab == 0) {
                                    audioTab.resetMultiCheck();
                                } else if (currentTab == 1) {
                                    videoTab.clearSelection();
                                }
                            }
                        }).show();
    }

    private void exitMultiCheckMode() {
        backButton.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the close button's layout space while it is hidden.
        closeButton.setVisibility(View.INVISIBLE);
        multiCheckButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        titleView.setText(R.string.text_my_media);
    }

    private class TabPagerAdapter extends PagerAdapter {
        String[] titles;

        TabPagerAdapter() {
            // Tab count and titles come from the my_media_list array, read once when the adapter
            // is built.
            titles = getResources().getStringArray(R.array.my_media_list);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // Removal does not clear audioTab or videoTab; they keep the old view until the page
            // is instantiated again.
            container.removeView((View) view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            // Every position other than 0 builds a video tab, and each call replaces the stored
            // field, so the fields hold the most recently created views.
            if (position == 0) {
                view = audioTab = new MyAudioTabView(MyConvertActivity.this);
            } else {
                view = videoTab = new MyVideoTabView(MyConvertActivity.this);
            }
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the view itself, so identity comparison matches them.
            return view == object;
        }
    }
}
