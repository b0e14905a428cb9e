package com.valdanix.tool.httpclient.request;

import com.valdanix.tool.httpclient.ParameterizedTypeReference;
import com.valdanix.tool.httpclient.Protocol;
import com.valdanix.tool.httpclient.VtxHttpClient;
import com.valdanix.tool.httpclient.credential.VtxCredential;
import com.valdanix.tool.httpclient.sign.Signer;

import java.net.URI;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.utils.URIUtils;

/**
 * Resolves relative request paths against the endpoint given at construction.
 */
public class VtxCloudClient extends VtxHttpClient {

    private URI baseUri;

    public VtxCloudClient(VtxCredential credentials, Signer signer, Protocol protocol, String endpoint) {
        super(credentials, signer, protocol);
        // URI.create throws IllegalArgumentException for a malformed endpoint.
        this.baseUri = URI.create(endpoint);
    }

    public <T> T doAction(VtxCloudRequest<T> request) {
        completeRequest(request, baseUri);
        ParameterizedTypeReference<T> type = request.responseType();
        return execute(request, type);
    }

    public <T> void doAction(VtxCloudRequest<T> request, ResponseHandler<T> responseHandler) {
        completeRequest(request, baseUri);
        execute(request, responseHandler);
    }


    /**
     * complete() turns the path into the request URI. That URI is resolved against baseUri only
     * when relative; an absolute one is left as is.
     */
    private static void completeRequest(VtxCloudRequest request, URI baseUri) {
        request.complete();
        if (!request.getUri().isAbsolute()) {
            URI overrideUri = URIUtils.resolve(baseUri, request.getUri());
            request.withUri(overrideUri);
        }
    }
}
