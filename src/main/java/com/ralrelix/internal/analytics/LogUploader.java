/*
 * Posts a file's contents to a URL with client time-zone and platform headers, sending either a
 * gzip-compressed body or the raw file, whichever is smaller. The whole file is read into memory
 * and compressed before the request body is chosen. The request then runs on the supplied HTTP
 * client, and any response body is consumed. The response status is not inspected.
 */
package com.ralrelix.internal.analytics;


import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class LogUploader {

    private final DefaultHttpClient client;
    private AnalyticsTools tools;

    public LogUploader(DefaultHttpClient client, AnalyticsTools tools) {
        super();
        this.client = client;
        this.tools = tools;
    }

    public final void upload(String url, File file) throws IOException {
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("X-Client-Timezone", TimeZone.getDefault().getID());
        httpPost.setHeader("X-Client-Platform", "android");
        httpPost.setHeader("Content-Type", "text/plain");
        // The file is fully buffered because the compressed size must be known before the body can
        // be chosen.
        byte[] bytes = new byte[(int) file.length()];
        BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file));
        stream.read(bytes, 0, bytes.length);
        stream.close();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(outputStream);
        gzip.write(bytes);
        gzip.close();
        byte[] zippedBytes = outputStream.toByteArray();

        // Only send the compressed body when gzip actually made it smaller
        if (zippedBytes.length >= bytes.length) {
            // gzip adds at least 18 bytes of header and trailer, so a very short or
            // already-compressed file can come out larger, and the raw file is then sent without a
            // Content-Encoding header.
            FileEntity fileEntity = new FileEntity(file, "text/plain");
            httpPost.setEntity(fileEntity);
        } else {
            ByteArrayEntity entity = new ByteArrayEntity(zippedBytes);
            httpPost.setEntity(entity);
            // This header tells the server to inflate the body; it is set only on this branch.
            httpPost.setHeader("Content-Encoding", "gzip");
        }

        HttpResponse httpResponse = client.execute(httpPost);
        // consumeContent releases the connection back to the client's connection manager so it can
        // be reused.
        if (httpResponse.getEntity() != null) {
            httpResponse.getEntity().consumeContent();
        }
    }

}
