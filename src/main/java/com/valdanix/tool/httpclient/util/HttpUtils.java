/*
 * Two static helpers: building a Host header value that leaves out a port matching the scheme's
 * Protocol default, and a case-insensitive header lookup in a plain map.
 */
package com.valdanix.tool.httpclient.util;

import com.valdanix.tool.httpclient.Protocol;

import java.net.URI;
import java.util.Map;

/**
 * Http工具
 */
public class HttpUtils {

    private HttpUtils() {
    }

    /**
     * Host header的值：主机名，端口不是协议默认端口时加上":port"
     *
     * @param uri 请求地址
     * @return Host header的值
     */
    public static String getHostHeader(URI uri) {
        String host = uri.getHost();
        int port = uri.getPort();
        // URI.getPort gives -1 when the URI names no port, so only the host is returned.
        if (port == -1) {
            return host;
        }
        for (Protocol protocol : Protocol.values()) {
            // The scheme is matched to a Protocol ignoring case, and only that protocol's default
            // port is dropped.
            if (protocol.getProtocol().equalsIgnoreCase(uri.getScheme()) && protocol.getDefaultPort() == port) {
                return host;
            }
        }
        return host + ":" + port;
    }

    /**
     * 忽略大小写获取header的值
     *
     * @param name    header名称
     * @param headers 所有header
     * @return header的值，不存在时为null
     */
    public static String getValueIgnoreCase(String name, Map<String, String> headers) {
        // This is a linear scan, so with keys differing only by case the first one in the map's
        // iteration order wins.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        return null;
    }
}
