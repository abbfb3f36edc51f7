/*
 * Fills the view with a centered progress bar, loads a list of items off the UI thread through a
 * static task that holds the view only weakly, then hands the list to showItems or, when nothing
 * came back, to showRetry. Subclasses supply loadItems, which runs in the background, and build
 * their content in showItems after calling super to clear the spinner. The running task is kept in
 * loadTask so that detaching the view from its window cancels it. A cancelled AsyncTask does not
 * deliver onPostExecute, so no late result reaches a detached view.
 */
package com.landaria.videoeditor.videotomp3.tabview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.landaria.videoeditor.videotomp3.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.TaskExecutor;

/**
 * A simple class is extended by other tab views
 * to show a loading or retry layout
 */

public abstract class AbstractTabView<T> extends LinearLayout {

    /**
     * Host activity, used to build child views and read strings; when it is null, the load task
     * skips both loading and display.
     */
    protected Activity activity;

    /**
     * Latest task started by startLoading; cancelLoading cancels and clears it.
     */
    private LoadTask<T> loadTask;

    public AbstractTabView(Activity activity) {
        super(activity);
        this.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT)
        );
        this.setOrientation(LinearLayout.VERTICAL);

        this.activity = activity;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here keeps a pending result from replacing the views of a view that has left
        // the screen.
        cancelLoading();
    }

    protected void load() {
        // Starts at once when ViewCompat.isAttachedToWindow(this) is true; otherwise the start is posted to this view's
        // message queue and runs later on the UI thread.
        if (ViewCompat.isAttachedToWindow(this))
            startLoading();
        else
            this.post(new Runnable() {
                @Override
                public void run() {
                    startLoading();
                }
            });
    }

    private void startLoading() {
        // Earlier content, whether the items or the retry button, is dropped before the spinner
        // goes in.
        this.removeAllViews();

        ProgressBar progressBar = new ProgressBar(activity);
        this.setGravity(Gravity.CENTER);
        this.addView(progressBar, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        // Each call starts a fresh task and overwrites loadTask, so only the most recent task can
        // be cancelled on detach.
        loadTask = new LoadTask<>(this);
        TaskExecutor.executeTask(loadTask, new Void[0]);
    }

    /**
     * Runs on a background thread through LoadTask; returning null or an empty list leads to
     * showRetry.
     */
    abstract protected ArrayList<T> loadItems();

    /**
     * Only clears the spinner; subclasses add their own content after calling super.
     */
    protected void showItems(ArrayList<T> list) {
        this.removeAllViews();
    }

    protected void showRetry() {
        this.removeAllViews();

        Button retryButton = new Button(activity);
        retryButton.setGravity(Gravity.CENTER);
        retryButton.setText(R.string.dialog_button_try_again);
        // A retry goes back through load, so the spinner shows again and a new task starts.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });

        this.setGravity(Gravity.CENTER);
        this.addView(retryButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
    }

    protected int getCurrentTabIndex() {
        return 0;
    }

    private void cancelLoading() {
        try {
            if (loadTask != null) {
                // Passing true interrupts the background thread if loadItems is still running.
                loadTask.cancel(true);
                loadTask = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Static, and it holds the view through a WeakReference, so a running load does not keep the
     * view and its activity in memory.
     */
    static class LoadTask<T> extends AsyncTask<Void, Integer, ArrayList<T>> {

        private WeakReference<AbstractTabView<T>> viewRef;

        LoadTask(AbstractTabView<T> view) {
            this.viewRef = new WeakReference<>(view);
        }

        @SuppressLint("WrongThread")
        protected ArrayList<T> loadInBackground(Void... voids) {
            try {
                AbstractTabView<T> view = viewRef.get();
                if (view == null || view.activity == null)
                    return null;

                return view.loadItems();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected ArrayList<T> doInBackground(Void... params) { return loadInBackground(params); }

        @Override
        protected void onPostExecute(ArrayList<T> result) { showResult(result); }

        protected void showResult(ArrayList<T> result) {
            AbstractTabView<T> view = viewRef.get();
            // A collected view or a missing activity leaves nothing to update.
            if (view == null || view.activity == null)
                return;
            // A finishing or destroyed activity also gets the retry layout rather than the item
            // list.
            if (result == null || result.isEmpty()
                    || view.activity.isFinishing()
                    || view.activity.isDestroyed())
                view.showRetry();
            else
                view.showItems(result);
        }

    }

}
