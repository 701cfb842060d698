package app.util;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * App-wide settings.
 *
 * The server setting: when a base URL is set, every request the app makes (ApiRequest2,
 * FormRequest, RetrofitClient) goes to that base URL instead of the host written in the code,
 * keeping the request's own path and query. Example: with the base "http://127.0.0.1:8080",
 * "https://api.example/getcart?a=1" is sent to "http://127.0.0.1:8080/getcart?a=1"; a base with a
 * path ("http://127.0.0.1:8080/api") puts that path in front. Unset, every URL goes where the code
 * names it.
 *
 * The value comes from setServer(String) when that was called with a non-empty value, otherwise
 * from the Java system property {@value #SERVER_PROPERTY}. It is read here only (getServer).
 */
public final class AppConfig {

    /** Name of the system property that holds the server base URL. */
    public static final String SERVER_PROPERTY = "rider.server";

    /**
     * Whether the server-driven update check may still prompt in this process; the splash screen
     * clears it once the update dialog was shown.
     */
    public static boolean checkForUpdate = true;

    private static volatile String server;

    private AppConfig() {
    }

    /**
     * Sets the server base URL for every request; null or "" clears it (then the system property,
     * if any, applies again).
     */
    public static void setServer(String baseUrl) {
        server = baseUrl;
    }

    /**
     * The server base URL in force, or null when requests go where the code names them.
     */
    public static String getServer() {
        String value = server;
        if (value == null || value.trim().isEmpty()) {
            value = System.getProperty(SERVER_PROPERTY);
        }
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return value.trim();
    }

    /**
     * The URL a request for url is sent to: url itself when no server is set, otherwise the
     * server base URL followed by url's path and query.
     */
    public static String resolve(String url) {
        String base = getServer();
        if (base == null || url == null) {
            return url;
        }
        String pathAndQuery;
        try {
            URI uri = new URI(url);
            pathAndQuery = uri.getRawPath() == null ? "" : uri.getRawPath();
            if (uri.getRawQuery() != null) {
                pathAndQuery += "?" + uri.getRawQuery();
            }
        } catch (URISyntaxException e) {
            // Not a valid URI (for example an unescaped space in the query): cut after the host.
            int start = url.indexOf("://");
            int slash = url.indexOf('/', start < 0 ? 0 : start + 3);
            pathAndQuery = slash < 0 ? "" : url.substring(slash);
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        if (!pathAndQuery.startsWith("/")) {
            pathAndQuery = "/" + pathAndQuery;
        }
        return base + pathAndQuery;
    }
}
