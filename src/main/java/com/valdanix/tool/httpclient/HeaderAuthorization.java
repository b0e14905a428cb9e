/*
 * Holds the fields of the X-Vtx-Auth header value and converts between them and a slash-separated
 * string: prefix/version/signMethod/accessKey/timestamp/nonce/signature. A sender fills the fields
 * with the with-methods, passes generateSalt() to the signer, sets the signature and calls
 * toAuthString(). The string constructor splits a received value back into the same fields.
 * toSignString() is the header without its signature.
 */
package com.valdanix.tool.httpclient;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.valdanix.tool.httpclient.exception.VtxException;
import com.valdanix.tool.httpclient.sign.SignVersionEnum;

import org.apache.http.util.Asserts;

public class HeaderAuthorization {
    /**
     * Written as the first segment by toSignString; the parsing constructor skips its length plus
     * one separator by length alone.
     */
    public static final String SIGN_PREFIX = "vtx-auth";
    private SignVersionEnum version;
    private String signMethod;
    private String accessKey;
    private Long timestamp;
    private String nonce;
    private String signature;
    private static final String SPLIT = "/";

    public HeaderAuthorization() {

    }

    /**
     * Needs at least five '/' after the skipped prefix, else VtxException. Example:
     * "vtx-auth/x/HMAC/k/1000/n/s/t" drops 9 characters and takes x, HMAC, k, 1000 and n as the
     * first five segments. It keeps the remainder "s/t" whole as the signature. The version token
     * is upper-cased for SignVersionEnum.valueOf, which throws IllegalArgumentException for an
     * unknown name; a non-numeric timestamp throws NumberFormatException.
     */
    public HeaderAuthorization(String authString) {
        if (Strings.isNullOrEmpty(authString) || authString.length() < SIGN_PREFIX.length() + 1) {
            throw new VtxException("the auth string is not valid");
        }
        authString = authString.substring(SIGN_PREFIX.length() + 1);
        int count = 5;
        for (int i = 0; i < count; i++) {
            int index = authString.indexOf(SPLIT);
            if (index == -1) {
                throw new VtxException("the auth string is not valid");
            }
            String property = authString.substring(0, index);
            authString = authString.substring(index + 1);
            switch (i) {
                case 0:
                    version = SignVersionEnum.valueOf(property.toUpperCase());
                    break;
                case 1:
                    signMethod = property;
                    break;
                case 2:
                    accessKey = property;
                    break;
                case 3:
                    timestamp = Long.parseLong(property);
                    break;
                case 4:
                    nonce = property;
                    signature = authString;
                    break;
                default:
                    break;
            }

        }
    }

    public HeaderAuthorization withVersion(SignVersionEnum version) {
        this.version = version;
        return this;
    }

    public HeaderAuthorization withSignMethod(String signMethod) {
        this.signMethod = signMethod;
        return this;
    }

    public HeaderAuthorization withNonce(String nonce) {
        this.nonce = nonce;
        return this;
    }

    public HeaderAuthorization withAccessKey(String accessKey) {
        this.accessKey = accessKey;
        return this;
    }

    public HeaderAuthorization withTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public HeaderAuthorization withSignature(String signature) {
        this.signature = signature;
        return this;
    }

    /**
     * Only version, accessKey and timestamp are asserted; a null signMethod or nonce makes Guava's
     * Joiner throw NullPointerException instead.
     */
    public String toSignString() {
        Asserts.notNull(version, "version can not be null");
        Asserts.notNull(accessKey, "accessKey can not be null");
        Asserts.notNull(timestamp, "timestamp can not be null");
        return Joiner.on(SPLIT)
                .join(SIGN_PREFIX, version.getVersion(),
                        signMethod, accessKey, String.valueOf(timestamp), nonce);
    }

    /**
     * Appends '/' and the signature to toSignString(), giving the form the parsing constructor
     * reads back.
     */
    public String toAuthString() {
        Asserts.notNull(signature, "signature can not be null");
        return Joiner.on(SPLIT).join(toSignString(), signature);
    }

    /**
     * Plain concatenation with no separator: nonce "ab" and timestamp 1000 give "ab1000"; a null
     * part is written as "null".
     */
    public String generateSalt() {
        return nonce + timestamp;
    }

    public SignVersionEnum getVersion() {
        return version;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getSignature() {
        return signature;
    }

    public String getSignMethod() {
        return signMethod;
    }

    public String getNonce() {
        return nonce;
    }
}
