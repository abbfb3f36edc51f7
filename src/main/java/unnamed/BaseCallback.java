package unnamed;

/**
 * Run events shared by every ffmpeg listener: onStart when a command begins, onCancel when it is
 * cancelled, and onFinish once at the very end of every run.
 */
public interface BaseCallback {
    void onStart();

    void onCancel();

    void onFinish();
}
