package stubmedia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the device's media framework (MediaExtractor, MediaPlayer and
 * MediaMetadataRetriever), whose Robolectric versions read no file. These Robolectric shadows
 * answer for any real file from the machine's ffprobe (and ffmpeg for pictures), with only what
 * the app and Glide call. src/test/resources/robolectric.properties registers them for every run.
 */
public final class MediaFramework {
  private static final String[][] MIME_TYPES = {{"mp3", "audio/mpeg"},
      {"aac", "audio/mp4a-latm"}, {"vorbis", "audio/vorbis"}, {"opus", "audio/opus"},
      {"flac", "audio/flac"}, {"amr_nb", "audio/3gpp"}, {"amr_wb", "audio/amr-wb"},
      {"h264", "video/avc"}, {"hevc", "video/hevc"}, {"mpeg4", "video/mp4v-es"},
      {"h263", "video/3gpp"}, {"vp8", "video/x-vnd.on2.vp8"}, {"vp9", "video/x-vnd.on2.vp9"},
      {"av1", "video/av01"}};
  /** The containers a device's extractors read (ffprobe's first format name); AVI, ASF/WMA, FLV are not. */
  private static final List<String> CONTAINERS = Arrays.asList("mov", "matroska", "mp3", "aac", "ogg",
      "wav", "flac", "amr", "mpegts");

  private MediaFramework() {
  }

  /** MediaExtractor: a track per audio or video stream (cover pictures are none). */
  @Implements(MediaExtractor.class)
  public static class Extractor {
    private final List<MediaFormat> tracks = new ArrayList<>();

    @Implementation
    protected void setDataSource(String path) throws IOException {
      JSONObject probe = probe(path);
      tracks.clear();
      for (JSONObject stream : streams(probe, "")) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mimeType(stream));
        format.setLong(MediaFormat.KEY_DURATION, Math.round(1_000_000 * stream.optDouble("duration",
            probe.optJSONObject("format").optDouble("duration", 0))));
        if (stream.has("bit_rate")) {
          format.setInteger(MediaFormat.KEY_BIT_RATE, stream.optInt("bit_rate"));
        }
        if (stream.has("width")) {
          format.setInteger(MediaFormat.KEY_WIDTH, stream.optInt("width"));
          format.setInteger(MediaFormat.KEY_HEIGHT, stream.optInt("height"));
          String[] rate = stream.optString("avg_frame_rate", "0/0").split("/");
          if (Integer.parseInt(rate[1]) > 0) {
            format.setInteger(MediaFormat.KEY_FRAME_RATE,
                Math.round(Float.parseFloat(rate[0]) / Integer.parseInt(rate[1])));
          }
        } else {
          format.setInteger(MediaFormat.KEY_SAMPLE_RATE, stream.optInt("sample_rate"));
          format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, stream.optInt("channels"));
        }
        tracks.add(format);
      }
    }

    @Implementation
    protected int getTrackCount() {
      return tracks.size();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
      return tracks.get(index);
    }
  }

  /** MediaPlayer: Robolectric's player, given the file's duration when its path is set. */
  @Implements(MediaPlayer.class)
  public static class Player extends ShadowMediaPlayer {
    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
      long ms = Math.round(1000 * probe(path).optJSONObject("format").optDouble("duration", 0));
      addMediaInfo(DataSource.toDataSource(path), new MediaInfo((int) ms, 0));
      super.setDataSource(path);
    }
  }

  /** MediaMetadataRetriever: tags, duration and size, the cover picture and video frames. */
  @Implements(MediaMetadataRetriever.class)
  public static class Retriever {
    private String path;
    private JSONObject probe;

    @Implementation
    protected void setDataSource(String path) {
      try {
        probe = probe(path);
        this.path = path;
      } catch (IOException e) {
        throw new IllegalArgumentException(e);
      }
    }

    /** Glide's video decoder hands the file over as a descriptor: its path is read from /proc. */
    @Implementation
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
      try {
        Field number = FileDescriptor.class.getDeclaredField("fd");
        number.setAccessible(true);
        setDataSource(Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number.getInt(fd)))
            .toString());
      } catch (ReflectiveOperationException | IOException e) {
        throw new IllegalArgumentException(e);
      }
    }

    @Implementation
    protected String extractMetadata(int key) {
      List<JSONObject> videos = streams(probe, "video");
      JSONObject video = videos.isEmpty() ? new JSONObject() : videos.get(0);
      switch (key) {
        case MediaMetadataRetriever.METADATA_KEY_TITLE:
          return tag("title");
        case MediaMetadataRetriever.METADATA_KEY_ARTIST:
          return tag("artist");
        case MediaMetadataRetriever.METADATA_KEY_ALBUM:
          return tag("album");
        case MediaMetadataRetriever.METADATA_KEY_GENRE:
          return tag("genre");
        case MediaMetadataRetriever.METADATA_KEY_DATE:
          return tag("creation_time") != null ? tag("creation_time") : tag("date");
        case MediaMetadataRetriever.METADATA_KEY_DURATION:
          return String.valueOf(Math.round(1000 * probe.optJSONObject("format")
              .optDouble("duration", 0)));
        case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
          return video.has("width") ? video.optString("width") : null;
        case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
          return video.has("height") ? video.optString("height") : null;
        case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
          return video.has("width") ? video.optJSONObject("tags") != null
              ? video.optJSONObject("tags").optString("rotate", "0") : "0" : null;
        default:
          return null;
      }
    }

    /** The picture a music file carries (an attached picture stream), as stored. */
    @Implementation
    protected byte[] getEmbeddedPicture() {
      JSONArray streams = probe.optJSONArray("streams");
      for (int i = 0; i < streams.length(); i++) {
        JSONObject stream = streams.optJSONObject(i);
        if (stream.optJSONObject("disposition").optInt("attached_pic") == 1) {
          byte[] picture = run("/usr/bin/ffmpeg", "-v", "error", "-i", path, "-map",
              "0:" + stream.optInt("index"), "-c", "copy", "-f", "image2pipe", "-");
          return picture == null || picture.length == 0 ? null : picture;
        }
      }
      return null;
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
      return frame(timeUs, "null");
    }

    @Implementation
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height) {
      return frame(timeUs, "scale=" + width + ":" + height);
    }

    /** The video frame at the time (microseconds; a negative time is the first frame). */
    private Bitmap frame(long timeUs, String filter) {
      List<JSONObject> videos = streams(probe, "video");
      if (videos.isEmpty()) {
        return null;
      }
      byte[] png = run("/usr/bin/ffmpeg", "-v", "error", "-ss", String.valueOf(Math.max(0, timeUs)
          / 1_000_000.0), "-i", path, "-map", "0:" + videos.get(0).optInt("index"), "-frames:v", "1",
          "-vf", filter, "-f", "image2pipe", "-c:v", "png", "-");
      return png == null || png.length == 0 ? null
          : BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /** A tag of the file, or else of its first stream that has it; null when none has. */
    private String tag(String name) {
      JSONObject tags = probe.optJSONObject("format").optJSONObject("tags");
      if (tags != null && tags.has(name)) {
        return tags.optString(name);
      }
      for (JSONObject stream : streams(probe, "")) {
        if (stream.optJSONObject("tags") != null && stream.optJSONObject("tags").has(name)) {
          return stream.optJSONObject("tags").optString(name);
        }
      }
      return null;
    }
  }

  /** ffprobe's streams and format of a file; an IOException when a device reads no stream of it. */
  static JSONObject probe(String path) throws IOException {
    byte[] out = run("/usr/bin/ffprobe", "-v", "error", "-show_streams", "-show_format", "-of",
        "json", path);
    try {
      JSONObject probe = new JSONObject(new String(out == null ? new byte[0] : out, "UTF-8"));
      if (probe.getJSONArray("streams").length() == 0 || !CONTAINERS.contains(
          probe.getJSONObject("format").getString("format_name").split(",")[0])) {
        throw new IOException("no extractor for " + path);
      }
      return probe;
    } catch (JSONException e) {
      throw new IOException("cannot read " + path, e);
    }
  }

  /**
   * The audio or video streams of a probe whose type starts with the given one ("" for both),
   * cover pictures left out.
   */
  static List<JSONObject> streams(JSONObject probe, String type) {
    List<JSONObject> found = new ArrayList<>();
    JSONArray streams = probe.optJSONArray("streams");
    for (int i = 0; i < streams.length(); i++) {
      JSONObject stream = streams.optJSONObject(i);
      String codecType = stream.optString("codec_type");
      if ((codecType.equals("audio") || codecType.equals("video")) && codecType.startsWith(type)
          && stream.optJSONObject("disposition").optInt("attached_pic") == 0) {
        found.add(stream);
      }
    }
    return found;
  }

  static String mimeType(JSONObject stream) {
    String codec = stream.optString("codec_name");
    for (String[] pair : MIME_TYPES) {
      if (pair[0].equals(codec)) {
        return pair[1];
      }
    }
    return codec.startsWith("pcm_") ? "audio/raw" : stream.optString("codec_type") + "/" + codec;
  }

  /** What the program writes to its standard output, or null when it fails. */
  static byte[] run(String... command) {
    try {
      Process process = new ProcessBuilder(command)
          .redirectError(ProcessBuilder.Redirect.DISCARD).start();
      byte[] out = process.getInputStream().readAllBytes();
      return process.waitFor() == 0 ? out : null;
    } catch (IOException | InterruptedException e) {
      return null;
    }
  }
}
