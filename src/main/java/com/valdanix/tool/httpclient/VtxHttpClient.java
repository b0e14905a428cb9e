/*
 * Sends requests through an Apache HttpClient, signing each with the client's credential and
 * signer before it leaves. Every execute variant goes through prepareExecute. That step completes
 * the request, defaults its Content-Type, and builds a HeaderAuthorization with a fresh nonce and
 * timestamp. It then gets the signer's signature over the request and salt and stores it in the
 * X-Vtx-Auth header. The variants differ only in how the response becomes a result: a body string,
 * a parsed JSON object, or a caller's handler. executeSigned skips this path, and HTTP-layer
 * failures surface as VtxException.
 */
package com.valdanix.tool.httpclient;

import com.alibaba.fastjson.JSON;
import com.valdanix.tool.httpclient.constant.SignMethod;
import com.valdanix.tool.httpclient.credential.VtxCredential;
import com.valdanix.tool.httpclient.exception.VtxException;
import com.valdanix.tool.httpclient.request.VtxCredentialRequest;
import com.valdanix.tool.httpclient.request.VtxHttpRequest;
import com.valdanix.tool.httpclient.sign.Signer;
import com.valdanix.tool.httpclient.util.RequestUtils;
import com.valdanix.tool.httpclient.util.Spring4TypeResolvableHelper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;

/**
 * 云平台Http客户端
 * 确保该Http客户端是线程安全的，能够被多个请求重用
 */
public class VtxHttpClient {

    /**
     * Applied by checkHeader only when the request has no Content-Type yet.
     */
    public static final String DEFAULT_CONTENT_TYPE = "application/json; charset=utf-8";
    private VtxCredential credential;
    private Signer signer;
    private CloseableHttpClient httpClient;
    /**
     * Only assigned here, so every header this client builds names HMAC.
     */
    private SignMethod signMethod = SignMethod.HMAC;


    /**
     * Any failure building the underlying client, including a null protocol reaching the switch,
     * is rethrown as VtxException.
     */
    public VtxHttpClient(VtxCredential credentials,
                         Signer signer, Protocol protocol) {
        credential = credentials;
        this.signer = signer;
        try {
            this.httpClient = createHttpClient(protocol);
        } catch (Exception e) {
            throw new VtxException(e);
        }
    }

    /**
     * The given client is used as is, so its own TLS and connection settings apply.
     */
    public VtxHttpClient(VtxCredential credentials,
                         Signer signer, CloseableHttpClient client) {
        credential = credentials;
        this.signer = signer;
        this.httpClient = client;
    }

    private CloseableHttpClient createHttpClient(Protocol protocol) throws KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        CloseableHttpClient httpClient;
        // HTTPS gets an SSLContext built with no added key or trust material; every other value,
        // HTTP included, uses HttpClients.createDefault().
        switch (protocol) {
            case HTTPS:
                // 创建支持 HTTPS 的 HTTP 客户端
                SSLContext sslContext =
                        new SSLContextBuilder().build();
                httpClient = HttpClients.custom()
                        .setSSLContext(sslContext)
                        .build();
                break;
            case HTTP:
            default:
                httpClient = HttpClients.createDefault();
                break;
        }
        return httpClient;
    }


    /**
     * 请求
     *
     * @param request HTTP请求
     * @return response响应
     */
    public String execute(VtxHttpRequest request) {
        HttpRequestBase requestBase = prepareExecute(request);
        try {
            return httpClient.execute(requestBase, new ResponseHandler<String>() {
                @Override
                public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                    StatusLine statusLine = response.getStatusLine();
                    int statusCode = statusLine.getStatusCode();
                    // A status of 300 or more throws HttpResponseException carrying the body, or
                    // the reason phrase when there is no body.
                    if (statusCode >= 300) {
                        HttpEntity errorEntity = response.getEntity();
                        String message = errorEntity == null ? statusLine.getReasonPhrase() : EntityUtils.toString(errorEntity);
                        throw new HttpResponseException(statusCode, message);
                    }

                    // Any failure reading a success body, including the no-content case below, is
                    // rethrown with only the status code and reason phrase. A 204 reply without an
                    // entity therefore throws HttpResponseException with status 204.
                    try {
                        HttpEntity entity = response.getEntity();
                        if (entity == null) {
                            throw new ClientProtocolException("Response contains no content");
                        }
                        return EntityUtils.toString(entity);
                    } catch (Exception ex) {
                        throw new HttpResponseException(statusCode, statusLine.getReasonPhrase());
                    }
                }
            });
        } catch (IOException e) {
            // HttpResponseException is an IOException, so status errors thrown by the handler also
            // arrive here wrapped in VtxException.
            throw new VtxException(e);
        }
    }

    /**
     * 执行，并进行响应的json解析
     *
     * @param request      请求
     * @param responseType 响应类型
     * @param <T>          返回类型
     * @return 返回类型
     */
    public <T> T execute(VtxHttpRequest request, Class<T> responseType) {

        // The raw class is used unless the helper reports support, in which case the type it
        // resolves replaces it.
        Type targetType = responseType ;
        // 兼容spring的get type
        if (Spring4TypeResolvableHelper.isSupport()) {
            targetType = Spring4TypeResolvableHelper.getType(responseType, null);
        }

        // fastjson parses the whole body string returned by execute(request), which has already
        // rejected error statuses.
        return JSON.parseObject(execute(request), targetType);
    }

    /**
     * 执行，并进行响应的json解析
     *
     * @param request      请求
     * @param responseType 响应类型
     * @param <T>          返回类型
     * @return 返回类型
     */
    public <T> T execute(VtxHttpRequest request, ParameterizedTypeReference<T> responseType) {
        Type targetType = responseType.getType();
        if (Spring4TypeResolvableHelper.isSupport()) {
            targetType = Spring4TypeResolvableHelper.getType(targetType, null);
        }
        return JSON.parseObject(execute(request), targetType);
    }

    /**
     * 执行请求
     *
     * @param request         请求
     * @param responseHandler 响应解析
     * @param <T>             泛型
     */
    public <T> void execute(VtxHttpRequest request, ResponseHandler<T> responseHandler) {
        // The handler's return value is discarded, and it sees the raw response, error statuses
        // included, since no status check is done here.
        HttpRequestBase requestBase = prepareExecute(request);
        try {
            httpClient.execute(requestBase, responseHandler);
        } catch (IOException e) {
            throw new VtxException(e);
        }
    }


    /**
     * Skips prepareExecute, so this method itself does no completion, Content-Type default or
     * client-side signing. Any X-Vtx-Auth header must come from the request's own sign(), which
     * VtxCredentialRequest runs in complete().
     */
    public <T> void executeSigned(VtxCredentialRequest request, ResponseHandler<T> responseHandler) {
        try {
            HttpRequestBase requestBase = RequestUtils.toHttpRequest(request);
            httpClient.execute(requestBase, responseHandler);
        } catch (IOException e) {
            throw new VtxException(e);
        }
    }

    private HttpRequestBase prepareExecute(VtxHttpRequest request) {
        // Runs first so Host and Content-MD5 exist when the signer reads the request. A repeat
        // call does nothing, so sending one request twice keeps its first headers but signs again
        // with a new nonce and overwrites X-Vtx-Auth.
        request.complete();

        checkHeader(request);

        HeaderAuthorization headerAuthorization = createHeaderAuthorization(credential, signer);

        // The secret goes only to the signer; the header carries just the access key.
        String sign = signer.sign(request, headerAuthorization.generateSalt(), credential.getAccessSecret());

        headerAuthorization.withSignature(sign);
        // Added after signing, so on a first send the signer never sees this header.
        request.withHeader("X-Vtx-Auth", headerAuthorization.toAuthString());
        return RequestUtils.toHttpRequest(request);
    }

    private void checkHeader(VtxHttpRequest request) {
        // Only the exact key "Content-Type" counts as present.
        if (!request.getHeaders().containsKey("Content-Type")) {
            request.withHeader("Content-Type", DEFAULT_CONTENT_TYPE);
        }
    }

    private HeaderAuthorization createHeaderAuthorization(VtxCredential credential, Signer signer) {
        return new HeaderAuthorization()
                .withVersion(signer.getVersion())
                .withAccessKey(credential.getAccessKey())
                .withSignMethod(signMethod.name())
                .withNonce(UUID.randomUUID().toString().replace("-", ""))
                .withTimestamp(System.currentTimeMillis());
    }

}
