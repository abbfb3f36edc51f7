/*
 * Reads media properties from a file into AudioParameters or VideoParameters, using MediaExtractor
 * for the track formats. Each reader returns null when the file does not exist. When the wanted
 * track is present, it builds the result from that track's format. Otherwise, or on any throwable,
 * it falls back to a default object built only from the file name, size and modification time.
 * Audio reads also pull tag text through MediaMetadataRetriever. Every extractor that gets created
 * is released in a finally block.
 */
package unnamed;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.landaria.videoeditor.videotomp3.model.AudioParameters;
import com.landaria.videoeditor.videotomp3.model.VideoParameters;

import java.io.File;

public class MediaInfoReader {
    /**
     * Wraps the path in a File and delegates.
     */
    public static AudioParameters readAudioParameters(String filePath, String defaultFallbackExt) {
        return readAudioParameters(new File(filePath), defaultFallbackExt);
    }

    public static AudioParameters readAudioParameters(File file, String defaultFallbackExt) {
        String mimeType = null;
        // Stays null when the file is missing, and that null is what the caller receives.
        AudioParameters params = null;

        MediaExtractor extractor = null;
        boolean isAAC = false;
        long duration;
        int bitrate, sampleRate, channels;
        String format;
        try {
            if (file.exists()) {
                extractor = new MediaExtractor();
                // A throwable from here on, such as setDataSource failing on an unreadable file,
                // is caught and replaced by defaults.
                extractor.setDataSource(file.getPath());
                MediaFormat audio = MediaTrackUtils.getAudioFormat(extractor);
                if (audio != null) {
                    isAAC = MediaTrackUtils.isAacFormat(audio);

                    if (audio.containsKey(MediaFormat.KEY_MIME)) {
                        mimeType = audio.getString(MediaFormat.KEY_MIME);
                    }

                    if (audio.containsKey(MediaFormat.KEY_DURATION)) {
                        // KEY_DURATION is in microseconds and is divided by 1000 at configure, so
                        // a 3,000,000 µs track is stored as 3000 ms.
                        duration = audio.getLong(MediaFormat.KEY_DURATION);
                    } else {
                        duration = 0L;
                    }

                    if (audio.containsKey(MediaFormat.KEY_BIT_RATE)) {
                        // Bits per second become kbps by integer division, e.g. 128000 gives 128
                        // and 127999 gives 127; a missing key assumes 96.
                        bitrate = audio.getInteger(MediaFormat.KEY_BIT_RATE) / 1000;
                    } else {
                        bitrate = 96;
                    }

                    // A missing sample rate or channel count falls back to 44100 and 2.
                    if (audio.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                        sampleRate = audio.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    } else {
                        sampleRate = 44100;
                    }

                    if (audio.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                        channels = audio.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    } else {
                        channels = 2;
                    }

                    // The format comes from the extension, not the MIME type; a file "song" with
                    // fallback "mp3" gives "mp3".
                    format = FileNames.getExtension(file.getPath(), defaultFallbackExt);

                    params = new AudioParameters();
                    params.setLastModified(file.lastModified());
                    params.setChannels(channels);
                    // E.g. extension mp3 with MIME "audio/mpeg" gives "mp3 (mp3)"; an unmapped
                    // MIME contributes its subtype.
                    params.setCodecName(format + " (" + MimeCodecMap.getAudioCodec(mimeType) + ")");
                    // Bitrate and sample rate are passed as strings with units appended, e.g.
                    // "128kbps" and "44100Hz".
                    params.configure(file.getPath(), file.getName(), format,
                            bitrate + "kbps", sampleRate + "Hz",
                            duration / 1000L, file.length(), true, isAAC);

                    // loadMetadata opens the path from params.getFilePath(); if it fails, the
                    // values set above stay as they are.
                    loadMetadata(params);
                } else {
                    params = defaultAudioParameters(file, defaultFallbackExt);
                }
            }
        } catch (Throwable ignored) {
            // A throwable from the extractor or the setup above, Errors included, discards any
            // partial work in favour of defaults.
            params = defaultAudioParameters(file, defaultFallbackExt);
        } finally {
            if (extractor != null) {
                try {
                    // Release failures are ignored so they cannot replace the computed result.
                    extractor.release();
                } catch (Throwable ignored) {

                }
            }
        }
        return params;
    }

    /**
     * Fallback when there is no audio format or reading failed: mono, "24kbps", "44100Hz", zero
     * duration and a codec taken from the extension alone, e.g. "oga" gives "oga(flac)" and "mp3"
     * gives "mp3()".
     */
    private static AudioParameters defaultAudioParameters(File file, String defaultFallbackExt) {
        AudioParameters params;
        String format = FileNames.getExtension(file.getPath(), defaultFallbackExt);
        params = new AudioParameters();
        params.setLastModified(file.lastModified());
        params.setChannels(1);
        params.setCodecName(format + "(" + MimeCodecMap.getExtensionCodec(format) + ")");
        params.configure(file.getPath(), file.getName(), format, "24kbps", "44100Hz", 0L, file.length(), false, false);
        return params;
    }

    /**
     * Copies the title, album, artist and genre tags into params; a throwable skips the remaining
     * copies, and the retriever is still released.
     */
    private static void loadMetadata(AudioParameters params) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(params.getFilePath());
            params.setLabel(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            params.setOutputName(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
            params.setSourcePath(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            params.setStartTime(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
        } catch (Throwable ignored) {

        }

        // The release sits outside the try so it also runs after a failed extraction; retriever is
        // null only if its constructor threw.
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Throwable ignored) {

            }
        }
    }

    public static VideoParameters readVideoParameters(String filePath, String defaultFormatName) {
        return readVideoParameters(new File(filePath), defaultFormatName);
    }

    /**
     * Width, height and frame rate default to 0 when absent, and the audio track only contributes
     * to the codec name and the audio flags.
     */
    public static VideoParameters readVideoParameters(File file, String defaultFormatName) {
        String videoMime, audioMime;
        VideoParameters params = null;
        MediaExtractor extractor = null;
        boolean aacAudio = false;
        long duration;
        int width, height, framerate;
        String format;
        try {
            if (file.exists()) {
                extractor = new MediaExtractor();
                extractor.setDataSource(file.getPath());

                MediaFormat video = MediaTrackUtils.getVideoFormat(extractor);
                MediaFormat audio = MediaTrackUtils.getAudioFormat(extractor);
                // Without a video format the whole result is the default object, even when an
                // audio track exists.
                if (video != null) {
                    if (video.containsKey(MediaFormat.KEY_MIME)) {
                        videoMime = video.getString(MediaFormat.KEY_MIME);
                    } else {
                        videoMime = null;
                    }

                    if (video.containsKey(MediaFormat.KEY_DURATION)) {
                        duration = video.getLong(MediaFormat.KEY_DURATION);
                    } else {
                        duration = 0L;
                    }

                    if (video.containsKey(MediaFormat.KEY_WIDTH)) {
                        width = video.getInteger(MediaFormat.KEY_WIDTH);
                    } else {
                        width = 0;
                    }

                    if (video.containsKey(MediaFormat.KEY_HEIGHT)) {
                        height = video.getInteger(MediaFormat.KEY_HEIGHT);
                    } else {
                        height = 0;
                    }

                    if (video.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        framerate = video.getInteger(MediaFormat.KEY_FRAME_RATE);
                    } else {
                        framerate = 0;
                    }

                    format = FileNames.getExtension(file.getPath(), defaultFormatName);

                    params = new VideoParameters();
                    params.setFilePath(file.getPath());
                    params.setFileName(file.getName());
                    params.setMimeType(format);
                    params.setFileSize(file.length());
                    params.setLastModified(file.lastModified());
                    // Microseconds to milliseconds, e.g. 90,500,000 becomes 90500.
                    params.setDuration(duration / 1000L);
                    params.setWidth(width);
                    params.setHeight(height);
                    params.setFrameRate(framerate);
                    StringBuilder codecNameBuilder = new StringBuilder();
                    // Produces e.g. "mp4 (h264, aac)", or "mp4 (h264, ...)" when there is no audio
                    // track.
                    codecNameBuilder.append(format).append(" (")
                            .append(MimeCodecMap.getVideoCodec(videoMime));
                    if (audio != null) {
                        if (audio.containsKey(MediaFormat.KEY_MIME)) {
                            audioMime = audio.getString(MediaFormat.KEY_MIME);
                        } else {
                            audioMime = null;
                        }
                        codecNameBuilder.append(", ").append(MimeCodecMap.getAudioCodec(audioMime))
                                .append(")");

                        // The AAC flag is true only for an AAC track. Other audio codecs leave
                        // it false.
                        aacAudio = MediaTrackUtils.isAacFormat(audio);
                        // hasAudio and the AAC flag are set only in this branch, so results
                        // without audio keep VideoParameters' own initial values.
                        params.setHasAudio(true);
                        params.setAacAudio(aacAudio);
                    } else {
                        codecNameBuilder.append(", ...)");
                    }
                    params.setCodecName(codecNameBuilder.toString());
                } else {
                    params = defaultVideoParameters(file, defaultFormatName);
                }
            }
        } catch (Throwable ignored) {
            // As with audio, partial values from a failed read are dropped for the default object.
            params = defaultVideoParameters(file, defaultFormatName);
        } finally {
            if (extractor != null) {
                try {
                    extractor.release();
                } catch (Throwable ignored) {

                }
            }
        }

        return params;
    }

    /**
     * Fallback for a missing video track or a failed read: codec text like "mp4 (..., ...)",
     * "96kbps", "44100Hz", zero duration and false for both trailing flags.
     */
    private static VideoParameters defaultVideoParameters(File file, String defaultFormatName) {
        VideoParameters params;
        String format = FileNames.getExtension(file.getPath(), defaultFormatName);

        params = new VideoParameters();
        params.setLastModified(file.lastModified());
        params.setCodecName(format + " (..., ...)");
        params.configure(file.getPath(), file.getName(), format, "96kbps", "44100Hz", 0L, file.length(), false, false);
        return params;
    }
}
