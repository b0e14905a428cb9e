/*
 * Returns the access key and secret given at construction unchanged. Nulls are accepted here and
 * fail only later, for example at toSignString's accessKey assertion.
 */
package com.valdanix.tool.httpclient.credential;

public class VtxDefaultCredential implements VtxCredential {

    private String accessKey ;
    private String accessSecret;

    public VtxDefaultCredential(String accessKey, String accessSecret) {
        this.accessKey = accessKey;
        this.accessSecret = accessSecret;
    }

    @Override
    public String getAccessKey() {
        return accessKey;
    }

    @Override
    public String getAccessSecret() {
        return accessSecret;
    }
}
