/*
 * Builds and sends one multipart POST whose parts stream straight into a connection that the
 * constructor opens. The caller adds fields and files in any order, then calls upload exactly
 * once, last: it writes the closing boundary, closes the shared output stream and reads the reply.
 * Calling addField or addFile after upload fails because the stream is closed.
 */
package com.seltavik.ld.lang.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart/form-data POST: form fields and files are written as they are added, and upload
 * finishes the request and returns the server's reply, line by line. The URL goes through
 * {@link ApiClient#route}.
 */
public class MultipartUploader {

    private static final String LINE_END = "\r\n";

    private final String boundary;
    private final String charset;
    private final HttpURLConnection connection;
    private final OutputStream out;

    public MultipartUploader(String requestUrl, String charset) throws IOException {
        this.charset = charset;
        // Each part opens with "--" plus this boundary, and upload ends the body with it followed
        // by "--".
        boundary = "----LdBoundary" + System.currentTimeMillis();
        connection = (HttpURLConnection) new URL(ApiClient.route(requestUrl)).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Getting the output stream starts the request, so the method and the Content-Type header
        // must be set before this line.
        out = connection.getOutputStream();
    }

    public void addField(String name, String value) throws IOException {
        write("--" + boundary + LINE_END
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END
                + "Content-Type: text/plain; charset=" + charset + LINE_END
                + LINE_END
                + value + LINE_END);
    }

    public void addFile(String fieldName, File file) throws IOException {
        String fileName = file.getName();
        // Guessed from the file name's extension: "word.jpg" gives image/jpeg, while an unknown
        // extension gives null, so the part falls back to application/octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        write("--" + boundary + LINE_END
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE_END
                + "Content-Type: " + (contentType != null ? contentType : "application/octet-stream") + LINE_END
                + "Content-Transfer-Encoding: binary" + LINE_END
                + LINE_END);
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        // Ends the file's raw bytes with a line break so the next boundary begins on its own line.
        write(LINE_END);
    }

    /** Ends the request; an answer other than 200 OK is an IOException. */
    public List<String> upload() throws IOException {
        // The closing delimiter; after it the stream is closed, so no part can follow.
        write("--" + boundary + "--" + LINE_END);
        out.close();
        // Waits for the server's status once the whole body is sent.
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("Server returned status " + status);
        }
        List<String> response = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                response.add(line);
            }
        } finally {
            reader.close();
            connection.disconnect();
        }
        return response;
    }

    /**
     * The charset encodes headers and field values; file contents bypass it and go out as raw
     * bytes.
     */
    private void write(String text) throws IOException {
        out.write(text.getBytes(charset));
    }
}
