package com.valdanix.tool.httpclient.sign;

/**
 * 签名版本
 * The version text is what X-Vtx-Auth carries; upper-cased it names the constant again.
 */
public enum SignVersionEnum {
    V1("v1");

    private String version;

    SignVersionEnum(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
