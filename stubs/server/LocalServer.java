package server;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's servers, which can't be had: the package server (audio and image
 * packages, FileDownloadTask / AudioDownloadTask) and the contribution servers
 * (ContributionUploadTask through ApiClient.postForm and MultipartUploader). A small HTTP server
 * on 127.0.0.1 (the JDK's com.sun.net.httpserver); a test or a run starts it, never the app.
 * {@link #start()} points the app at it through the system property com.seltavik.ld.server
 * (ApiClient.SERVER_PROPERTY), under which a request for "http://host/path" arrives as "/host/path".
 * <p>
 * Its packages are made from a language package folder as the app unpacks it (the package
 * database and its image/ folder):
 * <ul>
 * <li>GET /packages.example/audio/&lt;language&gt;.zip: the language's audio package, one small
 * placeholder clip (a tenth of a second of silence, WAV) per word, named as the word's clip
 * ("example=" of the language's masterword cells); language in lower case without spaces. A
 * "Range: bytes=N-" request gets the rest of the file (206), or 416 when nothing is left.</li>
 * <li>GET /packages.example/audio/&lt;language&gt;.version: the package's version ("1.0" unless a
 * test sets another with {@link #setAudioVersion}).</li>
 * <li>GET /packages.example/image/&lt;package folder name&gt;.zip: the files of the image/ folder.</li>
 * <li>POST /api.crowdsourcing.example/... and /uploads.example/...: kept (see {@link #received()})
 * and answered "Success".</li>
 * </ul>
 * Every request is kept in {@link #received()}; anything else is answered 404.
 */
public final class LocalServer {

    /** A request as the server received it. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String range;
        public final String contentType;
        public final byte[] body;

        Received(String method, String path, String range, String contentType, byte[] body) {
            this.method = method;
            this.path = path;
            this.range = range;
            this.contentType = contentType;
            this.body = body;
        }

        /** The body as UTF-8 text. */
        public String text() {
            return new String(body, java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, String> audioVersions = new HashMap<String, String>();
    private final List<Received> received = new ArrayList<Received>();
    private HttpServer http;
    private String previousServer;
    private int dropAfter = -1;

    /**
     * Builds the packages from a language package folder as the app unpacks it:
     * &lt;folder&gt;/&lt;folder name&gt;.db and &lt;folder&gt;/image/.
     */
    public LocalServer(File packageDir) throws IOException {
        String dbName = packageDir.getName();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(packageDir, dbName + ".db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            Cursor languages = db.rawQuery("select key_type_name from ctrl_language", null);
            while (languages.moveToNext()) {
                String language = languages.getString(0);
                Map<String, byte[]> clips = new java.util.TreeMap<String, byte[]>();
                Cursor cells = db.rawQuery("select [" + language + "] from masterword", null);
                while (cells.moveToNext()) {
                    String clip = field(cells.getString(0), "example");
                    if (clip != null && clip.length() > 0) {
                        clips.put(clip, SILENT_CLIP);
                    }
                }
                cells.close();
                String name = language.toLowerCase(Locale.ENGLISH).replace(" ", "");
                files.put("/packages.example/audio/" + name + ".zip", zip(clips));
                audioVersions.put(name, "1.0");
            }
            languages.close();
        } finally {
            db.close();
        }
        Map<String, byte[]> images = new java.util.TreeMap<String, byte[]>();
        File[] imageFiles = new File(packageDir, "image").listFiles();
        for (File image : imageFiles != null ? imageFiles : new File[0]) {
            images.put(image.getName(), Files.readAllBytes(image.toPath()));
        }
        files.put("/packages.example/image/" + dbName + ".zip", zip(images));
    }

    /** Starts serving on a free port of 127.0.0.1, points the app at it and returns its base URL. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        previousServer = System.setProperty("com.seltavik.ld.server", base);
        return base;
    }

    /** Stops serving; the app is pointed where it was before {@link #start()}. */
    public void stop() {
        if (previousServer != null) {
            System.setProperty("com.seltavik.ld.server", previousServer);
        } else {
            System.clearProperty("com.seltavik.ld.server");
        }
        if (http != null) {
            http.stop(0);
        }
    }

    /** Sets the version the server gives for a language's audio package. */
    public synchronized void setAudioVersion(String language, String version) {
        audioVersions.put(language.toLowerCase(Locale.ENGLISH).replace(" ", ""), version);
    }

    /**
     * The next package file asked for whole is cut off after this many bytes, as a dropped
     * connection leaves it.
     */
    public synchronized void dropNextAfter(int bytes) {
        dropAfter = bytes;
    }

    /** The bytes served at a path (e.g. "/packages.example/audio/turkish.zip"), or null. */
    public byte[] file(String path) {
        return files.get(path);
    }

    /** Every request received so far, in order. */
    public synchronized List<Received> received() {
        return new ArrayList<Received>(received);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        byte[] body = read(exchange.getRequestBody());
        synchronized (this) {
            received.add(new Received(exchange.getRequestMethod(), path, range,
                    exchange.getRequestHeaders().getFirst("Content-Type"), body));
        }
        if ("POST".equals(exchange.getRequestMethod())
                && (path.startsWith("/api.crowdsourcing.example/") || path.startsWith("/uploads.example/"))) {
            answer(exchange, 200, "Success\n".getBytes("UTF-8"), null);
        } else if (path.startsWith("/packages.example/audio/") && path.endsWith(".version")) {
            String name = path.substring("/packages.example/audio/".length(), path.length() - ".version".length());
            String version;
            synchronized (this) {
                version = audioVersions.get(name);
            }
            answer(exchange, version != null ? 200 : 404, (version != null ? version + "\n" : "").getBytes("UTF-8"), null);
        } else if (files.containsKey(path)) {
            byte[] file = files.get(path);
            if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
                int from = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
                if (from >= file.length) {
                    answer(exchange, 416, new byte[0], "bytes */" + file.length);
                } else {
                    answer(exchange, 206, Arrays.copyOfRange(file, from, file.length),
                            "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
                }
                return;
            }
            int drop;
            synchronized (this) {
                drop = dropAfter;
                dropAfter = -1;
            }
            if (drop >= 0) {
                exchange.sendResponseHeaders(200, file.length);
                exchange.getResponseBody().write(file, 0, drop);
                exchange.getResponseBody().flush();
                // the server then drops the connection, fewer bytes sent than announced
                throw new IOException("connection dropped after " + drop + " bytes");
            }
            answer(exchange, 200, file, null);
        } else {
            answer(exchange, 404, new byte[0], null);
        }
    }

    private static void answer(HttpExchange exchange, int status, byte[] body, String contentRange) throws IOException {
        if (contentRange != null) {
            exchange.getResponseHeaders().set("Content-Range", contentRange);
        }
        exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    /** The value of a key in a word cell "meaning=...|phonetic=...|example=...", or null. */
    private static String field(String cell, String key) {
        if (cell == null) {
            return null;
        }
        for (String part : cell.split("\\|")) {
            if (part.startsWith(key + "=")) {
                return part.substring(key.length() + 1).trim();
            }
        }
        return null;
    }

    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            zip.putNextEntry(new ZipEntry(entry.getKey()));
            zip.write(entry.getValue());
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /** A tenth of a second of silence: 8 kHz, 8-bit mono PCM in a WAV file. */
    private static final byte[] SILENT_CLIP = wav(800);

    private static byte[] wav(int samples) {
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putInt(36 + samples)
                .put("WAVEfmt ".getBytes(java.nio.charset.StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            wav.put((byte) 128);
        }
        return wav.array();
    }
}
