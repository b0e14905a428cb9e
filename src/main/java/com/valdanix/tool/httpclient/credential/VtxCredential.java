/*
 * Supplies a key/secret pair: the key goes into the auth header, the secret only into signing.
 */
package com.valdanix.tool.httpclient.credential;

public interface VtxCredential {

    String getAccessKey();
    String getAccessSecret();
}
