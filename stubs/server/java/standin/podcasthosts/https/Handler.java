package standin.podcasthosts.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Part of the podcast hosts stand-in (see PodcastHostsServer): the https handler, chosen with
 * -Djava.protocol.handler.pkgs=standin.podcasthosts. It opens the iTunes Search API's fixed
 * address on the local stand-in server, whose base URL the server publishes in the system
 * property BASE_URL_PROPERTY. No other https host is reachable here.
 */
public class Handler extends URLStreamHandler {

    public static final String BASE_URL_PROPERTY = "standin.podcasthosts.baseUrl";

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        if (!"itunes.apple.com".equalsIgnoreCase(url.getHost())) {
            throw new IOException("no network here: " + url.getHost());
        }
        String baseUrl = System.getProperty(BASE_URL_PROPERTY);
        if (baseUrl == null) {
            throw new IOException("the iTunes stand-in server is not running");
        }
        // The connection type follows the base URL's scheme, unlike the JDK handler, which returns
        // an HttpsURLConnection.
        return new URL(baseUrl + url.getFile()).openConnection();
    }
}
