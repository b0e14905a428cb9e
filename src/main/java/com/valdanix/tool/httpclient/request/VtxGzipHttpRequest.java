/*
 * Gzip-compresses byte content before storing it as the body and marks it with Content-Encoding:
 * gzip. complete() then computes Content-MD5 over the compressed bytes. Bodies set through
 * withEntity are stored uncompressed.
 */
package com.valdanix.tool.httpclient.request;

import com.valdanix.tool.httpclient.exception.VtxException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * gzip类型的压缩请求
 *
 */
public class VtxGzipHttpRequest extends VtxHttpRequest {

    @Override
    public VtxHttpRequest withContent(byte[] content) {
        // gzip compress
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            GZIPOutputStream outputStream = new GZIPOutputStream(byteArrayOutputStream);
            outputStream.write(content);
            // close() writes the gzip trailer, so it has to come before toByteArray().
            outputStream.close();
        } catch (IOException e) {
            throw new VtxException(e);
        }
        this.withHeader("Content-Encoding", "gzip");
        return super.withContent(byteArrayOutputStream.toByteArray());
    }


}
