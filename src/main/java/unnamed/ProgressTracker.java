/*
 * Turns FFmpeg console text into a percentage. Each onOutput chunk is scanned for a "Duration:"
 * stamp while the total is unknown, and for a "time=" stamp while progress is below 100.
 * onProgress then reports the current values. onFinish forces 100 and reports the duration.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProgressTracker extends FFmpegListenerAdapter {
    /**
     * Total length in milliseconds; a value of 0 or less means it is learned from the output.
     */
    private float duration;
    private float progress;
    private long processedTime;

    public ProgressTracker(float duration) {
        this.duration = duration;
    }

    @Override
    public final void onFinish(String output) {
        super.onFinish(output);
        progress = 100;
        onProgress(progress, processedTime);
        // Falls back to the last processed time when no duration was given or parsed.
        onDuration(duration > 0 ? (long) duration : processedTime);
    }

    @Override
    public final void onOutput(String output) {
        super.onOutput(output);

        parseProgress(output);
        onProgress(progress, processedTime);
    }

    private void parseProgress(String output) {
        float p, newTime;
        Matcher matcher;
        Pattern pattern;

        if (duration <= 0) {
            pattern = Pattern.compile("Duration:(\\s*)(\\d{2}):(\\d{2}):(\\d{2})(\\.\\d{2})");
            matcher = pattern.matcher(output);
            if (matcher.find()) {
                // E.g. "Duration: 00:01:30.50" gives 90000 + 500 = 90500 ms.
                duration = (ParseUtils.parseInt(matcher.group(2), 0) * 3600
                        + ParseUtils.parseInt(matcher.group(3), 0) * 60
                        + ParseUtils.parseInt(matcher.group(4), 0)) * 1000.0f
                        + (int) (ParseUtils.parseFloat(matcher.group(5), 0f) * 1000.0f);
            }
        }

        if (progress < 100) {
            pattern = Pattern.compile("time=(\\d{2}):(\\d{2}):(\\d{2})(\\.\\d{2})");
            matcher = pattern.matcher(output);
            if (matcher.find()) {
                newTime = (ParseUtils.parseInt(matcher.group(1), 0) * 3600
                        + ParseUtils.parseInt(matcher.group(2), 0) * 60
                        + ParseUtils.parseInt(matcher.group(3), 0)) * 1000.0f
                        + (int) (ParseUtils.parseFloat(matcher.group(4), 0f) * 1000.0f);
                // A zero stamp keeps the previous value rather than resetting it.
                processedTime = newTime > 0 ? (long) newTime : processedTime;
                if (duration > 0 && newTime > 0) {
                    // E.g. time=00:00:45.25 against 90500 ms gives 45250 / 90500 * 100 = 50; any
                    // overshoot is clamped to 100.
                    p = (newTime / duration) * 100;
                    progress = p > 100 ? 100 : p;
                }
            }
        }
    }

    public void onProgress(float progress, long processedTime) {

    }

    public void onDuration(long duration) {

    }
}
