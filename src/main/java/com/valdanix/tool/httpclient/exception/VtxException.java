/*
 * Unchecked wrapper used throughout the client, so callers need not catch checked IO, TLS or
 * parsing exceptions.
 */
package com.valdanix.tool.httpclient.exception;

/**
 * 云平台http异常
 */
public class VtxException extends RuntimeException {

    public VtxException(Throwable cause) {
        super(cause);
    }

    public VtxException(String message) {
        super(message);
    }
}
