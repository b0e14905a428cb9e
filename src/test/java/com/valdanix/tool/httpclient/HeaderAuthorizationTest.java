/*
 * Checks that HeaderAuthorization writes its fields as slash-separated text after a "vtx-auth"
 * prefix and parses that text back field by field. It also checks that text with too few fields is
 * refused with VtxException.
 */
package com.valdanix.tool.httpclient;

import static org.junit.Assert.assertEquals;

import com.valdanix.tool.httpclient.exception.VtxException;
import com.valdanix.tool.httpclient.sign.SignVersionEnum;

import org.junit.Test;

public class HeaderAuthorizationTest {

    @Test
    public void authStringRoundTripsEveryField() {
        String text = new HeaderAuthorization().withVersion(SignVersionEnum.V1).withSignMethod("HMAC")
                .withAccessKey("ak").withTimestamp(1000L).withNonce("n1").withSignature("ab/c+=").toAuthString();
        // The signature comes last and may itself contain "/", as Base64 can, so parsing must give
        // it the whole remainder; "ab/c+=" proves this.
        assertEquals("vtx-auth/v1/HMAC/ak/1000/n1/ab/c+=", text);

        HeaderAuthorization parsed = new HeaderAuthorization(text);
        assertEquals(SignVersionEnum.V1, parsed.getVersion());
        assertEquals("HMAC", parsed.getSignMethod());
        assertEquals("ak", parsed.getAccessKey());
        assertEquals(Long.valueOf(1000L), parsed.getTimestamp());
        assertEquals("n1", parsed.getNonce());
        assertEquals("ab/c+=", parsed.getSignature());
    }

    @Test(expected = VtxException.class)
    public void malformedAuthStringFails() {
        // Only the version, sign method and access key are present, so the timestamp, nonce and
        // signature are missing.
        new HeaderAuthorization("vtx-auth/v1/HMAC/ak");
    }
}
