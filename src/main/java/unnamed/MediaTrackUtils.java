/*
 * Finds tracks in a MediaExtractor by MIME prefix. The get methods only read formats, while
 * selectFormat also selects a track, which changes what the extractor reads next; all need the
 * extractor's data source set first.
 */
package unnamed;

import android.media.MediaExtractor;
import android.media.MediaFormat;

public class MediaTrackUtils {

    public static MediaFormat getAudioFormat(MediaExtractor extractor) {
        return getTrackFormat(extractor, "audio/");
    }

    public static MediaFormat getVideoFormat(MediaExtractor extractor) {
        return getTrackFormat(extractor, "video/");
    }

    // The first track whose mime type starts with the prefix, or null.
    private static MediaFormat getTrackFormat(MediaExtractor extractor, String mimePrefix) {
        // Tracks are scanned by index, so with two audio tracks the one at the lower index wins.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return format;
            }
        }
        return null;
    }

    /**
     * Selects the first audio track, else the first track, and returns its format; null when the
     * file has no track.
     */
    public static MediaFormat selectFormat(MediaExtractor extractor) {
        int count = extractor.getTrackCount();
        for (int i = 0; i < count; i++) {
            // e.g. video/avc at index 0 and audio/mp4a-latm at 1: track 1 is selected and its
            // format returned.
            if (isAudio(extractor.getTrackFormat(i))) {
                extractor.selectTrack(i);
                return extractor.getTrackFormat(i);
            }
        }
        if (count > 0) {
            // No audio track: track 0 is selected whatever its type.
            extractor.selectTrack(0);
            return extractor.getTrackFormat(0);
        }
        return null;
    }

    public static boolean isAudio(MediaFormat format) {
        String mime = format != null ? format.getString(MediaFormat.KEY_MIME) : null;
        return mime != null && mime.startsWith("audio/");
    }

    public static boolean isAacFormat(MediaFormat format) {
        // A null format is never AAC; the MIME check itself is left to MimeCodecMap.
        return format != null && MimeCodecMap.isAac(format.getString(MediaFormat.KEY_MIME));
    }
}
