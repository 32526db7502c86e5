/*
 * Stand-in for the hidden Android platform class com.android.internal.http.multipart.MultipartEntity,
 * which is not in any public SDK jar. The app only declares a variable of this type (always null)
 * and hands it to HttpPost.setEntity, so this is just an org.apache.http HttpEntity: a
 * multipart/form-data body with no parts (only the closing boundary).
 */
package com.android.internal.http.multipart;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class MultipartEntity implements HttpEntity {

    private static final String BOUNDARY = "----MultipartEntityBoundary";
    private static final byte[] BODY = ("--" + BOUNDARY + "--\r\n").getBytes(Charset.forName("US-ASCII"));

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    @Override
    public long getContentLength() {
        return BODY.length;
    }

    @Override
    public Header getContentType() {
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
    }

    @Override
    public Header getContentEncoding() {
        return null;
    }

    @Override
    public InputStream getContent() throws IOException {
        return new ByteArrayInputStream(BODY);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(BODY);
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public void consumeContent() throws IOException {
    }
}
