package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        final Object[] reply = new Object[1];
        new AsyncRequest().execute(RuntimeEnvironment.getApplication(), url, new JsonResponseHandler() {
            @Override public void onSuccess(int statusCode, JSONObject json) { reply[0] = json; }
            @Override public void onFailure(int statusCode, String content) { reply[0] = statusCode + " " + content; }
        });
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
        assertEquals(1, get(server + "/checkcode/send?email=ann%40example.com&type=t3").getInt("result"));
        String code = LocalServer.code("ann@example.com");
        String verify = server + "/checkcode/verify?email=ann%40example.com&code=";
        assertEquals(0, get(verify + (code.equals("000000") ? "111111" : "000000")).getInt("result"));
        assertEquals(1, get(verify + code).getInt("result"));
        assertEquals(0, get(verify + code).getInt("result"));
    }
}
