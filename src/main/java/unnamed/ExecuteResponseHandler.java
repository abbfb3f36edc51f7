package unnamed;

/**
 * Listener for one ffmpeg command that ignores every event. SaveService passes it when it needs
 * no result and overrides only onFinish(String) and onError(String) otherwise.
 */
public class ExecuteResponseHandler implements FFmpegListener {

    @Override
    public void onStart() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onFinish(String output) {
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onOutput(String output) {
    }
}
