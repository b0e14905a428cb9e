/*
 * Checks that SignMethod.getMethod matches a name ignoring case and throws VtxException for a name
 * it does not know.
 */
package com.valdanix.tool.httpclient.constant;

import static org.junit.Assert.assertEquals;

import com.valdanix.tool.httpclient.exception.VtxException;

import org.junit.Test;

public class SignMethodTest {

    @Test
    public void getMethodIgnoresCase() {
        assertEquals(SignMethod.HMAC, SignMethod.getMethod("hmac"));
    }

    @Test(expected = VtxException.class)
    public void unknownMethodFails() {
        SignMethod.getMethod("rsa");
    }
}
