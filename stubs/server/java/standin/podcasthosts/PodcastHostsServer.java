/*
 * Answers over plain HTTP on a port chosen at start, not at the hosts' HTTPS addresses; the first
 * request for a media file waits for ffmpeg to make it, and since media is synchronized, requests
 * for other media files wait as well.
 */
package standin.podcasthosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.podcasthosts.https.Handler;

/**
 * Stand-in for the iTunes Search API and the podcasts' feed, audio and artwork hosts, which cannot
 * be reached here: a local HTTP server on 127.0.0.1 serving a small catalogue (catalogue.tsv).
 * <ul>
 * <li>GET /search?term=..&amp;limit=N: the podcasts whose name or artist holds the term
 * (case-insensitive), at most N, as iTunes-style JSON;</li>
 * <li>GET /feed/&lt;id&gt;: the podcast's RSS 2.0 feed;</li>
 * <li>GET /audio/&lt;id&gt;/&lt;n&gt;.mp3: episode n's audio, a tone of the episode's length;</li>
 * <li>GET /art/&lt;id&gt;.png and /art/&lt;id&gt;-&lt;n&gt;.png: plain-colour artwork.</li>
 * </ul>
 * Audio and artwork are made once with the machine's ffmpeg. While it runs, the iTunes address
 * reaches it through the https Handler of this package.
 */
public class PodcastHostsServer {

    private static class Podcast {
        String id, name, artist, colour;
        final List<String[]> episodes = new ArrayList<>();
    }

    private final Map<String, Podcast> podcasts = new LinkedHashMap<>();
    private final File mediaDir;
    private HttpServer server;
    private String baseUrl;

    public PodcastHostsServer(File mediaDir) throws IOException {
        this.mediaDir = mediaDir;
        mediaDir.mkdirs();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                PodcastHostsServer.class.getResourceAsStream("catalogue.tsv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split("\t");
                if (fields[0].equals("podcast")) {
                    Podcast podcast = new Podcast();
                    podcast.id = fields[1];
                    podcast.name = fields[2];
                    podcast.artist = fields[3];
                    podcast.colour = fields[4];
                    podcasts.put(podcast.id, podcast);
                } else if (fields[0].equals("episode")) {
                    podcasts.get(fields[1]).episodes.add(fields);
                }
            }
        }
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(Handler.BASE_URL_PROPERTY, baseUrl);
        return baseUrl;
    }

    public void stop() {
        System.clearProperty(Handler.BASE_URL_PROPERTY);
        server.stop(0);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        try {
            if (path.equals("/search")) {
                send(exchange, 200, "application/json", search(query(exchange, "term"), query(exchange, "limit")).getBytes(StandardCharsets.UTF_8));
            } else if (parts.length == 3 && parts[1].equals("feed") && podcasts.containsKey(parts[2])) {
                send(exchange, 200, "application/rss+xml", feed(podcasts.get(parts[2])).getBytes(StandardCharsets.UTF_8));
            } else if (parts.length == 4 && parts[1].equals("audio") && podcasts.containsKey(parts[2])) {
                String[] episode = podcasts.get(parts[2]).episodes.get(Integer.parseInt(parts[3].replace(".mp3", "")) - 1);
                send(exchange, 200, "audio/mpeg", media(parts[2] + "_" + parts[3],
                        "-f", "lavfi", "-i", "sine=frequency=440:duration=" + episode[4], "-ac", "1", "-b:a", "32k"));
            } else if (parts.length == 3 && parts[1].equals("art") && podcasts.containsKey(parts[2].split("[-.]")[0])) {
                String colour = podcasts.get(parts[2].split("[-.]")[0]).colour;
                // an episode's own artwork is the podcast colour inverted
                if (parts[2].contains("-")) {
                    colour = String.format("%06X", 0xFFFFFF - Integer.parseInt(colour, 16));
                }
                send(exchange, 200, "image/png", media(parts[2], "-f", "lavfi", "-i", "color=c=0x" + colour + ":s=300x300", "-frames:v", "1"));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Matches a plain case-insensitive substring of name or artist, and a missing term matches
     * every podcast; other parameters such as media or country are ignored, and limit has no upper
     * cap, where the iTunes API caps it at 200.
     */
    private String search(String term, String limit) {
        String lowerTerm = term == null ? "" : term.toLowerCase(Locale.ROOT);
        int max = limit == null ? 50 : Integer.parseInt(limit);
        List<String> results = new ArrayList<>();
        for (Podcast podcast : podcasts.values()) {
            if (results.size() < max && (podcast.name.toLowerCase(Locale.ROOT).contains(lowerTerm)
                    || podcast.artist.toLowerCase(Locale.ROOT).contains(lowerTerm))) {
                // Each result carries only these fields; the iTunes API returns many more, such as
                // artworkUrl100, genres and releaseDate, so code reading them finds nothing here.
                results.add("{\"wrapperType\":\"track\",\"kind\":\"podcast\",\"collectionId\":" + podcast.id
                        + ",\"trackId\":" + podcast.id
                        + ",\"artistName\":" + json(podcast.artist)
                        + ",\"collectionName\":" + json(podcast.name)
                        + ",\"trackName\":" + json(podcast.name)
                        + ",\"feedUrl\":" + json(baseUrl + "/feed/" + podcast.id)
                        + ",\"artworkUrl600\":" + json(baseUrl + "/art/" + podcast.id + ".png") + "}");
            }
        }
        return "{\"resultCount\":" + results.size() + ",\"results\":[" + String.join(",", results) + "]}";
    }

    private String feed(Podcast podcast) {
        String art = baseUrl + "/art/" + podcast.id + ".png";
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">\n<channel>\n"
                + "<title>" + xml(podcast.name) + "</title>\n<itunes:author>" + xml(podcast.artist) + "</itunes:author>\n"
                + "<image><url>" + art + "</url></image>\n<itunes:image href=\"" + art + "\"/>\n");
        for (int n = 1; n <= podcast.episodes.size(); n++) {
            String[] episode = podcast.episodes.get(n - 1);
            // The enclosure has no length attribute, which RSS 2.0 requires along with url and
            // type, and pubDate is copied from the catalogue as written.
            rss.append("<item>\n<title>").append(xml(episode[2])).append("</title>\n<pubDate>").append(episode[3])
                    .append("</pubDate>\n<enclosure url=\"").append(baseUrl).append("/audio/").append(podcast.id).append('/').append(n)
                    .append(".mp3\" type=\"audio/mpeg\"/>\n");
            if (episode[5].equals("yes")) {
                rss.append("<itunes:image href=\"").append(baseUrl).append("/art/").append(podcast.id).append('-').append(n).append(".png\"/>\n");
            }
            rss.append("</item>\n");
        }
        return rss.append("</channel>\n</rss>\n").toString();
    }

    /**
     * Makes the file once with ffmpeg and returns its bytes.
     */
    private synchronized byte[] media(String name, String... ffmpegInput) throws IOException {
        File file = new File(mediaDir, name);
        if (!file.exists()) {
            List<String> command = new ArrayList<>();
            command.add("ffmpeg");
            command.add("-y");
            for (String arg : ffmpegInput) {
                command.add(arg);
            }
            File partial = new File(mediaDir, "partial_" + name);
            command.add(partial.getAbsolutePath());
            try {
                Process process = new ProcessBuilder(command).redirectErrorStream(true)
                        .redirectOutput(new File(mediaDir, "ffmpeg.log")).start();
                if (process.waitFor() != 0 || !partial.renameTo(file)) {
                    throw new IOException("ffmpeg could not make " + name);
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        return Files.readAllBytes(file.toPath());
    }

    private static String query(HttpExchange exchange, String key) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue[0].equals(key) && keyValue.length == 2) {
                    return URLDecoder.decode(keyValue[1], "UTF-8");
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String json(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String xml(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
