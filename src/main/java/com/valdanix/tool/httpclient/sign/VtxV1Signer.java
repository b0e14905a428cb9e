package com.valdanix.tool.httpclient.sign;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.valdanix.tool.httpclient.exception.VtxException;
import com.valdanix.tool.httpclient.request.VtxRequest;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * V1签名器
 * Signs, with HmacSHA256 keyed by the access secret, the lines: method, Host, Content-MD5,
 * Content-Type, URI path, parameters and salt. Parameters are sorted by name, each value
 * written as name=value in its own order, joined by "&amp;". A missing header is an empty line and
 * an empty path is "/", so a server can rebuild the text from the request it receives.
 * The signature is Base64, which may contain "/".
 */
public class VtxV1Signer implements Signer {

    private static final String HMAC_ALGORITHM = "HmacSHA256";

    @Override
    public SignVersionEnum getVersion() {
        return SignVersionEnum.V1;
    }

    @Override
    public String sign(VtxRequest request, String salt, String secret) {
        String path = request.getUri().getRawPath();
        String signText = Joiner.on("\n").join(
                request.getHttpMethod().name(),
                Strings.nullToEmpty(request.getHeader("Host")),
                Strings.nullToEmpty(request.getHeader("Content-MD5")),
                Strings.nullToEmpty(request.getHeader("Content-Type")),
                Strings.isNullOrEmpty(path) ? "/" : path,
                canonicalParameters(request.getParameters()),
                salt);
        try {
            Mac mac = Mac.getInstance(HMAC_ALGORITHM);
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), HMAC_ALGORITHM));
            return Base64.encodeBase64String(mac.doFinal(signText.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new VtxException(e);
        }
    }

    private static String canonicalParameters(Map<String, String[]> parameters) {
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String[]> entry : new TreeMap<>(parameters).entrySet()) {
            for (String value : entry.getValue()) {
                pairs.add(entry.getKey() + "=" + value);
            }
        }
        return Joiner.on("&").join(pairs);
    }
}
