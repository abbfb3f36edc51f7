// Stands in for the app maker's download server (dl2.<ServerConfig.domain>): serves this machine's
// ffmpeg executable (Debian's ffmpeg package) at the path UrlBuilder.downloadUrl() names, 404
// elsewhere, on loopback only. The README's start and the tests that need ffmpeg call start().
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import unnamed.ServerConfig;

public final class DownloadServer {
    static final String PATH = "/com.landaria.videoeditor.videotomp3/x86/ffmpeg";
    static final File FFMPEG = new File("/usr/bin/ffmpeg");

    private static HttpServer server;

    private DownloadServer() {}

    /**
     * Starts the server once, on the port ServerConfig.domain names; when that port is taken (e.g.
     * by another run's server), on a free port that ServerConfig.domain then names.
     */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        String domain = ServerConfig.domain;
        int port = Integer.parseInt(domain.substring(domain.lastIndexOf(':') + 1));
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try {
            server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        } catch (BindException e) {
            server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            ServerConfig.domain = "localhost:" + server.getAddress().getPort();
        }
        server.createContext("/", exchange -> {
            try {
                if (PATH.equals(exchange.getRequestURI().getPath()) && FFMPEG.isFile()) {
                    exchange.sendResponseHeaders(200, FFMPEG.length());
                    try (OutputStream out = exchange.getResponseBody()) {
                        Files.copy(FFMPEG.toPath(), out);
                    }
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
    }
}
