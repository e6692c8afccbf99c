/*
 * Sends one multipart/form-data POST and returns the reply body as text. The calls must come in
 * order: connectForMultipart opens the connection and its output stream, then any mix of
 * addFormPart and addFilePart writes parts to that stream, finishMultipart writes the closing
 * boundary and closes the stream, and getResponse reads the reply and disconnects. Every part and
 * the closing line share the one boundary field, and all text goes out through write as UTF-8.
 */
package com.jalravik.isa.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * A multipart/form-data POST to one URL: form fields, a file as the "image" part, and the reply
 * read back as text.
 */
public class HttpClient {

    private static final String LINE_END = "\r\n";

    private final String url;
    /**
     * Set once per instance from the clock, so every part of one request and its closing line
     * carry the same value.
     */
    private final String boundary = "----isa" + System.currentTimeMillis();
    private HttpURLConnection connection;
    private OutputStream outputStream;

    public HttpClient(String url) {
        this.url = url;
    }

    public void connectForMultipart() throws Exception {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.connect();
        // The body streams straight into this output; the write methods throw NullPointerException
        // if called before this method.
        outputStream = connection.getOutputStream();
    }

    public void addFormPart(String paramName, String value) throws Exception {
        write("--" + boundary + LINE_END);
        write("Content-Disposition: form-data; name=\"" + paramName + "\"" + LINE_END);
        write("Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
        // A null value is written as the text null, by string concatenation.
        write(value + LINE_END);
    }

    public void addFilePart(String filePath) throws Exception {
        File file = new File(filePath);
        // Guessed from the extension: a.png gives image/png, while an unknown extension gives null
        // and the part falls back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        write("--" + boundary + LINE_END);
        write("Content-Disposition: form-data; name=\"image\"; filename=\"" + file.getName() + "\"" + LINE_END);
        write("Content-Type: " + (type != null ? type : "application/octet-stream") + LINE_END + LINE_END);
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                outputStream.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // This line break ends the file's bytes before the next boundary line.
        write(LINE_END);
    }

    public void finishMultipart() throws Exception {
        write("--" + boundary + "--" + LINE_END);
        // Closing the stream ends the request body, so getResponse must come after this call.
        outputStream.close();
    }

    public String getResponse() throws Exception {
        // For an error status, HttpURLConnection throws IOException here instead of returning the
        // body.
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8, whatever charset the reply declares.
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
            connection.disconnect();
        }
    }

    private void write(String text) throws Exception {
        outputStream.write(text.getBytes("UTF-8"));
    }
}
