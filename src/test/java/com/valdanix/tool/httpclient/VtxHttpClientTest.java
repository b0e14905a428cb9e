/*
 * Runs VtxHttpClient against the stub server, which is started once for the class on a free port.
 * One client holds the server's key and secret; the other has a wrong secret, and the server
 * answers its requests with 401. The tests check how a signed request arrives, parsing into a
 * class or a generic type, passing raw responses to a ResponseHandler, requests that carry their
 * own credential, and gzip bodies.
 */
package com.valdanix.tool.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpServer;
import com.valdanix.tool.httpclient.credential.VtxDefaultCredential;
import com.valdanix.tool.httpclient.example.Example.Echo;
import com.valdanix.tool.httpclient.example.Example.Item;
import com.valdanix.tool.httpclient.exception.VtxException;
import com.valdanix.tool.httpclient.request.VtxCredentialRequest;
import com.valdanix.tool.httpclient.request.VtxGzipHttpRequest;
import com.valdanix.tool.httpclient.request.VtxHttpRequest;
import com.valdanix.tool.httpclient.sign.VtxV1Signer;
import com.valdanix.tool.httpclient.stub.CloudStubServer;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class VtxHttpClientTest {

    private static HttpServer server;
    private static String endpoint;
    private static VtxHttpClient client;
    private static VtxHttpClient wrongSecretClient;
    /**
     * This is an instance field because JUnit makes a new instance for each test method, so every
     * test starts with an empty list.
     */
    private final List<Integer> statuses = new ArrayList<>();
    /**
     * Records each status in call order and returns null, so a test checks the list rather than
     * the value execute returns.
     */
    private final ResponseHandler<Void> statusRecorder = response -> {
        statuses.add(response.getStatusLine().getStatusCode());
        return null;
    };

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port; the endpoint is then built from the port
        // actually bound.
        server = CloudStubServer.start(0, "key", "secret");
        endpoint = "http://127.0.0.1:" + server.getAddress().getPort();
        client = new VtxHttpClient(new VtxDefaultCredential("key", "secret"), new VtxV1Signer(), Protocol.HTTP);
        wrongSecretClient = new VtxHttpClient(new VtxDefaultCredential("key", "wrong"), new VtxV1Signer(), Protocol.HTTP);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * Sets the method and a URI under the endpoint on any VtxHttpRequest subtype, so each test
     * keeps its own request class.
     */
    private static VtxHttpRequest request(VtxHttpRequest request, HttpMethodName method, String path) {
        return request.withHttpMethod(method).withUri(URI.create(endpoint + path));
    }

    @Test
    public void executeSignsAndReturnsTheBody() {
        Echo<?> get = JSON.parseObject(client.execute(request(VtxHttpRequest.build(), HttpMethodName.GET, "/items")
                .withParam("tag", "a").withParam("tag", "b").withBearerToken("t0k")), Echo.class);
        assertEquals("GET", get.method);
        assertEquals(Arrays.asList("a", "b"), get.parameters.get("tag"));
        assertEquals("Bearer t0k", get.headers.get("authorization"));
        // The port is not a default one, so the Host header keeps it.
        assertEquals("127.0.0.1:" + server.getAddress().getPort(), get.headers.get("host"));

        Echo<?> post = JSON.parseObject(client.execute(request(VtxHttpRequest.build(), HttpMethodName.POST, "/items")
                .withContent("[1,2]".getBytes(StandardCharsets.UTF_8))), Echo.class);
        // The stub parses the body only when the Content-Type contains "json", so [1,2] coming
        // back as a list shows the client's default Content-Type was applied when none was set.
        assertEquals(Arrays.asList(1, 2), post.body);
        assertNotNull(post.headers.get("content-md5"));
        assertEquals(VtxHttpClient.DEFAULT_CONTENT_TYPE, post.headers.get("content-type"));

        try {
            wrongSecretClient.execute(request(VtxHttpRequest.build(), HttpMethodName.GET, "/items"));
            fail("a wrong secret must be refused");
        } catch (VtxException e) {
            // Without a handler, a non-success answer surfaces as VtxException whose cause is the
            // HttpResponseException that carries the status.
            assertEquals(401, ((HttpResponseException) e.getCause()).getStatusCode());
        }
    }

    @Test
    public void executeParsesTheAnswerIntoTheTypeAsked() {
        // The Class overload parses into raw Echo; the echoed path has no query string.
        Echo<?> bean = client.execute(request(VtxHttpRequest.build(), HttpMethodName.DELETE, "/items/7"), Echo.class);
        assertEquals("/items/7", bean.path);

        Echo<List<Item>> typed = client.execute(request(VtxHttpRequest.build(), HttpMethodName.PUT, "/items")
                        .withContent(JSON.toJSONBytes(Arrays.asList(new Item("saw", 2)))),
                new ParameterizedTypeReference<Echo<List<Item>>>() {
                });
        assertEquals("saw", typed.body.get(0).name);
    }

    @Test
    public void executeHandsEveryStatusToTheHandler() {
        // With a handler, the wrong secret's 401 is passed to the handler, not thrown as in the
        // test above.
        client.execute(request(VtxHttpRequest.build(), HttpMethodName.GET, "/"), statusRecorder);
        wrongSecretClient.execute(request(VtxHttpRequest.build(), HttpMethodName.GET, "/"), statusRecorder);
        assertEquals(Arrays.asList(200, 401), statuses);
    }

    @Test
    public void credentialRequestSignsItselfWithItsOwnCredential() {
        // VtxCredentialRequest is signed by complete() with the credential it holds, and
        // executeSigned sends it without signing it again.
        VtxCredentialRequest signed = new VtxCredentialRequest();
        request(signed, HttpMethodName.GET, "/signed").withParam("a", "1");
        signed.withCredential(new VtxDefaultCredential("key", "secret"));
        signed.complete();
        // This gets 200 even through the wrong-secret client because the signature already on the
        // request is the one used.
        wrongSecretClient.executeSigned(signed, statusRecorder);
        // The signature covers the parameters: one added after signing is refused.
        signed.withParam("a", "2");
        wrongSecretClient.executeSigned(signed, statusRecorder);
        assertEquals(Arrays.asList(200, 401), statuses);

        try {
            // complete() without a credential throws IllegalArgumentException whose message
            // mentions the credential.
            request(new VtxCredentialRequest(), HttpMethodName.GET, "/signed").complete();
            fail("complete() without a credential must fail");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("Credential"));
        }
    }

    @Test
    public void gzipRequestSendsCompressedContent() {
        // The stub checks Content-MD5 against the body bytes before un-gzipping them, so the MD5
        // must be taken over the compressed content.
        Echo<?> echo = client.execute(request(new VtxGzipHttpRequest(), HttpMethodName.POST, "/upload")
                .withHeader("Content-Type", "text/plain")
                .withContent("compressed text".getBytes(StandardCharsets.UTF_8)), Echo.class);
        assertEquals("gzip", echo.headers.get("content-encoding"));
        // With text/plain the stub echoes the un-gzipped body as a string rather than parsing it.
        assertEquals("compressed text", echo.body);
    }
}
