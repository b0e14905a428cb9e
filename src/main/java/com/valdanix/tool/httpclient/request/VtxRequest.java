package com.valdanix.tool.httpclient.request;

import com.valdanix.tool.httpclient.HttpMethodName;

import java.net.URI;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * 云平台请求
 * 签名器从中读取需要签名的内容
 */
public interface VtxRequest {

    Map<String, String[]> getParameters();

    Map<String, String> getHeaders();

    /**
     * The header's value, looked up ignoring case, or null.
     */
    String getHeader(String name);

    URI getUri();

    HttpMethodName getHttpMethod();

    HttpEntity getEntity();

    byte[] getContent();
}
