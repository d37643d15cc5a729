// Stand-in for the five video sites (Facebook, Tune.pk, Instagram, Dailymotion, Vimeo), which can't be reached here;
// for the tests only. One HTTP server on 127.0.0.1 at a free port: it builds each site's video page, under
// /<site's host>/..., from the videos that its caller adds, in the form that the site's screen reads, and serves
// each video file, /files/<id>/<quality>.mp4, with its real length.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class VideoSites {
    final HttpServer server;
    final Map<String, String> titles = new HashMap<>();
    final Map<String, LinkedHashMap<String, Long>> files = new HashMap<>();

    public VideoSites() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        // a screen may read a file's headers and leave its body unread: each exchange gets its own thread
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    // a video with its qualities and their sizes in bytes, given in pairs: "720p", 5_000_000L, ...; none for a photo
    public void add(String id, String title, Object... qualitiesAndSizes) {
        LinkedHashMap<String, Long> sizes = new LinkedHashMap<>();
        for (int i = 0; i < qualitiesAndSizes.length; i += 2) {
            sizes.put((String) qualitiesAndSizes[i], (Long) qualitiesAndSizes[i + 1]);
        }
        titles.put(id, title);
        files.put(id, sizes);
    }

    public void stop() {
        server.stop(0);
    }

    String file(String id, String quality) {
        return url("/files/" + id + "/" + quality + ".mp4");
    }

    String page(String host, String id) {
        StringBuilder streams = new StringBuilder();
        String first = null;
        for (String quality : files.get(id).keySet()) {
            first = first == null ? quality : first;
            String url = file(id, quality);
            switch (host) {
                case "tune.pk":
                    streams.append(",{\"file\":\"").append(url).append("\",\"label\":\"").append(quality).append("\"}");
                    break;
                case "www.dailymotion.com":
                    streams.append(",\"").append(quality).append("\":[{\"type\":\"video/mp4\",\"url\":\"").append(url).append("\"}]");
                    break;
                case "vimeo.com":
                    streams.append(",{\"quality\":\"").append(quality).append("\",\"url\":\"").append(url).append("\"}");
                    break;
            }
        }
        String head = "<html><head><title>" + titles.get(id) + "</title>";
        switch (host) {
            case "m.facebook.com":
                return head + "</head><body>" + (first == null ? "" : "<div data-store='{\"videoID\":\"" + id + "\",\"src\":\""
                        + file(id, first).replace("/", "\\/") + "\",\"width\":400}'></div>") + "</body></html>";
            case "www.instagram.com":
                return head + (first == null ? "" : "<meta property=\"og:video\" content=\"" + file(id, first) + "\">")
                        + "</head><body></body></html>";
            case "tune.pk":
                return head + "<script>var player = {\"sources\":[" + streams.substring(1)
                        + "],\"configurations\":{\"autostart\":false}};</script></head><body></body></html>";
            case "www.dailymotion.com":
                return head + "<script>var config = {\"metadata\":{\"qualities\":{\"auto\":[{\"type\":\"application/x-mpegURL\",\"url\":\""
                        + url("/files/" + id + "/auto.m3u8") + "\"}]" + streams + "}}};</script></head><body></body></html>";
            default:
                return head + "<script>var config = {\"request\":{\"files\":{\"progressive\":[" + streams.substring(1)
                        + "]}}};</script></head><body></body></html>";
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        // /<host>/...: the id is Facebook's story_fbid, a file's or Vimeo's second segment, or the one after video/ or p/
        String[] path = exchange.getRequestURI().getPath().split("/");
        String id;
        switch (path.length < 3 ? "" : path[1]) {
            case "m.facebook.com":
                id = String.valueOf(exchange.getRequestURI().getQuery()).replaceAll(".*story_fbid=([^&]*).*", "$1");
                break;
            case "files":
            case "vimeo.com":
                id = path[2];
                break;
            default:
                id = path[Math.min(3, path.length - 1)];
        }
        try (OutputStream body = exchange.getResponseBody()) {
            if (!files.containsKey(id)) {
                exchange.sendResponseHeaders(404, -1);
            } else if (path[1].equals("files")) {
                Long size = files.get(id).get(path[3].replace(".mp4", ""));
                if (exchange.getRequestMethod().equals("HEAD")) {
                    exchange.getResponseHeaders().set("Content-Length", String.valueOf(size));
                    exchange.sendResponseHeaders(200, -1);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "video/mp4");
                exchange.sendResponseHeaders(200, size);
                byte[] chunk = new byte[65536];
                for (long left = size; left > 0; left -= chunk.length) {
                    body.write(chunk, 0, (int) Math.min(left, chunk.length));
                }
            } else {
                byte[] page = page(path[1], id).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, page.length);
                body.write(page);
            }
        }
    }
}
