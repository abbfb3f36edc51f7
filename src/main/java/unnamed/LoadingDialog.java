/*
 * A non-cancelable DialogFragment with a title and spinner, whose timeout is driven by a
 * main-thread Handler. Callers set the callback and timeout before showing it. onStart arms the
 * timer and onDestroyView removes it, so the task can run only while the view exists.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;

import com.landaria.videoeditor.videotomp3.R;

/**
 * A waiting dialog shown while an ad loads. When its timeout passes it closes and runs the
 * callback; closed earlier, it runs nothing.
 */
public class LoadingDialog extends DialogFragment {

    public interface Callback {
        void run();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback callback;
    /**
     * Milliseconds; left at 0, the task is posted without delay and runs on the next pass of the
     * main loop.
     */
    private long timeout;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // dismissAllowingStateLoss lets the timeout close the dialog even after the host
            // activity has saved its state, where dismiss would throw.
            dismissAllowingStateLoss();
            if (callback != null) callback.run();
        }
    };

    public static LoadingDialog create() {
        LoadingDialog dialog = new LoadingDialog();
        dialog.setCancelable(false);
        return dialog;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.ap_label_loading_ad)
                .setView(new ProgressBar(getActivity()))
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Removing first keeps only one pending task when onStart runs again, e.g. after a return
        // from the background, which restarts the full timeout.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, timeout);
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(timeoutTask);
        super.onDestroyView();
    }
}
