package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Request state shared by the ad wrappers. A request marks the wrapper loading and starts the
 * timer; its result is handed to a Callback with a flag that is true when the request has timed
 * out or was flushed before the result came, so late results can be dropped. The Google-side
 * wrappers use postSuccess/postFailure/onRequested/cancel/onTimeout/reset/flush/onClosed, the
 * FAN and Appnext ones dispatchLoaded/dispatchError/onLoadRequested/onLoadRejected/notifyFailure/
 * destroy/release/onAdFinished: both names lead to the same step.
 */
abstract class CallbackDispatcher {

    private static final Handler timerHandler = new Handler(Looper.getMainLooper());

    private long timeout;
    private boolean loading;
    private boolean loaded;
    private boolean completed;
    private boolean stale;
    private String tag;
    private Object adParams;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (loading) {
                notifyFailure();
            }
        }
    };

    /**
     * A result. The dispatcher calls deliver, which by default passes on to dispatch.
     */
    static abstract class Callback<T> {
        T value;

        Callback() {
        }

        Callback(T value) {
            this.value = value;
        }

        protected void dispatch(boolean canceled) {
        }

        protected void deliver(boolean stale) {
            dispatch(stale);
        }
    }

    public void startTimer(long timeout) {
        this.timeout = timeout;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isLoaded() {
        return isAdLoaded();
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setAdParams(Object adParams) {
        this.adParams = adParams;
    }

    /**
     * A request was sent to the network.
     */
    protected void onRequested() {
        loading = true;
        loaded = false;
        completed = false;
        stale = false;
        timerHandler.removeCallbacks(timeoutTask);
        if (timeout > 0) {
            timerHandler.postDelayed(timeoutTask, timeout);
        }
    }

    protected void onLoadRequested() {
        onRequested();
    }

    protected void postSuccess(Callback<?> callback) {
        timerHandler.removeCallbacks(timeoutTask);
        loading = false;
        loaded = true;
        completed = true;
        callback.deliver(stale);
    }

    protected void dispatchLoaded(Callback<?> callback) {
        postSuccess(callback);
    }

    protected void postFailure(Callback<?> callback) {
        timerHandler.removeCallbacks(timeoutTask);
        loading = false;
        completed = true;
        callback.deliver(stale);
    }

    protected void dispatchError(Callback<?> callback) {
        postFailure(callback);
    }

    /**
     * Ends the request without marking it stale: an error sent right after still arrives.
     */
    protected void cancel() {
        timerHandler.removeCallbacks(timeoutTask);
        loading = false;
    }

    protected void onLoadRejected() {
        cancel();
    }

    /**
     * The request took longer than the timer: later results are delivered as stale.
     */
    protected void onTimeout() {
        loading = false;
        completed = true;
        stale = true;
    }

    /**
     * The timer's entry: the FAN and Appnext wrappers report here, the Google ones in onTimeout.
     */
    protected void notifyFailure() {
        onTimeout();
    }

    /**
     * Drops the pending request: the timer stops and a result still to come is stale.
     */
    public void flush() {
        timerHandler.removeCallbacks(timeoutTask);
        if (loading) {
            stale = true;
        }
        loading = false;
    }

    public void release() {
        flush();
    }

    /**
     * The shown ad was closed; it can no longer be shown.
     */
    protected void onClosed() {
        loaded = false;
        loading = false;
    }

    protected void onAdFinished() {
        onClosed();
    }

    public void reset() {
        flush();
        onClosed();
    }

    public void destroy() {
        reset();
    }
}
