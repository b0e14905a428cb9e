/*
 * Turns a VtxHttpRequest into an Apache HttpClient request and expands numbered placeholders in
 * path templates. toHttpRequest adds every parameter value to the URI's query. It chooses the
 * HttpClient class from the method, copies the headers and attaches the entity only when the
 * chosen class can carry one.
 */
package com.valdanix.tool.httpclient.util;

import com.valdanix.tool.httpclient.exception.VtxException;
import com.valdanix.tool.httpclient.request.VtxHttpRequest;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;

/**
 * 请求工具
 */
public class RequestUtils {

    private RequestUtils() {
    }

    /**
     * 转换为Apache HttpClient的请求：参数放入查询字符串，header原样带上，
     * 可携带请求体的方法带上实体
     *
     * @param request 请求
     * @return HttpClient请求
     */
    public static HttpRequestBase toHttpRequest(VtxHttpRequest request) {
        URI uri;
        try {
            // URIBuilder starts from the query already in the URI, and addParameter appends
            // without replacing, so repeated names give repeated pairs, e.g. tag=a&tag=b.
            URIBuilder builder = new URIBuilder(request.getUri());
            for (Map.Entry<String, String[]> entry : request.getParameters().entrySet()) {
                for (String value : entry.getValue()) {
                    builder.addParameter(entry.getKey(), value);
                }
            }
            uri = builder.build();
        } catch (URISyntaxException e) {
            // A malformed URI is rethrown unchecked as VtxException.
            throw new VtxException(e);
        }
        HttpRequestBase requestBase;
        switch (request.getHttpMethod()) {
            case POST:
                requestBase = new HttpPost(uri);
                break;
            case PUT:
                requestBase = new HttpPut(uri);
                break;
            case DELETE:
                requestBase = new HttpDelete(uri);
                break;
            case HEAD:
                requestBase = new HttpHead(uri);
                break;
            case GET:
            // GET and any method not listed above both become HttpGet.
            default:
                requestBase = new HttpGet(uri);
                break;
        }
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            // setHeader replaces any earlier header with the same name, so each name is sent with
            // a single value.
            requestBase.setHeader(header.getKey(), header.getValue());
        }
        // In HttpClient only POST and PUT here extend HttpEntityEnclosingRequestBase, so an entity
        // on a GET, DELETE or HEAD request is not sent.
        if (request.getEntity() != null && requestBase instanceof HttpEntityEnclosingRequestBase) {
            ((HttpEntityEnclosingRequestBase) requestBase).setEntity(request.getEntity());
        }
        return requestBase;
    }

    /**
     * 模板展开：依次用values替换"{0}"、"{1}"……
     *
     * @param template 模板，例如 /apis/id/{0}
     * @param values   替换值
     * @return 展开后的文本
     */
    public static String templateExpands(String template, List<String> values) {
        String result = template;
        // Placeholders are replaced in index order and every occurrence is replaced:
        // "/groups/{0}/items" with ["tools"] gives "/groups/tools/items". A placeholder with no
        // matching value stays as literal text.
        for (int i = 0; i < values.size(); i++) {
            result = result.replace("{" + i + "}", values.get(i));
        }
        return result;
    }
}
