package unnamed;

import android.text.TextUtils;

import com.landaria.videoeditor.videotomp3.model.MediaInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a MediaInfo from ffmpeg output, one message at a time. Each field is parsed only until it
 * has been set once.
 */
public class FfmpegOutputParser extends FFmpegListenerAdapter {

    private MediaInfo mediaInfo;

    public FfmpegOutputParser() {
        mediaInfo = new MediaInfo();
    }

    @Override
    public final void onError(String message) {
        // Error text is still parsed, and the result is marked prepared so waiters do not stall.
        super.onError(message);
        onOutput(message);
        mediaInfo.setPrepared(true);
    }

    @Override
    public final void onCancel() {

    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public final void onFinish(String message) {
        super.onFinish(message);
        mediaInfo.setPrepared(true);
    }

    @Override
    public final void onOutput(String message) {
        super.onOutput(message);

        // For example, "Duration: 00:03:25.50" gives (0*3600 + 3*60 + 25)*1000 + 500 = 205500 ms.
        // Fractions must have exactly two digits to match.
        if (mediaInfo.getDurationMs() <= 0) {
            Pattern time = Pattern.compile("Duration:(\\s*)(\\d{2}):(\\d{2}):(\\d{2})(\\.\\d{2})");
            Matcher m1 = time.matcher(message);
            if (m1.find()) {
                int hours = ParseUtils.parseInt(m1.group(2), 0);
                int min = ParseUtils.parseInt(m1.group(3), 0);
                int sec = ParseUtils.parseInt(m1.group(4), 0);
                int ms = (int) (ParseUtils.parseFloat(m1.group(5), 0) * 1000);
                mediaInfo.setDurationMs(((long) ((hours * 3600 + min * 60 + sec) * 1000 + ms)));
            }
        }

        if (TextUtils.isEmpty(mediaInfo.getVideoCodec())) {
            Pattern vcodec = Pattern.compile("Stream(.*)Video:(\\s*)(\\w*)(,|\\s*)");
            Matcher m2 = vcodec.matcher(message);
            if (m2.find()) {
                mediaInfo.setVideoCodec(m2.group(3));
                //wxh
                Pattern vsize = Pattern.compile("(\\d{3,4})x(\\d{3,4})");
                Matcher m3 = vsize.matcher(message);
                if (m3.find()) {
                    mediaInfo.setWidth(ParseUtils.parseInt(m3.group(1), 0));
                    mediaInfo.setHeight(ParseUtils.parseInt(m3.group(2), 0));
                }
                //fps
                Pattern fps = Pattern.compile("(.*),(\\s*)(.*)(\\s*)fps");
                Matcher m4 = fps.matcher(message);
                if (m4.find()) {
                    String decimal = m4.group(3);
                    // A "k" suffix becomes "024", so "1k" parses as 1024. Fractional rates are
                    // rounded, so 29.97 becomes 30.
                    if (decimal.contains("k")) {
                        decimal = decimal.replace("k", "024");
                    }
                    mediaInfo.setFrameRate(Math.round(ParseUtils.parseFloat(decimal, 0)));
                }
            }
        }

        if (TextUtils.isEmpty(mediaInfo.getAudioCodec())) {
            Pattern acodec = Pattern.compile("Stream(.*)Audio:(\\s*)(\\w*)(,|\\s*)");
            Matcher m5 = acodec.matcher(message);
            if (m5.find()) {
                mediaInfo.setAudioCodec(m5.group(3));
                // Any codec name containing "aac" sets the aac flag, and a matched Audio stream
                // always sets hasAudio.
                mediaInfo.setAacCodec(StringUtils.contains(mediaInfo.getAudioCodec(), "aac"));
                mediaInfo.setHasAudio(true);
                Pattern freq = Pattern.compile("(.*),(\\s*)(.*)(\\s*)Hz");
                Matcher m6 = freq.matcher(message);
                if (m6.find()) {
                    mediaInfo.setFrequency(ParseUtils.parseInt(m6.group(3), 0));
                }
                Pattern channel = Pattern.compile("(.*)Hz,(\\s*)(.{2,6}),");
                Matcher m7 = channel.matcher(message);
                if (m7.find()) {
                    // "stereo", or anything containing "5.", counts as 2 channels. Every other
                    // layout, such as "mono", counts as 1.
                    boolean isStereo = StringUtils.contains(m7.group(3), "stereo") || StringUtils.contains(m7.group(3), "5.");
                    mediaInfo.setChannel(isStereo ? 2 : 1);
                }
                // Only 2-3 digit rates match, such as "128 kb/s". A rate like "1411 kb/s" falls
                // through to the bit-depth form and then to 96.
                Pattern bitrate = Pattern.compile("(.*),(\\s*)(\\d{2,3})(\\s*)kb/s");
                Matcher m8 = bitrate.matcher(message);
                if (m8.find()) {
                    mediaInfo.setBitrate(ParseUtils.parseInt(m8.group(3), 0));
                } else {
                    Pattern bit = Pattern.compile("\\((\\d{2,3})(\\s*)bit\\)");
                    Matcher m9 = bit.matcher(message);
                    if (m9.find()) {
                        mediaInfo.setBitrate(ParseUtils.parseInt(m9.group(1), 0));
                    } else {
                        mediaInfo.setBitrate(96);
                    }
                }
            }
        }
    }

    protected MediaInfo getMediaInfo() {
        return mediaInfo;
    }
}
