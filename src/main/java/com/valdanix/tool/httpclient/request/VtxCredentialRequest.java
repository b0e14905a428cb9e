/*
 * Request that signs itself with its own credential instead of a client's. complete() first runs
 * the parent step that adds Host and Content-MD5. sign() then builds a HeaderAuthorization with a
 * fresh nonce and millisecond timestamp, gets the signature and sets X-Vtx-Auth. The signer
 * defaults to one shared VtxV1Signer and the method to HMAC, and a credential must be set before
 * completing.
 */
package com.valdanix.tool.httpclient.request;

import com.valdanix.tool.httpclient.HeaderAuthorization;
import com.valdanix.tool.httpclient.constant.SignMethod;
import com.valdanix.tool.httpclient.credential.VtxCredential;
import com.valdanix.tool.httpclient.sign.Signer;
import com.valdanix.tool.httpclient.sign.VtxV1Signer;

import java.util.UUID;

public class VtxCredentialRequest extends VtxHttpRequest implements CredentialAware {

    private VtxCredential credential;
    private Signer signer = DEFAULT_SIGNER;
    private SignMethod signMethod = DEFAULT_SIGN_METHOD;
    /**
     * Static finals are initialized when the class loads, before any instance field initializer
     * above reads them.
     */
    private static final Signer DEFAULT_SIGNER = new VtxV1Signer();
    private static final SignMethod DEFAULT_SIGN_METHOD = SignMethod.HMAC;


    public VtxCredentialRequest() {
    }


    @Override
    public void withCredential(VtxCredential credential) {
        // Checked only when assertions are enabled; otherwise a null is stored and sign() rejects
        // it.
        assert credential != null;
        this.credential = credential;
    }

    @Override
    public void withSigner(Signer signer) {
        assert signer != null;
        this.signer = signer;
    }

    @Override
    public void withSignMethod(SignMethod signMethod) {
        assert signMethod != null;
        this.signMethod = signMethod;
    }

    @Override
    public VtxCredential credential() {
        return credential;
    }

    @Override
    public Signer signer() {
        return signer;
    }

    @Override
    public SignMethod signMethod() {
        return signMethod;
    }

    @Override
    public final void sign() {
        if (this.credential() == null) {
            throw new IllegalArgumentException("Credential is not defined");
        }
        HeaderAuthorization headerAuthorization = new HeaderAuthorization()
                .withVersion(this.signer().getVersion())
                .withAccessKey(this.credential().getAccessKey())
                .withSignMethod(this.signMethod().name())
                .withNonce(UUID.randomUUID().toString().replace("-", ""))
                .withTimestamp(System.currentTimeMillis());

        // The signer sees the request after super.complete(), with Host and Content-MD5 but
        // without the header this call sets.
        String sign = this.signer().sign(this, headerAuthorization.generateSalt(), this.credential().getAccessSecret());

        headerAuthorization.withSignature(sign);
        this.withHeader("X-Vtx-Auth", headerAuthorization.toAuthString());
    }

    @Override
    public final VtxCredentialRequest complete() {
        // Unlike the once-only parent step, sign() runs on every call, so each complete() makes a
        // new nonce and timestamp and replaces X-Vtx-Auth. Sent through VtxHttpClient.execute,
        // prepareExecute's own signature then replaces it again.
        super.complete();
        this.sign();
        return this;
    }
}
