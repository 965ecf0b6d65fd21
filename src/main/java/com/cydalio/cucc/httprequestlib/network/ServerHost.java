package com.cydalio.cucc.httprequestlib.network;

/**
 * The one host setting: when the system property "erp.server" (e.g. "http://127.0.0.1:40123") is
 * set, every fixed host of the app is replaced by it, keeping the path; otherwise the host the
 * code gives is used unchanged.
 */
public final class ServerHost {
    private ServerHost() {
    }

    public static String of(String given) {
        String server = System.getProperty("erp.server");
        if (server == null || server.isEmpty()) {
            return given;
        }
        server = server.replaceAll("/+$", "");
        int scheme = given.indexOf("://");
        int path = scheme < 0 ? -1 : given.indexOf('/', scheme + 3);
        // A given with no scheme or no path becomes the bare server.
        return path < 0 ? server : server + given.substring(path);
    }
}
