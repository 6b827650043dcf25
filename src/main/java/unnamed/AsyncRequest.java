/*
 * Sets up a GET task from its stored timeouts, headers and parameters and starts it, so the reply
 * reaches the given handler as parsed JSON.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AsyncRequest {

    private static final int DEFAULT_SOCKET_TIMEOUT = 10 * 1000;
    private static final int DEFAULT_CONNECT_TIMEOUT = 10 * 1000;

    private AsyncHttpTask client;

    private int socketTimeout = DEFAULT_SOCKET_TIMEOUT;

    private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;

    private Map<String, String> headers = new HashMap<String, String>();

    private Map<String, String> params = new HashMap<String, String>();


    /**
     * Each call builds and starts a new task and replaces the stored reference; parameters are
     * added only when the map is non-empty.
     */
    public void execute(Context context, String url, JsonResponseHandler responseHandler){

        client = new AsyncHttpTask(context, url, AsyncHttpTask.HttpMethod.GET, responseHandler);
        client.copyHeaders(headers);
        if(params != null && params.size() > 0){
            client.addParams(params);
        }
        client.setConnectTimeout(connectTimeout);
        client.setSocketTimeout(socketTimeout);
        client.onStart();
    }

}
