/*
 * Sends files as a multipart/form-data HTTP POST and returns the response body. The constructor
 * configures the connection with a random UUID boundary. Each addFile lazily opens the request
 * stream through openWriter, writes a part header through the PrintWriter, then writes the raw
 * file bytes directly on the underlying stream. finish writes the closing boundary, reads the
 * response and disconnects. Calls must go constructor, one or more addFile, then finish, because
 * finish uses writer, which only addFile sets up.
 */
package com.belnorex.yystat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

public final class MultipartUploader {

    final String           boundary;
    private OutputStream   output;
    PrintWriter            writer;
    String                 charset;
    HttpURLConnection      connection;

    public MultipartUploader(String url, String charset) throws IOException {
        this.charset = charset;
        boundary = UUID.randomUUID().toString();
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true); // indicates POST method
        connection.setDoInput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setRequestProperty("User-Agent", "example_yystat");
    }

    final void openWriter() throws IOException {
        if (writer == null) {
            output = connection.getOutputStream();
            writer = new PrintWriter(new OutputStreamWriter(output, charset), true);
        }
    }

    public final void addFile( String fieldName, File uploadFile) throws IOException {
        openWriter();
        String fileName = uploadFile.getName();
        writer.append("--").append(boundary).append("\r\n");
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName).append("\"; filename=\"").append(fileName).append("\"")
              .append("\r\n");
        writer.append("Content-Type: ").append(URLConnection.guessContentTypeFromName(fileName)).append("\r\n");
        writer.append("Content-Transfer-Encoding: binary").append("\r\n");
        writer.append("\r\n");
        // Flushing here pushes the buffered header text onto output before the raw file bytes are
        // written directly to it; otherwise bytes could land ahead of their header.
        writer.flush();
        FileInputStream inputStream = new FileInputStream(uploadFile);
        byte[] buffer = new byte[4096];
        int bytesRead = -1;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
        output.flush();
        inputStream.close();
        writer.append("\r\n");
        writer.flush();
    }

    public final String finish() throws IOException {
        StringBuilder res = new StringBuilder();
        writer.append("--").append(boundary).append("--").append("\r\n").flush();
        writer.close();
        // getResponseCode sends the request if needed and blocks for the reply; any status other
        // than 200 is thrown as an IOException before the body is read.
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("Server returned non-OK status: " + status);
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        String line = null;
        // readLine strips line breaks, so the returned body lines are joined without any
        // separator.
        while ((line = reader.readLine()) != null) {
            res.append(line);
        }
        reader.close();
        connection.disconnect();
        return res.toString();
    }
}
