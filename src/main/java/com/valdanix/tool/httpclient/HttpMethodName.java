/*
 * Lists the five HTTP methods a request can use; complete() requires one to be set.
 */
package com.valdanix.tool.httpclient;

/**
 * 请求方式
 *
 */
public enum HttpMethodName {
    GET,
    POST,
    PUT,
    DELETE,
    HEAD;

}
