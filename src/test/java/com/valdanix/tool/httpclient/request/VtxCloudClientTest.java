/*
 * Checks VtxCloudClient.doAction against a stub server started per test on a free port. The test
 * request's path template is expanded and resolved against the client's endpoint, and its query
 * parameter and JSON body arrive. The ResponseHandler overload receives the raw status, and a
 * request with an absolute URI bypasses the endpoint.
 */
package com.valdanix.tool.httpclient.request;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.valdanix.tool.httpclient.HttpMethodName;
import com.valdanix.tool.httpclient.ParameterizedTypeReference;
import com.valdanix.tool.httpclient.Protocol;
import com.valdanix.tool.httpclient.credential.VtxDefaultCredential;
import com.valdanix.tool.httpclient.example.Example.CreateItemRequest;
import com.valdanix.tool.httpclient.example.Example.Echo;
import com.valdanix.tool.httpclient.example.Example.Item;
import com.valdanix.tool.httpclient.sign.VtxV1Signer;
import com.valdanix.tool.httpclient.stub.CloudStubServer;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class VtxCloudClientTest {

    private static VtxCloudClient client(String endpoint) {
        return new VtxCloudClient(new VtxDefaultCredential("key", "secret"), new VtxV1Signer(), Protocol.HTTP, endpoint);
    }

    @Test
    public void doActionSendsTheExpandedPathToTheEndpoint() throws Exception {
        // A separate server for this test; the finally block stops it even when an assertion
        // fails.
        HttpServer server = CloudStubServer.start(0, "key", "secret");
        String endpoint = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Echo<Item> echo = client(endpoint).doAction(new CreateItemRequest("tools", new Item("hammer", 3)));
            assertEquals("POST", echo.method);
            assertEquals("/groups/tools/items", echo.path);
            // Host comes from the endpoint the relative path is resolved against.
            assertEquals("127.0.0.1:" + server.getAddress().getPort(), echo.headers.get("host"));
            assertEquals(Collections.singletonList("true"), echo.parameters.get("dryRun"));
            assertEquals(3, echo.body.count);

            AtomicInteger status = new AtomicInteger();
            // This overload passes the response to the handler instead of parsing it into
            // Echo<Item>.
            client(endpoint).doAction(new CreateItemRequest("tools", new Item("saw", 1)), response -> {
                status.set(response.getStatusLine().getStatusCode());
                return null;
            });
            assertEquals(200, status.get());

            // An absolute path is sent as it is, whatever the client's endpoint.
            Echo<Object> absolute = client("http://127.0.0.1:1/").doAction(
                    new VtxCloudRequest<Echo<Object>>(endpoint + "/abs", HttpMethodName.GET) {
                        // The anonymous VtxCloudRequest supplies responseType inline, so no named
                        // request class is needed.
                        @Override
                        public ParameterizedTypeReference<Echo<Object>> responseType() {
                            return new ParameterizedTypeReference<Echo<Object>>() {
                            };
                        }
                    });
            // The client points at port 1 while the stub listens elsewhere, so an answer from the
            // stub can only come from the request's own absolute URI.
            assertEquals("/abs", absolute.path);
        } finally {
            server.stop(0);
        }
    }
}
