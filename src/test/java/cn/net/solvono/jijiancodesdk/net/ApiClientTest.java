/*
 * Checks two static steps of ApiClient without a live server: how post signs the parameter map it
 * is given, and how parseResponse turns reply text into a typed Response.
 */
package cn.net.solvono.jijiancodesdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import cn.net.solvono.jijiancodesdk.model.CodeId;
import cn.net.solvono.jijiancodesdk.model.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /** The key signs the other non-empty values sorted by name, then "token=". */
    @Test
    public void postSignsItsParameters() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", "13800138000");
        params.put("app_id", "app-1");
        params.put("sha", "");
        // Nothing is expected to answer on port 1; the test only reads the map afterwards, into
        // which post has written r and key.
        ApiClient.post("http://127.0.0.1:1/api/c/third/get_id", params, CodeId.class, null);

        // For example, with r=5 the signed text is app_id=app-1&mobile=13800138000&r=5&token=,
        // with sha and key absent.
        String signed = "app_id=app-1&mobile=13800138000&r=" + params.get("r") + "&token=";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
        // %032x keeps leading zeros, so the key is always 32 lowercase hex digits.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), params.get("key"));
    }

    @Test
    public void parseResponseReadsObjectsIntegersAndErrors() {
        // The unknown field extra is skipped rather than failing the parse.
        Response<CodeId> codeId = ApiClient.parseResponse(
                "{\"code\":200,\"msg\":\"ok\",\"data\":{\"id\":\"abc\",\"scheme\":\"s\",\"extra\":1}}", CodeId.class);
        assertEquals("abc", codeId.getData().getId());
        assertEquals("s", codeId.getData().scheme);

        assertEquals(Integer.valueOf(-1),
                ApiClient.parseResponse("{\"code\":200,\"msg\":\"ok\",\"data\":-1}", Integer.class).getData());

        Response<Integer> refused = ApiClient.parseResponse("{\"code\":403,\"msg\":\"no\"}", Integer.class);
        assertEquals(403, refused.getCode());
        assertEquals("no", refused.getMsg());
        assertNull(refused.getData());

        // Text that is not JSON gives a Response with code -102 rather than an exception.
        assertEquals(-102, ApiClient.parseResponse("<html>", Integer.class).getCode());
    }
}
