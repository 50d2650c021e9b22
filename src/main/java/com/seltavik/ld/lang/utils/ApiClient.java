package com.seltavik.ld.lang.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP requests to the app's servers.
 * <p>
 * Every server URL the app names goes through {@link #route}: when the system property
 * {@value #SERVER_PROPERTY} holds a base URL (for example "http://127.0.0.1:8080"), a request
 * for "http://host/path?query" goes to "base/host/path?query" instead, so the app can be pointed
 * at a server on this machine. Without the property the URLs are used as written.
 */
public class ApiClient {

    public static final String SERVER_PROPERTY = "com.seltavik.ld.server";

    public ApiClient() {
    }

    public static String route(String url) {
        String base = System.getProperty(SERVER_PROPERTY);
        if (base == null || base.length() == 0) {
            return url;
        }
        try {
            URL original = new URL(url);
            return base + "/" + original.getHost() + original.getFile();
        } catch (IOException e) {
            return url;
        }
    }

    /**
     * Posts body as a form to url and returns the reply, or null when the request fails.
     */
    public static String postForm(String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(route(url)).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            return readReply(connection);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Reads url (a short text such as a version), or returns null when the request fails. */
    static String get(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(route(url)).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return null;
            }
            return readReply(connection).trim();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String readReply(HttpURLConnection connection) throws IOException {
        StringBuilder reply = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                reply.append(line).append('\n');
            }
        } finally {
            reader.close();
            connection.disconnect();
        }
        return reply.toString();
    }
}
