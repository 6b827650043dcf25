/*
 * Performs an HTTPS GET and a JSON feedback POST, reporting each result to an ObjectCallBack as a
 * status code and body, or as (0, null) on failure. get runs on the caller's thread and opens its
 * own TLS context. sendFeedbackUseClient posts on a new thread to the URL from
 * RP.Local.getContactUsURL(). getSendStringFromFeedback builds that POST body from device and app
 * details, the user fields in RP.Data.user, and the feedback text.
 */
package com.brinedor.photoplus.common;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.brinedor.photoplus.RP;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class Https {

	public static void get(String url, ObjectCallBack<Integer, String, Boolean> callBack) {
		HttpsURLConnection connection = null;
		try {
			// Naming the AndroidOpenSSL provider makes getInstance throw if that provider is
			// absent. Like every failure here, that ends in the catch with callback (0, null).
			SSLContext sslContext = SSLContext.getInstance("TLS", "AndroidOpenSSL"); 
			// default trust managers: the server certificate is verified
			sslContext.init(null, null, null);
		  
        	URL httpsURL = new URL(url);
        	connection = (HttpsURLConnection)httpsURL.openConnection();
        	connection.setRequestMethod("GET");
	        connection.setRequestProperty("Connection", "close");
	        // Only the connect timeout is set; reading the response has no timeout configured
	        // here.
	        connection.setConnectTimeout(30000);
	        connection.setDoOutput(false);
			connection.setSSLSocketFactory(sslContext.getSocketFactory());
			
			// Only status 200 counts as success; any other code, including other 2xx codes, is
			// reported as (0, null).
			if (200 == connection.getResponseCode()) {
				InputStream is = connection.getInputStream();
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buff = new byte[1024];
				int r = -1;
				while ((r = is.read(buff)) > 0) {
					baos.write(buff, 0, r);
				}
				try {
					is.close();
				} catch (Exception e) {
				}
				// If the callback itself throws, the catch below runs and invokes the callback a
				// second time, with (0, null).
				callBack.onCallBack(200, new String(baos.toByteArray(), "utf-8"));
			} else {
				callBack.onCallBack(0, null);
			}
		} catch (Exception e) {
			NLog.e(e);
			Crashlytics.logException(e);
			callBack.onCallBack(0, null);
		} finally {
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Exception e) {
					NLog.e(e);
				}
			}
		}
	}

	public static void sendFeedback(Context context, String con, ObjectCallBack<Integer, String, Boolean> callBack) {
		sendFeedbackUseClient(context, con, callBack);
	}

	
	public static void sendFeedbackUseClient(final Context context, final String con, final ObjectCallBack<Integer, String, Boolean> callBack) {
		// Each call starts a new thread, so the callback runs on that thread and not on the
		// caller's.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DefaultHttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(RP.Local.getContactUsURL());
				    post.addHeader("Content-Type", "application/json");
				    // If building the payload fails, an empty string is sent as the body.
				    String sendString = getSendStringFromFeedback(context, con);
				    StringEntity body = new StringEntity(sendString,"UTF-8");
				    post.setEntity(body);
				
				    HttpResponse response = client.execute(post);
				    
				    InputStream is = response.getEntity().getContent();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buff = new byte[1024];
									    
					int r = -1;
					while ((r = is.read(buff)) > 0) {
						baos.write(buff, 0, r);
					}
					try {
						is.close();
					} catch (Exception e) {
					}
				    
					// Unlike get, any status code is passed through with the body, and the body is
					// decoded with the platform default charset.
					callBack.onCallBack(response.getStatusLine().getStatusCode(), new String(baos.toByteArray()));
				} catch (Exception e) {
					e.printStackTrace();
					callBack.onCallBack(0, null);
				}
			}
		}).start();
	}

	/**
	 * Any exception while collecting fields or building the JSON is swallowed, and "" is returned.
	 */
	public static String getSendStringFromFeedback(Context context, String con){
		String str = "";
		try {
			String packName = context.getPackageName();//包名
			String emailAddr = RP.Data.user.email;//用户邮箱
			String appVersion = FDeviceInfos.getAppVer(context);//版本号
			String osVersion = FDeviceInfos.getSystemVersion();//系统版本
			String mobileModel = FDeviceInfos.getDeviceName();//手机型号
			String mobleBrand = android.os.Build.BRAND;
			String userId = RP.Data.user.uid;

			StringBuffer sb = new StringBuffer();
			// Fields are separated by <br>, and the whole text goes under the single JSON key
			// "text".
			sb.append("包名:" + packName + "<br>");
			sb.append("应用版本:" + appVersion + "<br>");
			sb.append("用户邮箱:" + emailAddr + "<br>");
			sb.append("用户ID:" + userId + "<br>");
			sb.append("系统版本:" + osVersion + "<br>");
			sb.append("设备型号:" + mobileModel + "-" + mobleBrand + "<br>");

			sb.append("反馈内容:" + con);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("text", sb.toString());
			str = jsonObject.toString();

		}catch (Exception e){}
		return str;
	}
}
