/*
 * Lets a request carry its own credential, signer and sign method and sign itself;
 * VtxCredentialRequest implements it and calls sign() from complete().
 */
package com.valdanix.tool.httpclient.request;

import com.valdanix.tool.httpclient.constant.SignMethod;
import com.valdanix.tool.httpclient.credential.VtxCredential;
import com.valdanix.tool.httpclient.sign.Signer;

public interface CredentialAware {

    void withCredential(VtxCredential credential);

    void withSigner(Signer signer);

    void withSignMethod(SignMethod signMethod);

    VtxCredential credential();

    Signer signer();

    SignMethod signMethod();

    void sign();
}
