/*
 * Builds a MediaInfo by running regular expressions over each line of FFmpeg output passed to
 * onOutput, picking up duration, video codec, size and frame rate, and audio codec, sample rate,
 * channels and bitrate. Each group of fields is parsed only while its key field is still unset, so
 * the first matching line wins and later lines cannot overwrite it. An error or onFinish(String)
 * marks the info prepared, and getMediaInfo hands the same live object to subclasses.
 */
package unnamed;

import android.text.TextUtils;

import com.landaria.videoeditor.videotomp3.model.MediaInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FfmpegOutputParser extends FFmpegListenerAdapter {

    private MediaInfo mediaInfo;

    public FfmpegOutputParser() {
        mediaInfo = new MediaInfo();
    }

    @Override
    public final void onError(String message) {
        super.onError(message);
        // Error text goes through the same parsing as normal output, so any details in it still
        // reach mediaInfo.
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

        if (mediaInfo.getDurationMs() <= 0) {
            // For "Duration: 00:01:05.50", groups 2 to 4 are 00, 01 and 05 and group 5 is ".50";
            // with the fraction read as 0.5, the result is (0*3600 + 60 + 5)*1000 + 500 = 65500
            // ms.
            Pattern time = Pattern.compile("Duration:(\\s*)(\\d{2}):(\\d{2}):(\\d{2})(\\.\\d{2})");
            Matcher timeMatcher = time.matcher(message);
            if (timeMatcher.find()) {
                int hours = ParseUtils.parseInt(timeMatcher.group(2), 0);
                int min = ParseUtils.parseInt(timeMatcher.group(3), 0);
                int sec = ParseUtils.parseInt(timeMatcher.group(4), 0);
                int ms = (int) (ParseUtils.parseFloat(timeMatcher.group(5), 0) * 1000);
                mediaInfo.setDurationMs(((long) ((hours * 3600 + min * 60 + sec) * 1000 + ms)));
            }
        }

        if (TextUtils.isEmpty(mediaInfo.getVideoCodec())) {
            Pattern vcodec = Pattern.compile("Stream(.*)Video:(\\s*)(\\w*)(,|\\s*)");
            Matcher vcodecMatcher = vcodec.matcher(message);
            if (vcodecMatcher.find()) {
                mediaInfo.setVideoCodec(vcodecMatcher.group(3));
                //wxh
                Pattern vsize = Pattern.compile("(\\d{3,4})x(\\d{3,4})");
                Matcher vsizeMatcher = vsize.matcher(message);
                if (vsizeMatcher.find()) {
                    mediaInfo.setWidth(ParseUtils.parseInt(vsizeMatcher.group(1), 0));
                    mediaInfo.setHeight(ParseUtils.parseInt(vsizeMatcher.group(2), 0));
                }
                //fps
                Pattern fps = Pattern.compile("(.*),(\\s*)(.*)(\\s*)fps");
                Matcher fpsMatcher = fps.matcher(message);
                if (fpsMatcher.find()) {
                    String decimal = fpsMatcher.group(3);
                    // A "k" is replaced by "024", so "1k" becomes "1024".
                    if (decimal.contains("k")) {
                        decimal = decimal.replace("k", "024");
                    }
                    mediaInfo.setFrameRate(Math.round(ParseUtils.parseFloat(decimal, 0)));
                }
            }
        }

        if (TextUtils.isEmpty(mediaInfo.getAudioCodec())) {
            Pattern acodec = Pattern.compile("Stream(.*)Audio:(\\s*)(\\w*)(,|\\s*)");
            Matcher acodecMatcher = acodec.matcher(message);
            if (acodecMatcher.find()) {
                mediaInfo.setAudioCodec(acodecMatcher.group(3));
                // A substring test, so any codec name containing "aac" sets the flag.
                mediaInfo.setAacCodec(StringUtils.contains(mediaInfo.getAudioCodec(), "aac"));
                mediaInfo.setHasAudio(true);
                Pattern freq = Pattern.compile("(.*),(\\s*)(.*)(\\s*)Hz");
                Matcher freqMatcher = freq.matcher(message);
                if (freqMatcher.find()) {
                    mediaInfo.setFrequency(ParseUtils.parseInt(freqMatcher.group(3), 0));
                }
                // The 2 to 6 characters between "Hz," and the next comma name the layout; "stereo"
                // or anything containing "5." such as 5.1 gives 2 channels, anything else, e.g.
                // "mono", gives 1.
                Pattern channel = Pattern.compile("(.*)Hz,(\\s*)(.{2,6}),");
                Matcher channelMatcher = channel.matcher(message);
                if (channelMatcher.find()) {
                    boolean isStereo = StringUtils.contains(channelMatcher.group(3), "stereo") || StringUtils.contains(channelMatcher.group(3), "5.");
                    mediaInfo.setChannel(isStereo ? 2 : 1);
                }
                // Only a 2- or 3-digit kb/s value is taken, e.g. 128 from ", 128 kb/s"; without
                // one, the number in text like "(24 bit)" is used, and otherwise 96.
                Pattern bitrate = Pattern.compile("(.*),(\\s*)(\\d{2,3})(\\s*)kb/s");
                Matcher bitrateMatcher = bitrate.matcher(message);
                if (bitrateMatcher.find()) {
                    mediaInfo.setBitrate(ParseUtils.parseInt(bitrateMatcher.group(3), 0));
                } else {
                    Pattern bit = Pattern.compile("\\((\\d{2,3})(\\s*)bit\\)");
                    Matcher bitMatcher = bit.matcher(message);
                    if (bitMatcher.find()) {
                        mediaInfo.setBitrate(ParseUtils.parseInt(bitMatcher.group(1), 0));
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
