/*
 * Resolves MIME types and file extensions to short codec names through three static tables filled
 * once in the static initializer. Audio and video lookups fall back to the MIME subtype when the
 * exact type is not listed. Every lookup returns "" rather than null when nothing matches, so
 * callers can concatenate or compare the result directly.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MimeCodecMap {
    /**
     * ConcurrentHashMap rejects null keys, which is why each lookup checks for null first.
     */
    private static final Map<String, String> audioCodecs = new ConcurrentHashMap<>();
    private static final Map<String, String> extensionCodecs = new ConcurrentHashMap<>();
    private static final Map<String, String> videoCodecs = new ConcurrentHashMap<>();

    static {
        // AAC
        audioCodecs.put("audio/aac", "aac");
        audioCodecs.put("audio/x-aac", "aac");
        audioCodecs.put("audio/aacp", "aac");
        audioCodecs.put("audio/3gpp", "aac");
        audioCodecs.put("audio/3gpp2", "aac");
        audioCodecs.put("audio/mp4", "aac");
        audioCodecs.put("audio/mp4a", "aac");
        audioCodecs.put("audio/amr-wb", "aac");
        audioCodecs.put("audio/mp4a-latm", "aac");
        audioCodecs.put("audio/mpeg4-generic", "aac");
        audioCodecs.put("audio/m4a", "aac");

        // VORBIS
        audioCodecs.put("audio/ogg", "vorbis");

        // MP3
        audioCodecs.put("audio/mpeg", "mp3");

        // FLAC
        audioCodecs.put("audio/oga", "flac");
        audioCodecs.put("audio/flac", "flac");

        // WAV
        audioCodecs.put("audio/wav", "wav");
        audioCodecs.put("audio/x-wav", "wav");

        // WMA
        audioCodecs.put("audio/wma", "wma");
        audioCodecs.put("audio/x-ms-wma", "wma");
        audioCodecs.put("audio/x-ms-wmx", "wmx");

        // Extensions
        extensionCodecs.put("oga", "flac");

        // H263
        videoCodecs.put("video/3gpp", "h263");

        // H264
        videoCodecs.put("video/avc", "h264");
        videoCodecs.put("video/avc1", "h264");

        // H265
        videoCodecs.put("video/hevc", "h265");
    }

    public static boolean isAac(String mimeType) {
        // getAudioCodec gives "" for null or unknown input, so this is false there; e.g.
        // "audio/mp4a-latm" gives true and "audio/opus" gives false.
        return getAudioCodec(mimeType).equals("aac");
    }

    public static String getExtensionCodec(String extension) {
        // Exact, case-sensitive match: "oga" gives "flac", while "OGA" or "mp3" gives "".
        return extension != null && extensionCodecs.containsKey(extension)
                ? extensionCodecs.get(extension) : "";
    }

    public static String getAudioCodec(String mimeType) {
        if (mimeType != null) {
            if (audioCodecs.containsKey(mimeType)) {
                return audioCodecs.get(mimeType);
            } else {
                // Unlisted types fall back to the subtype, e.g. "audio/opus" gives "opus"; a
                // string without a slash gives "".
                String[] type = mimeType.split("/");
                if (type.length > 1) {
                    return type[1];
                }
            }
        }
        return "";
    }

    public static String getVideoCodec(String mimeType) {
        if (mimeType != null) {
            if (videoCodecs.containsKey(mimeType)) {
                return videoCodecs.get(mimeType);
            } else {
                // Same fallback as audio, e.g. "video/x-vnd.on2.vp9" gives "x-vnd.on2.vp9".
                String[] type = mimeType.split("/");
                if (type.length > 1) {
                    return type[1];
                }
            }
        }
        return "";
    }
}
