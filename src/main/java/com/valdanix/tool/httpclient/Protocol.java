/*
 * Pairs each supported scheme name with its default port; VtxHttpClient decides how to build its
 * HTTP client from the value.
 */
package com.valdanix.tool.httpclient;

/**
 * 协议类型
 */
public enum Protocol {
    HTTP("http", 80),
    HTTPS("https",443);

    private Integer defaultPort;
    private String protocol;

    Protocol(String protocol, Integer defaultPort) {
        this.protocol = protocol;
        this.defaultPort = defaultPort;
    }

    public Integer getDefaultPort() {
        return defaultPort;
    }
    public String getProtocol() {
        return protocol;
    }
}
