/*
 * Six parameter-name constants, one per HeaderAuthorization field; interface fields are implicitly
 * public static final.
 */
package com.valdanix.tool.httpclient.constant;

public interface RequiredParameters {

     String version = "v_version";

     String signMethod = "v_signMethod";

     String accessKey = "v_accessKey";

     String timestamp = "v_time";

     String nonce = "v_nonce";

     String signature = "v_sign";
}
