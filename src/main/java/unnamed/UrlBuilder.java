/*
 * Builds two server URLs from ServerConfig's prefix and domain, adding fixed subdomains, paths and
 * a fixed package name. Nothing is URL-encoded, so every part must already be valid URL text.
 */
package unnamed;

import java.util.Locale;

public class UrlBuilder
{

    /**
     * Example result: the prefix, then video2mp3., the domain and
     * /api/action/?action_id=5&hl=en&version_code=9&pkg=com.landaria.videoeditor.videotomp3.
     * The language comes from the default locale at call time.
     */
    public static String actionUrl(final int actionId) {
        return new StringBuilder(ServerConfig.urlPrefix)
                .append("video2mp3.")
                .append(ServerConfig.domain)
                .append("/api/")
                .append("action/?action_id=")
                .append(actionId)
                .append("&hl=")
                .append(Locale.getDefault().getLanguage())
                .append("&version_code=")
                .append(9)
                .append("&pkg=")
                .append("com.landaria.videoeditor.videotomp3")
                .toString();
    }

    /**
     * The result is the prefix, dl2., the domain, a slash, the package name and /x86/ffmpeg, with
     * no query string.
     */
    public static String downloadUrl() {
        return new StringBuilder(ServerConfig.urlPrefix)
                .append("dl2.").append(ServerConfig.domain)
                .append("/").append("com.landaria.videoeditor.videotomp3")
                .append("/x86/ffmpeg")
                .toString();
    }
}
