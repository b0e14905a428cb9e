/*
 * Base for typed requests to a cloud endpoint. A subclass supplies a path (optionally a template),
 * parameters and a JSON body, and declares the type the reply is parsed into. VtxCloudClient
 * resolves the path against its endpoint and reads responseType() to parse the response. Without
 * that client, complete() turns the bare path into the URI.
 */
package com.valdanix.tool.httpclient.request;

import com.alibaba.fastjson.JSON;
import com.valdanix.tool.httpclient.HttpMethodName;
import com.valdanix.tool.httpclient.ParameterizedTypeReference;
import com.valdanix.tool.httpclient.util.RequestUtils;

import java.net.URI;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.entity.ContentType;

/**
 * 云端请求抽象类
 *
 * @param <T>
 */
abstract public class VtxCloudRequest<T> extends VtxHttpRequest {

    private String path;

    /**
     * Leaves the HTTP method unset, so complete() fails its method assertion unless withHttpMethod
     * is called first.
     */
    public VtxCloudRequest(String path) {
        this.path = path;

    }

    public VtxCloudRequest(String path, HttpMethodName method) {
        this.path = path;
        super.withHttpMethod(method);
    }

    /**
     * Null values are dropped, whereas the parent method would store a null entry.
     */
    @Override
    public VtxCloudRequest<T> withParam(String name, String value) {
        if (value != null) {
            super.withParam(name, value);
        }
        return this;
    }


    /**
     * Stores value.toString(), so the Integer 5 is sent as "5"; null is dropped.
     */
    public VtxCloudRequest<T> withParam(String name, Object value) {
        if (value != null) {
            super.withParam(name, value.toString());
        }
        return this;
    }

    /**
     * A null or empty iterable leaves any existing values for the name; a non-empty one replaces
     * them rather than appending.
     */
    public VtxCloudRequest<T> withParams(String name, Iterable<String> values) {
        if (values != null) {
            Iterator<String> itr = values.iterator();
            LinkedList<String> vs = new LinkedList<>();
            while (itr.hasNext()) {
                vs.add(itr.next());
            }

            if (vs.size() > 0) {
                super.withParams(name, vs.toArray(new String[0]));
            }
        }
        return this;
    }

    /**
     * 扩展api的请求地址路径，类似于模板语法<br/>
     * 例如：api:https://example.com/apis/id/{0}/a/b
     * apiExpands:1
     * 则为:https://example.com/apis/id/1/a/b
     *
     * @param values 数据
     * @return 请求本身
     */
    protected VtxCloudRequest<T> apiExpands(String... values) {
        // Changes only path; the URI is derived from it when the request is completed, so
        // expansion must happen before that.
        this.path = RequestUtils.templateExpands(this.path, Arrays.asList(values));
        return this;
    }

    public String getPath() {
        return path;
    }

    /**
     * Sets the URI from path unless one is set already, as VtxCloudClient does with the resolved
     * path. The parent step itself runs only once.
     */
    @Override
    public VtxHttpRequest complete() {
        if (getUri() == null) {
            withUri(URI.create(path));
        }
        return super.complete();
    }

    protected VtxCloudRequest<T> withJsonContent(Object object) {
        // The body is the fastjson string of the object; complete() later computes Content-MD5
        // over those bytes.
        HttpEntity entity = EntityBuilder.create().setContentType(ContentType.APPLICATION_JSON)
                .setText(JSON.toJSONString(object)).build();
        withEntity(entity);
        // Sets the JSON Content-Type explicitly, so VtxHttpClient's default is not applied.
        withHeader("Content-Type", ContentType.APPLICATION_JSON.toString());
        return this;
    }


    /**
     * 请求执行类型
     *
     * @return 请求响应类型
     */
    abstract public ParameterizedTypeReference<T> responseType();


}
