/*
 * Shows two ways to call the platform through one VtxCloudClient built from the command-line
 * endpoint, key and secret with a VtxV1Signer over HTTP. The first is a typed action request whose
 * constructor sets a path template, a query parameter and a JSON body, and whose answer is parsed
 * into Echo<Item> through the type reference it returns. The second is a plain VtxHttpRequest sent
 * with execute, whose answer is printed as it comes back.
 */
package com.valdanix.tool.httpclient.example;

import com.valdanix.tool.httpclient.HttpMethodName;
import com.valdanix.tool.httpclient.ParameterizedTypeReference;
import com.valdanix.tool.httpclient.Protocol;
import com.valdanix.tool.httpclient.credential.VtxCredential;
import com.valdanix.tool.httpclient.credential.VtxDefaultCredential;
import com.valdanix.tool.httpclient.request.VtxCloudClient;
import com.valdanix.tool.httpclient.request.VtxCloudRequest;
import com.valdanix.tool.httpclient.request.VtxHttpRequest;
import com.valdanix.tool.httpclient.sign.VtxV1Signer;

import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * 示例：用VtxCloudClient调用云平台API
 * Usage: Example ENDPOINT ACCESS_KEY ACCESS_SECRET, e.g. against the stand-in server in stubs/.
 */
public class Example {

    /**
     * 条目
     */
    public static class Item {
        public String name;
        public int count;

        /**
         * The no-argument constructor lets a JSON parser create an Item before filling its public
         * fields, as when the echoed body is read back into Echo<Item>.
         */
        public Item() {
        }

        public Item(String name, int count) {
            this.name = name;
            this.count = count;
        }

        @Override
        public String toString() {
            // For example, new Item("hammer", 3) prints as "hammer x3", which is what main shows
            // for the echoed body.
            return name + " x" + count;
        }
    }

    /**
     * 服务端的回显
     *
     * @param <B> 请求体的类型
     */
    public static class Echo<B> {
        public String method;
        public String path;
        /**
         * Each parameter name maps to all of its values in order, so tag=a&tag=b comes back as [a,
         * b].
         */
        public Map<String, List<String>> parameters;
        /**
         * The stub server puts header names here in lower case, so look them up as "host" or
         * "content-type".
         */
        public Map<String, String> headers;
        public B body;
    }

    /**
     * 在分组中创建条目：POST /groups/{0}/items
     */
    public static class CreateItemRequest extends VtxCloudRequest<Echo<Item>> {

        public CreateItemRequest(String group, Item item) {
            // The "{0}" is filled by apiExpands below, so the group "tools" gives
            // /groups/tools/items.
            super("/groups/{0}/items", HttpMethodName.POST);
            apiExpands(group);
            // The boolean is sent as a query parameter and arrives as the text "true".
            withParam("dryRun", true);
            withJsonContent(item);
        }

        @Override
        public ParameterizedTypeReference<Echo<Item>> responseType() {
            // An anonymous subclass is needed: ParameterizedTypeReference reads Echo<Item> from
            // the subclass's generic superclass, and a plain instance would lose it.
            return new ParameterizedTypeReference<Echo<Item>>() {
            };
        }
    }

    public static void main(String[] args) {
        // Arguments are, in order, the endpoint, access key and access secret; fewer than three
        // throws ArrayIndexOutOfBoundsException.
        String endpoint = args[0];
        VtxCredential credential = new VtxDefaultCredential(args[1], args[2]);
        VtxCloudClient client = new VtxCloudClient(credential, new VtxV1Signer(), Protocol.HTTP, endpoint);

        // The request's path is relative, so the client resolves it against its endpoint.
        Echo<Item> echo = client.doAction(new CreateItemRequest("tools", new Item("hammer", 3)));
        System.out.println("doAction: " + echo.method + " " + echo.path + " " + echo.parameters
                + " -> item " + echo.body);

        // A plain request gets no endpoint, so its URI is built whole here; an endpoint ending in
        // "/" would give a double slash.
        VtxHttpRequest request = VtxHttpRequest.build()
                .withHttpMethod(HttpMethodName.GET)
                .withUri(URI.create(endpoint + "/status"))
                .withParam("verbose", "1");
        System.out.println("execute: " + client.execute(request));
    }
}
