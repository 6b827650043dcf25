/*
 * Runs HTTP requests from the app's request classes against the stub server that LocalServer
 * starts. get sends a request either through AsyncRequest.execute or through an AsyncHttpTask
 * given params by addParams and started by onStart, then pumps the main looper until the handler
 * stores a reply, and fails unless that reply is JSON.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AsyncRequestTest {

    private JSONObject get(String url) throws Exception {
        return get(url, null);
    }

    /** With params, a GET task that takes them through addParams. */
    private JSONObject get(String url, Map<String, String> params) throws Exception {
        // One-slot holder the anonymous handler can fill; a failure is stored as a string so the
        // assertion message shows its status and body.
        final Object[] reply = new Object[1];
        JsonResponseHandler handler = new JsonResponseHandler() {
            @Override public void onSuccess(int statusCode, JSONObject json) { reply[0] = json; }
            @Override public void onFailure(int statusCode, String content) { reply[0] = statusCode + " " + content; }
        };
        if (params == null) {
            new AsyncRequest().execute(RuntimeEnvironment.getApplication(), url, handler);
        } else {
            AsyncHttpTask task = new AsyncHttpTask(RuntimeEnvironment.getApplication(), url, AsyncHttpTask.HttpMethod.GET, handler);
            task.addParams(params);
            task.onStart();
        }
        // Waits up to 10 seconds, idling the main looper so the handler callbacks posted there
        // run.
        for (long end = System.currentTimeMillis() + 10000; reply[0] == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(String.valueOf(reply[0]), reply[0] instanceof JSONObject);
        return (JSONObject) reply[0];
    }

    @Test
    public void anEmailCodeIsAcceptedOnceAndAWrongOneRefused() throws Exception {
        LocalServer.start();
        String server = System.getProperty("photoplus.server");
        // %40 is the URL-encoded @ in the address.
        assertEquals(1, get(server + "/checkcode/send?email=ann%40example.com&type=t3").getInt("result"));
        String code = LocalServer.code("ann@example.com");
        String verify = server + "/checkcode/verify?email=ann%40example.com&code=";
        // A code that cannot match: 111111 is used when the real code happens to be 000000.
        assertEquals(0, get(verify + (code.equals("000000") ? "111111" : "000000")).getInt("result"));
        assertEquals(1, get(verify + code).getInt("result"));
        // A second use of the same code is refused.
        assertEquals(0, get(verify + code).getInt("result"));
    }

    @Test
    public void addedParamsReachTheServer() throws Exception {
        LocalServer.start();
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", "bo@example.com");
        params.put("type", "t3");
        // The params go through addParams rather than the URL, and a result of 1 shows they
        // reached the server.
        assertEquals(1, get(System.getProperty("photoplus.server") + "/checkcode/send", params).getInt("result"));
    }
}
