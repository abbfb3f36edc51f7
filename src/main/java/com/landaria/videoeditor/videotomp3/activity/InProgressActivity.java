/*
 * Shows the conversion queue of SaveService and keeps each row's progress current through
 * EventBus. onResume registers for events and asks the service for its queue; the reply, an
 * ArrayList of ProgressItem, replaces the adapter contents. ConvertTask events then either update
 * the matching row, found by comparing its label with the task's source path, or report a stopped
 * task in a dialog. Tapping a row asks for confirmation, removes it, and enqueues a ServiceEvent
 * built with false that names the row's output. The activity finishes once the last row is gone.
 */
package com.landaria.videoeditor.videotomp3.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.model.AudioParameters;
import com.landaria.videoeditor.videotomp3.model.ConcatEntity;
import com.landaria.videoeditor.videotomp3.model.ConvertTask;
import com.landaria.videoeditor.videotomp3.model.ProgressItem;
import com.landaria.videoeditor.videotomp3.model.ServiceEvent;
import com.landaria.videoeditor.videotomp3.model.VideoParameters;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.CompareUtils;
import unnamed.ActivityStateUtil;
import unnamed.DimenUtils;
import unnamed.InProgressAdapter;
import unnamed.AdDisplayConfig;
import unnamed.StringUtils;

public class InProgressActivity extends SuperActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private InProgressAdapter adapter;
    /**
     * paused follows onResume/onPause; dialogShowing keeps stop dialogs from stacking.
     */
    private boolean paused, dialogShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_progress);

        // Init controls
        findViewById(R.id.img_back).setOnClickListener(this);

        recyclerView = findViewById(R.id.recycler_listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        // Init adapter
        adapter = new InProgressAdapter(this) {
            @Override
            public void onItemClick(View view, final ProgressItem item, final int position) {
                new AlertDialog.Builder(InProgressActivity.this)
                        .setTitle(item.getDetail())
                        .setMessage(R.string.dialog_message_cancel_conversion)
                        .setNegativeButton(R.string.dialog_button_exit, null)
                        .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Remove item
                                removeItem(position, true);
                                //Send the item to the save service
                                sendSaveEvent(item);
                                //Check empty
                                if (getItemCount() == 0) {
                                    finish();
                                }
                            }
                        })
                        .show();
            }
        };
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        //Init native ad options
        loadAdWithListeners(R.id.parent_ad_view, new AdDisplayConfig()
                .setMinHeight(DimenUtils.dpToPx(this, 40.0F))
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

    @Override
    public void onBackPressed() {
        // Back goes through showAdThenFinish(0) instead of finishing directly.
        showAdThenFinish(0);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Registration happens on every resume, and the isRegistered check is needed because
        // EventBus rejects a second register of the same subscriber.
        registerEventBus();
        if (recyclerView != null) {
            // Request the latest progress list
            if (recyclerView.isLaidOut()) {
                SaveService.requestQueueUpdate(InProgressActivity.this);
            } else {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        SaveService.requestQueueUpdate(InProgressActivity.this);
                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering only here means events keep arriving while the activity is paused, which
        // is why the paused flag guards the stop dialog.
        unregisterEventBus();
    }

    private void unregisterEventBus() {
        // Unregister from the event bus
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable ignored) {
        }
    }

    private void registerEventBus() {
        // Register in to event bus
        try {
            EventBus eventBus = EventBus.getDefault();
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this);
            }
        } catch (Throwable ignored) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onInProgressEvent(final ArrayList<ProgressItem> items) {
        // A null or empty list is ignored, so the rows shown before are kept.
        if (adapter == null || items == null || items.size() <= 0) {
            return;
        }
        try {
            // Clear items in adapter
            adapter.clearItems();

            // Insert items in adapter
            adapter.addAll(items);

            // Refresh items in view
            adapter.notifyDataSetChanged();
        } catch (Throwable ignored) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onFfmpegExecuteEvent(final ConvertTask event) {
        // Check empty
        if (ActivityStateUtil.isFinishingOrDestroyed(this) || adapter == null || event == null || event.getSource() == null) {
            return;
        }
        try {
            // Handling with data transferred
            if (event.getState() == 1) {
                // Dropped silently when a stop dialog is already open or the activity is in the
                // background.
                if (!dialogShowing && !paused) {
                    dialogShowing = true;
                    new AlertDialog.Builder(this)
                            .setTitle(event.getSource().getName())
                            .setMessage(R.string.dialog_message_task_stop)
                            .setPositiveButton(R.string.dialog_button_ok, null)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    dialogShowing = false;
                                }
                            })
                            .show();
                }
                return;
            }

            // Find position of item in list
            int i, size = adapter.getItemCount();
            String path = event.getSource().getPath();

            //Find position
            for (i = 0; i < size; i++) {
                ProgressItem item = adapter.getItem(i);
                // Rows are matched by label, the output path, against the task's source path.
                if (item != null && CompareUtils.isEqual(item.getLabel(), path)) {
                    // Update progress & notify with position in list
                    if (event.getState() == 0) {
                        item.setProgress(event.getProgress());
                        // Passing the payload 3 lets the adapter's payload-aware bind run for this
                        // row instead of a plain full rebind.
                        adapter.notifyItemChanged(i, 3);
                    }
                    // Only the first matching row is updated.
                    break;
                }
            }

        } catch (Throwable ignored) {
        }
    }

    /**
     * A null item sends nothing.
     */
    private void sendSaveEvent(ProgressItem item) {
        if (item != null) {
            ServiceEvent event = new ServiceEvent(false);
            // The type selects the list: 1 audio, 2 video, 3 concat. Any other type sends
            // an event with no list. The label is the output path the service matches.
            if (item.getType() == 1) {
                ArrayList<AudioParameters> list = new ArrayList<>(1);
                AudioParameters para = new AudioParameters();
                para.setOutputPath(item.getLabel());
                list.add(para);
                event.setAudioList(list);
            } else if (item.getType() == 2) {
                ArrayList<VideoParameters> list = new ArrayList<>(1);
                VideoParameters para = new VideoParameters();
                para.setOutputPath(item.getLabel());
                list.add(para);
                event.setVideoList(list);
            } else if (item.getType() == 3) {
                ArrayList<ConcatEntity> list = new ArrayList<>(1);
                ConcatEntity para = new ConcatEntity();
                para.setPath(item.getLabel());
                list.add(para);
                event.setConcatList(list);
            }
            // Enqueued even when the type matched none of the three lists.
            SaveService.enqueue(this, event);
        }
    }
}
