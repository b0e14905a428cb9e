/*
 * HMAC is the only sign method. getMethod matches case-insensitively, so "hmac" yields HMAC, while
 * an unknown or null name throws VtxException.
 */
package com.valdanix.tool.httpclient.constant;

import com.valdanix.tool.httpclient.exception.VtxException;

/**
 * 签名方式
 */
public enum  SignMethod {
    HMAC;

    public static SignMethod getMethod(String name) {
        for (SignMethod method : SignMethod.values()) {
            if (method.name().equalsIgnoreCase(name)) {
                return method;
            }
        }
        throw new VtxException("not support the sign method:" + name);
    }
}
