package unnamed;

/**
 * Where the app's servers are: urlPrefix, then a host name (dl2., video2mp3., mad.), then domain.
 * It points at this machine: stubs/hosts maps those host names to 127.0.0.1, and
 * stubserver.DownloadServer serves the ffmpeg download on this port (or sets domain to the port it
 * got when this one is taken).
 */
public class ServerConfig {
    public static String urlPrefix = "http://";
    public static String domain = "localhost:8642";
}
