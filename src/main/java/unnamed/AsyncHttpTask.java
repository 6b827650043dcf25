/*
 * Runs one HTTP GET or POST on a new background thread and hands the result to callbacks posted to
 * the main looper of the given context. onStart builds the request from the stored timeouts,
 * headers and parameters on the worker thread, so those must be set before it is called. A JSON
 * handler gets the body parsed as a JSONObject. When a progress listener is present, the body is
 * instead streamed into memory with progress reports, then passed on as bytes and, if a JSON
 * handler also exists, parsed as JSON too. Failures at any stage go through onError, which
 * notifies both callbacks.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 在后台线程中执行 HTTP 请求，并在主线程回调结果；
 * 下载进度由数据流读取的进度决定
 */
public class AsyncHttpTask {

    // 请求方式
    public enum HttpMethod{
        /**
         * GET puts parameters in the query string; POST sends them as a URL-encoded form unless a
         * request body is set.
         */
        GET,
        POST
    }
    /**
     * Supplies the main looper for every callback; when null, results and errors are not
     * delivered, and only a failure to start the thread is reported.
     */
    private Context context;
    private String url;

    //超时时间毫秒
    private int socketTimeout = 10 * 1000;

    //连接超时毫秒
    private int connectTimeout = 10 * 1000;

    // 请求头
    private Map<String, String> headers = new HashMap<String, String>();

    // 请求参数
    private Map<String, String> params = new HashMap<String, String>();

    // 已读数据位置
    private long bytesRead;

    // 内容总长度
    private long contentLength;

    // 请求方式
    private HttpMethod method;

    /**
     * Holds the thread started by onStart; each call to onStart replaces it with a new one.
     */
    private Thread worker;

    /**
     * Checked after each chunk of a streamed body; once true, reading stops and the request is
     * reported as an error.
     */
    private boolean cancelled = false;

    /**
     * When non-null, responses take the streaming path with progress and raw-byte callbacks
     * instead of the plain JSON path.
     */
    private RequestListener progressListener = null;

    // 返回数据是Json类型的使用此回调器
    private JsonResponseHandler responseHandler = null;

    /**
     * For POST, a set body takes precedence over the form built from params.
     */
    private HttpEntity requestBody = null;


    /**
     * Both timeouts start at ten seconds, and the progress listener starts out null, so unless it
     * is set the JSON path is used.
     */
    public AsyncHttpTask(Context context, String url, HttpMethod method, JsonResponseHandler responseHandler){
        this.context = context;
        this.url = url;
        this.method = method;
        this.responseHandler = responseHandler;
        this.progressListener = null;
    }

    /**
     * Milliseconds to wait for the connection to open; it is read on the worker thread, so set it
     * before onStart.
     */
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * Milliseconds a read may block waiting for data before it times out.
     */
    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    /**
     * Merges the given entries into this task's headers; a key already present takes the new
     * value, and a null map throws NullPointerException.
     */
    public void copyHeaders(Map<String, String> headers){
        Set<String> keys = headers.keySet();
        for (String key : keys) {
            String value = headers.get(key);
            this.headers.put(key, value);
        }
    }

    /**
     * Merges parameters the same way; they become a query or form body only when the worker thread
     * runs, so add them before onStart.
     */
    public void addParams(Map<String, String> params){
        Set<String> keys = params.keySet();
        for (String key : keys) {
            String value = params.get(key);
            this.params.put(key, value);
        }
    }

    /**
     * 开始异步任务
     */
    public void onStart() {
        // Catches failures in creating or starting the thread itself; errors during the request
        // are caught inside run instead.
        try {
            // 启动时任务，是一个后台线程
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Starts null so the finally block shuts down a client only if one was
                    // created.
                    HttpClient client = null;
                    try {
                        // The start notice is posted before the request is sent, so on the main
                        // thread it runs ahead of any result callbacks posted later.
                        if(context != null){
                            Handler handler = new Handler(context.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressListener != null) {
                                        progressListener.onStart();
                                    }
                                }
                            });
                        }

                        // A new client per request, shut down once the request is done; connection
                        // and read timeouts are in milliseconds.
                        client = new DefaultHttpClient();
                        HttpParams httpParams = client.getParams();
                        HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
                        HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
                        // Request parameters go in the query of a GET, and in the form body of a
                        // POST that has no body of its own.
                        List<NameValuePair> query = new ArrayList<NameValuePair>();
                        // Parameter order follows the HashMap's iteration order, not necessarily
                        // the order they were added.
                        if(params != null && params.size() > 0){
                            Set<String> paramSet = params.keySet();
                            for(String key : paramSet){
                                query.add(new BasicNameValuePair(key, params.get(key)));
                            }
                        }

                        if (method == HttpMethod.GET) {
                            // Appends & when the URL already has a query and ? otherwise,
                            // form-encoding the pairs; for example api/list?page=1 with q set to a
                            // b becomes api/list?page=1&q=a+b, and no parameters leave the URL
                            // unchanged.
                            HttpGet get = new HttpGet(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(query, "UTF-8"));
                            // With a progress listener the raw response is streamed; otherwise the
                            // body is fetched as a string for the JSON handler. When neither is
                            // set the GET is never sent.
                            if (progressListener != null) {
                                Set<String> keys = headers.keySet();
                                for (String key : keys) {
                                    String value = headers.get(key);
                                    get.addHeader(key, value);
                                }

                                HttpResponse httpResponse = client.execute(get);
                                //更新header
                                Header[] returnheaders = httpResponse.getAllHeaders();
                                if (returnheaders != null && returnheaders.length > 0) {
                                    // Replaces the request headers with the response headers in
                                    // the same map, so later reads of headers see what came back;
                                    // a response with no headers leaves the map as it was.
                                    headers.clear();
                                    for (int i = 0; i < returnheaders.length; i++) {
                                        Header header = returnheaders[i];
                                        String key = header.getName(), val = header.getValue();
                                        if (key != null && val != null) headers.put(key, val);
                                    }
                                }

                                //向外回传数据错误信息
                                handleBinaryResponse(httpResponse);
                            } else if (responseHandler != null) {
                                // 普通方式访问接口
                                Set<String> keys = headers.keySet();
                                // 添加头数据
                                for (String key : keys) {
                                    String value = headers.get(key);
                                    get.addHeader(key, value);
                                }
                                get.setHeader("Content-Encoding", "gzip, deflate");
                                // BasicResponseHandler returns the body as a string for status
                                // codes below 300 and throws HttpResponseException otherwise,
                                // which the catch below reports through onError with code 0.
                                ResponseHandler<String> bodyHandler = new BasicResponseHandler();
                                String responseBody = client.execute(get, bodyHandler);
                                handleJson(responseBody);
                            }
                        } else {
                            // Unlike GET, POST chooses between streaming and JSON handling only
                            // after the response arrives, in handleResponse.
                            HttpPost post = new HttpPost(url);
                            //添加头数据
                            Set<String> keys = headers.keySet();
                            for(String key : keys){
                                String value = headers.get(key);
                                post.addHeader(key, value);
                            }
                            // 添加实体数据
                            if(requestBody != null){
                                post.setEntity(requestBody);
                            } else if(!query.isEmpty()){
                                // With neither a body nor params, the POST is sent with no entity.
                                post.setEntity(new UrlEncodedFormEntity(query, "UTF-8"));
                            }
                            HttpResponse response = client.execute(post);
                            handleResponse(response);
                        }
                    } catch (final Throwable e) {
                        // Failures here are reported with status 0; a null message becomes the
                        // text null in the reported string.
                        onError(0, e.getMessage());
                    } finally {
                        // Every body is read on this thread before here.
                        if (client != null) client.getConnectionManager().shutdown();
                    }
                }
            });
            worker.start();
        } catch (final Throwable e) {
            // These callbacks run directly on the calling thread rather than being posted, so they
            // do not need a context.
            if (responseHandler != null) {
                responseHandler.onFailure(0, "throwable : " + e.getMessage());
            }
            if (progressListener != null) {
                progressListener.onError(0, "throwable in thread : " + e.getMessage());
            }
        }
    }

    /**
     * Posts one runnable that calls the JSON handler first, then the progress listener, each with
     * its own message prefix; with a null context the error is not reported at all.
     */
    private void onError(final int statusCode, final String message){
        // 更新ui线程回调
        if(context != null){
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    if (responseHandler != null) {
                        responseHandler.onFailure(statusCode, "throwable : " + message);
                    }
                    if (progressListener != null) {
                        progressListener.onError(statusCode, "throwable in thread : " + message);
                    }
                }
            });
        }
    }

    /**
     * Used only for POST: a progress listener wins over the JSON handler, and with neither set the
     * response is not read.
     */
    private void handleResponse(final HttpResponse response) {
        if (progressListener != null) {
            handleBinaryResponse(response);
        } else if (responseHandler != null) {
            handleJsonResponse(response);
        }
    }

    /**
     * Takes a body string already read on the worker thread and parses it on the main thread;
     * success is reported as 200 because the real status code is not passed in.
     */
    private void handleJson( final String json )
    {
        try{
            if(context != null){
                // 更新ui线程回调
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        // 非下载流程的回调
                        if (responseHandler != null) {
                            // 服务端返回的都是Json数据
                            try{
                                JSONObject jsonObj = new JSONObject(json);
                                // 回调方法 ,响应解析之后成功回调
                                responseHandler.onSuccess(200, jsonObj);

                            }catch (Throwable e){
                                responseHandler.onFailure(0, e.getMessage());
                            }
                        }
                    }
                });
            }
        }catch(Throwable e){
            onError(0 ,"File too large to fit into available memory");
        }

    }
    /**
     * Reads the whole entity into a UTF-8 string on the worker thread, then parses it on the main
     * thread; any status, including an error code, is passed to onSuccess when the body is valid
     * JSON.
     */
    private void handleJsonResponse(final HttpResponse response) {

        try{
            if(response == null){
                onError(0 ,"response is null!");
                return;
            }
            final int statusCode = response.getStatusLine().getStatusCode();
            final HttpEntity entity = response.getEntity();

            if(entity != null){
                final String body = EntityUtils.toString(entity, "utf-8");

                if(context != null){
                    // 更新ui线程回调
                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            // 非下载流程的回调
                            if (responseHandler != null) {
                                Log.e("HttpHandle", "onsuccess "+ statusCode + ", "+body);
                                try{
                                    JSONObject jsonObj = new JSONObject(body);
                                    // 回调方法 ,响应解析之后成功回调
                                    responseHandler.onSuccess(statusCode, jsonObj);

                                }catch (Throwable e){
                                    responseHandler.onFailure(statusCode, e.getMessage());
                                }
                            }
                        }
                    });
                }

            }else{
                // A response without an entity is reported as an error with its status code.
                onError(statusCode ,"response entity content is null");
            }

        }catch(Throwable e){
            onError(0 ,"File too large to fit into available memory");
        }
    }

    /**
     * Reads the body in 4096-byte chunks into a growing memory buffer, posting progress after each
     * chunk, then posts the bytes to the listener and, if a JSON handler exists, parses them as
     * JSON.
     */
    private void handleBinaryResponse(final HttpResponse response) {
        try{
            if(response == null){
                onError(0 ,"response is null!");
                return;
            }
            final int statusCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();

            if(entity != null){
                InputStream instream = entity.getContent();

                Header ctHeader = entity.getContentType();
                if(ctHeader != null){
                    Log.e("AsyncHttpClient", "AsyncHttpClient Header Name:" + ctHeader.getName() + ",Value:" + ctHeader.getValue());
                }

                if(instream != null){
                    // getContentLength returns a negative value when the length is unknown, as
                    // with chunked transfer encoding.
                    contentLength = entity.getContentLength();
                    // The buffer's capacity is an int, so a declared length above
                    // Integer.MAX_VALUE is rejected before any reading.
                    if(contentLength > Integer.MAX_VALUE){
                        onError(statusCode, "HTTP entity too large to be buffered in memory");
                        instream.close();
                        return;
                    }

                    // A length of 1500 gives a 1500-byte buffer; -1 or 0 gives 4096, and the
                    // buffer then grows as bytes are appended.
                    int buffersize = contentLength > 0 ? (int)contentLength : 4 * 1024;

                    try{
                        ByteArrayBuffer buffer = new ByteArrayBuffer(buffersize);
                        try {
                            byte[] tmp = new byte[4096];
                            int l = 0;
                            // Reset so each run counts from zero.
                            bytesRead=0;
                            // The read happens before the cancel and interrupt checks, so one more
                            // chunk may be read and then dropped when the loop stops.
                            while ((l = instream.read(tmp)) != -1 && !cancelled && !Thread.currentThread().isInterrupted()) {
                                bytesRead += l;
                                buffer.append(tmp, 0, l);
                                if(context != null){
                                    // 更新ui线程的回调
                                    Handler handler = new Handler(context.getMainLooper());
                                    // The runnable reads bytesRead and contentLength when it runs,
                                    // not when it is posted, so several queued updates can show
                                    // the same later count.
                                    handler.post(new Runnable() {
                                        public void run() {
                                            if(progressListener != null){
                                                progressListener.onProgress(bytesRead, contentLength);
                                            }
                                        }
                                    });
                                }
                            }
                            // 关闭数据流
                            if(cancelled || Thread.currentThread().isInterrupted()){
                                // Cancellation or interruption is reported as an error, and no
                                // data callback follows.
                                onError(statusCode, "request has been cancelled or interrupted");
                                instream.close();
                                return;
                            }
                        }catch(Throwable e){
                            // A read failure is reported as an error; the bytes buffered so far
                            // are not delivered.
                            Log.e("HttpHandle 2", e.getMessage());
                            onError(statusCode, e.getMessage());
                            return;
                        }finally{
                            // Closes the stream on every exit from the read block, including the
                            // early returns.
                            instream.close();
                        }

                        final byte[] bytes = buffer.toByteArray();

                        if(context != null){
                            // 更新ui线程回调
                            Handler handler = new Handler(context.getMainLooper());
                            // The listener gets the raw bytes first, then the JSON handler parses
                            // the same bytes.
                            handler.post(new Runnable() {
                                public void run() {
                                    if(progressListener != null){
                                        progressListener.onData(statusCode, bytes);
                                    }

                                    if(responseHandler != null){
                                        // 服务端返回的都是Json数据
                                        String jsonStr = new String(bytes);
                                        Log.e("HttpHandle", "onsuccess "+ statusCode + ", "+jsonStr);
                                        try{
                                            JSONObject jsonObj = new JSONObject(jsonStr);
                                            // 回调方法 ,响应解析之后成功回调
                                            responseHandler.onSuccess(statusCode, jsonObj);

                                        }catch (Throwable e){
                                            responseHandler.onFailure(statusCode, e.getMessage());
                                        }
                                    }
                                }
                            });
                        }

                    }catch(OutOfMemoryError e){
                        // Reached when allocating or growing the buffer runs out of memory; a
                        // garbage collection is requested before the error is reported.
                        System.gc();
                        onError(statusCode, "File too large to fit into available memory");
                    }

                }else
                {
                    // A null content stream is reported separately from a missing entity.
                    onError(statusCode ,"entity content is null");
                }

            }else{
                onError(statusCode ,"response entity content is null");
            }
        }catch(Throwable e){
            // Any other failure, such as an IOException from getContent, is reported with status 0
            // and this fixed message.
            onError(0 ,"File too large to fit into available memory");
        }

    }
}
