package com.valdanix.tool.httpclient.request;

import com.valdanix.tool.httpclient.HttpMethodName;
import com.valdanix.tool.httpclient.util.HttpUtils;
import com.valdanix.tool.httpclient.util.SignUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.Asserts;

/**
 * 云平台Http请求
 * 请求会给个请求添加一个Host的http的header中。
 * <li>如果请求中有多个参数，可以使用{@link VtxHttpRequest#withParam(String, String)}或者{@link VtxHttpRequest#withParams(String, String[])} </li>
 * <li>如果请求中添加了entity实体或者byte数组为请求体，则请求会默认计算并且添加Content-MD5的http header</li>
 *
 */
public class VtxHttpRequest implements VtxRequest {

    /**
     * 请求参数
     * key  参数名
     * value 参数值、可能为多个
     */
    private Map<String, String[]> parameters = new HashMap<>();
    /**
     * Keys are case-sensitive, so "content-type" and "Content-Type" are separate entries.
     */
    private Map<String, String> headers = new HashMap<>();
    private URI uri;
    private HttpMethodName httpMethod;
    private HttpEntity entity;
    /**
     * Makes complete() run once. Changes made afterwards do not update Host or Content-MD5.
     */
    private boolean completeExecuted = false;

    /**
     * 添加http请求的参数
     *
     * @param param 参数名称
     * @param value 参数值
     * @return 自身
     */
    public VtxHttpRequest withParam(String param, String value) {
        // Appends by copying into an array one longer. Calls with "a" then "b" give ["a", "b"].
        String[] values = parameters.get(param);
        if (values != null) {
            values = Arrays.copyOf(values, values.length + 1);
            values[values.length - 1] = value;
            parameters.put(param, values);
        } else {
            parameters.put(param, new String[]{value});
        }
        return this;
    }

    /**
     * 添加Http请求的多值参数
     *
     * @param param  参数名称
     * @param values 多个参数值
     * @return 自身
     */
    public VtxHttpRequest withParams(String param, String[] values) {
        // Replaces any values already present under this name.
        parameters.put(param, values);
        return this;
    }

    /**
     * 添加指定的http header
     *
     * @param header header名称
     * @param value  header值
     * @return 自身
     */
    public VtxHttpRequest withHeader(String header, String value) {
        headers.put(header, value);
        return this;
    }

    /**
     * 添加指定的内容数据到请求body中。
     * 此方法并不会修改Http Header
     *
     * @param content 内容
     * @return 自身
     */
    public VtxHttpRequest withContent(byte[] content) {
        entity = new ByteArrayEntity(content);
        return this;
    }

    /**
     * 添加内容到请求body中
     *
     * @param entity 实体数据
     * @return 自身
     */
    public VtxHttpRequest withEntity(HttpEntity entity) {
        // A null entity throws NullPointerException. The content type is stored under its own
        // header name.
        Header contentType = entity.getContentType();
        if (contentType != null) {
            headers.put(contentType.getName(), contentType.getValue());
        }
        this.entity = entity;
        return this;
    }

    /**
     * 指定的http请求地址
     *
     * @param uri 地址
     * @return 自身
     */
    public VtxHttpRequest withUri(URI uri) {
        this.uri = uri;
        return this;
    }

    /**
     * 指定的http请求方式
     *
     * @param httpMethod 请求方式
     * @return 自身
     */
    public VtxHttpRequest withHttpMethod(HttpMethodName httpMethod) {
        this.httpMethod = httpMethod;
        return this;
    }

    /**
     * 创建{@link VtxHttpRequest}Http请求
     *
     * @return HTTP请求对象
     */
    public static VtxHttpRequest build() {
        return new VtxHttpRequest();
    }

    /**
     * 完成创建慰HTTP请求，请求格式会自动添加一部分请求头
     *
     * @return HTTP请求对象
     */
    public synchronized VtxHttpRequest complete() {
        // Later calls return at once, even if fields have changed since.
        if (this.completeExecuted) {
            return this;
        }
        Asserts.notNull(httpMethod, "未指定方法名");
        Asserts.notNull(uri, "未指定请求uri");
        // Host is derived from the URI as it stands now.
        withHeader("Host", HttpUtils.getHostHeader(uri));

        if (entity != null) {
            byte[] content = this.getContent();
            // An empty or unreadable body gets no Content-MD5.
            if (content != null && content.length > 0) {
                withHeader("Content-MD5", SignUtils.md5(content));
            }
        }
        this.completeExecuted = true;
        return this;

    }

    /**
     * Overwrites any Authorization header. The null check only runs with assertions enabled.
     */
    public VtxHttpRequest withBearerToken(String token) {
        assert token != null : "Token should be not null";
        this.withHeader("Authorization", "Bearer " + token);
        return this;
    }

    @Override
    public Map<String, String[]> getParameters() {
        return parameters;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getHeader(String name) {
        return HttpUtils.getValueIgnoreCase(name, headers);
    }

    @Override
    public URI getUri() {
        return uri;
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return httpMethod;
    }

    @Override
    public HttpEntity getEntity() {
        return entity;
    }

    /**
     * Reads as many bytes as available() reports, after reset() where the stream supports it. A
     * one-shot entity is buffered first, so its body can still be sent. Returns null on
     * IOException, and throws NullPointerException when there is no entity.
     */
    @Override
    public byte[] getContent() {
        byte[] contents;
        try {
            if (!entity.isRepeatable()) {
                entity = new BufferedHttpEntity(entity);
            }
            try (InputStream content = entity.getContent()) {
                if (content.markSupported()) {
                    content.reset();
                }
                int available = content.available();
                contents = new byte[available];
                content.read(contents);
            }
            return contents;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


}
