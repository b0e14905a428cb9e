/*
 * Computes the Content-MD5 header value as the Base64 text of the raw 16-byte MD5 digest, the
 * value the stub server recomputes to check a body.
 */
package com.valdanix.tool.httpclient.util;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * 签名工具
 */
public class SignUtils {

    private SignUtils() {
    }

    /**
     * Content-MD5 的值：内容MD5摘要的Base64编码
     *
     * @param content 内容
     * @return Base64编码的MD5摘要
     */
    public static String md5(byte[] content) {
        return Base64.encodeBase64String(DigestUtils.md5(content));
    }
}
