package com.valdanix.tool.httpclient.sign;

import com.valdanix.tool.httpclient.request.VtxRequest;

/**
 * 请求签名器
 */
public interface Signer {

    /**
     * @return 签名版本，写入X-Vtx-Auth中
     */
    SignVersionEnum getVersion();

    /**
     * 对请求进行签名
     *
     * @param request 请求
     * @param salt    盐值，即nonce与timestamp的拼接
     * @param secret  access secret
     * @return 签名
     */
    String sign(VtxRequest request, String salt, String secret);
}
