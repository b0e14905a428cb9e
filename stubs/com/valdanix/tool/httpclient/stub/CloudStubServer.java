package com.valdanix.tool.httpclient.stub;

import com.alibaba.fastjson.JSON;
import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valdanix.tool.httpclient.HeaderAuthorization;
import com.valdanix.tool.httpclient.HttpMethodName;
import com.valdanix.tool.httpclient.constant.SignMethod;
import com.valdanix.tool.httpclient.request.VtxHttpRequest;
import com.valdanix.tool.httpclient.sign.VtxV1Signer;
import com.valdanix.tool.httpclient.util.SignUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Stand-in for the cloud platform's API server, which can't be had here; used by the tests and the
 * example. It listens on 127.0.0.1 and knows one access key and secret. Every request must carry a
 * valid X-Vtx-Auth for that key, a Content-MD5 that matches its body and a VtxV1Signer signature
 * that matches the request as it arrived; otherwise the answer is 401 with the reason. A valid
 * request is answered 200 with a JSON echo of its method, path, parameters, headers (names in lower
 * case) and body (un-gzipped when Content-Encoding is gzip, parsed when its Content-Type is JSON).
 * <p>
 * Usage: CloudStubServer PORT ACCESS_KEY ACCESS_SECRET
 */
public class CloudStubServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("cloud stub server listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Starts the server; port 0 takes a free port, which getAddress() then tells.
     */
    public static HttpServer start(int port, final String accessKey, final String accessSecret) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, accessKey, accessSecret);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, String accessKey, String accessSecret) throws IOException {
        byte[] body = ByteStreams.toByteArray(exchange.getRequestBody());
        VtxHttpRequest received = new VtxHttpRequest()
                .withHttpMethod(HttpMethodName.valueOf(exchange.getRequestMethod()))
                .withUri(exchange.getRequestURI());
        for (NameValuePair pair : URLEncodedUtils.parse(exchange.getRequestURI(), StandardCharsets.UTF_8)) {
            received.withParam(pair.getName(), pair.getValue());
        }
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            headers.put(header.getKey().toLowerCase(Locale.ROOT), header.getValue().get(0));
            received.withHeader(header.getKey(), header.getValue().get(0));
        }
        if (body.length > 0) {
            received.withContent(body);
        }

        String reason;
        try {
            reason = verify(received, body, accessKey, accessSecret);
        } catch (RuntimeException e) {
            reason = "invalid X-Vtx-Auth: " + e.getMessage();
        }
        if (reason != null) {
            respond(exchange, 401, reason);
            return;
        }

        if ("gzip".equalsIgnoreCase(received.getHeader("Content-Encoding"))) {
            body = ByteStreams.toByteArray(new GZIPInputStream(new ByteArrayInputStream(body)));
        }
        String text = new String(body, StandardCharsets.UTF_8);
        String contentType = received.getHeader("Content-Type");
        boolean json = contentType != null && contentType.contains("json") && !text.isEmpty();

        Map<String, Object> echo = new LinkedHashMap<>();
        echo.put("method", exchange.getRequestMethod());
        echo.put("path", exchange.getRequestURI().getPath());
        echo.put("parameters", received.getParameters());
        echo.put("headers", headers);
        echo.put("body", json ? JSON.parse(text) : text);
        respond(exchange, 200, JSON.toJSONString(echo));
    }

    /**
     * @return why the request is refused, or null when it is valid
     */
    private static String verify(VtxHttpRequest received, byte[] body, String accessKey, String accessSecret) {
        HeaderAuthorization auth = new HeaderAuthorization(received.getHeader("X-Vtx-Auth"));
        SignMethod.getMethod(auth.getSignMethod());
        if (!accessKey.equals(auth.getAccessKey())) {
            return "unknown access key: " + auth.getAccessKey();
        }
        String md5 = body.length > 0 ? SignUtils.md5(body) : null;
        if (!Objects.equals(md5, received.getHeader("Content-MD5"))) {
            return "Content-MD5 does not match the body";
        }
        String expected = new VtxV1Signer().sign(received, auth.generateSalt(), accessSecret);
        if (!expected.equals(auth.getSignature())) {
            return "signature does not match";
        }
        return null;
    }

    private static void respond(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                status == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
