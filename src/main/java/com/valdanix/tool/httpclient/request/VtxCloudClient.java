/*
 * Sends VtxCloudRequest objects to one fixed endpoint. Each request's path is resolved against the
 * endpoint URI, the request is completed, and the inherited signed execute runs. The reply is then
 * either parsed into the request's declared responseType or handed to a caller's handler.
 */
package com.valdanix.tool.httpclient.request;

import com.valdanix.tool.httpclient.ParameterizedTypeReference;
import com.valdanix.tool.httpclient.Protocol;
import com.valdanix.tool.httpclient.VtxHttpClient;
import com.valdanix.tool.httpclient.credential.VtxCredential;
import com.valdanix.tool.httpclient.sign.Signer;

import java.net.URI;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.utils.URIUtils;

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
        // The request is already complete, so prepareExecute's complete() returns at once and only
        // the signing step remains.
        return execute(request, type);
    }

    public <T> void doAction(VtxCloudRequest<T> request, ResponseHandler<T> responseHandler) {
        completeRequest(request, baseUri);
        execute(request, responseHandler);
    }


    /**
     * The path is resolved against baseUri before complete(), so Host comes from the resolved
     * URI; an absolute path is used as is.
     */
    private static void completeRequest(VtxCloudRequest request, URI baseUri) {
        request.withUri(URIUtils.resolve(baseUri, request.getPath()));
        request.complete();
    }
}
