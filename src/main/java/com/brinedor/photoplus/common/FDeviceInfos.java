/*
 * Gathers device, app, locale and network facts as static helpers, and keeps a location result
 * fetched over HTTP. loadRealInfo starts requestRealInfo, whose JSON reply fills the KDeviceReal*
 * fields and a private SharedPreferences file. It also registers WifiStateReceiver, so a Wi-Fi
 * connect or enable repeats the lookup, at most once a minute through a timestamp kept in the same
 * file. The country getters read those fields and fall back to the default Locale while they are
 * still empty or one character long. getIP prefers the looked-up address over local sources, and
 * deviceMsg packs identifiers, hardware details and app lists into one JSON string.
 */
package com.brinedor.photoplus.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import com.crashlytics.android.Crashlytics;
import com.brinedor.photoplus.helper.TCommUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AsyncRequest;
import unnamed.JsonResponseHandler;

public class FDeviceInfos {

	/**
	 * Name of the SharedPreferences file used by every preference read and write in this class;
	 * the three constants after it are keys inside that file.
	 */
	public static final String DeviceTestSharedPreferences = "DeviceTestSharedPreferences";
	public static final String DeviceTestSharedPreferencesTag = "DeviceTestSharedPreferencesTag";
	public static final String DeviceTestUniqueIDTag = "DeviceTestUniqueIDTag";
	public static final String DeviceTestWifiStateTag = "DeviceTestWifiStateTag";

	/**
	 * Fallback identifier returned by getFotouuid and getShortFotouuid when KGoogleAdID is null or
	 * empty.
	 */
	public static String KDeviceUniqueID = "";
	
	/**
	 * Filled by the lookup reply in requestRealInfo, or by the locale fallback in
	 * getRealCountryCode; "" means not known yet.
	 */
	public static String KDeviceRealCuntryCode = "";
	public static String KDeviceRealCuntryName = "";
	public static String KDeviceRealCityName = "";
	/**
	 * Only the lookup reply sets this, and it is never written to preferences, so it starts empty
	 * in each new process until a lookup succeeds.
	 */
	public static String KDeviceRealIP = "";
	
	/**
	 * Preferred identifier: getFotouuid returns it when it is non-empty, and deviceMsg always
	 * sends it as "gaid", even when it is empty.
	 */
	public static String KGoogleAdID = "";
	
	private static boolean isDebug = false;
	
	/**
	 * Set before registration in registWifiState, so the receiver is registered at most once per
	 * process, even if registration then fails.
	 */
	public static boolean hasRegistWifiState = false;

	public static void setIsDebug(boolean isdebug) {
		isDebug = isdebug;
	}

	public static boolean isDebug() {
		return isDebug;
	}

	/**
	 * MODE_PRIVATE is zero, so the summed mode equals MODE_MULTI_PROCESS alone; the same sum is
	 * used at every call site so all of them open the file alike.
	 */
	public static boolean isDeviceTest(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				DeviceTestSharedPreferences, Context.MODE_PRIVATE
						+ Context.MODE_MULTI_PROCESS);
		// Defaults to false until setDeviceTest has stored a value.
		return sharedPreferences.getBoolean(DeviceTestSharedPreferencesTag,
				false);
	}

	public static void setDeviceTest(Context ctx, boolean istest) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				DeviceTestSharedPreferences, Context.MODE_PRIVATE
						+ Context.MODE_MULTI_PROCESS);
		Editor ed = sharedPreferences.edit();
		ed.putBoolean(DeviceTestSharedPreferencesTag, istest);
		// apply() writes asynchronously, but the in-memory value is updated at once, so an
		// immediate isDeviceTest call already sees it.
		ed.apply();
	}
	
	/**
	 * Registered only by registWifiState; on either broadcast type it may start a lookup, and
	 * requestRealInfo's one-minute throttle absorbs the case where both broadcasts arrive for one
	 * connection.
	 */
	static class WifiStateReceiver extends BroadcastReceiver{

		private WifiStateReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
					 // A missing extra leaves networkInfo null, and the resulting exception is
					 // swallowed by the catch below.
					 NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					 if(networkInfo.getState().equals(NetworkInfo.State.CONNECTED)){
						 requestRealInfo(context);
					 }
				}else if(intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
					int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
		                    WifiManager.WIFI_STATE_DISABLED);
					if(wifiState == WifiManager.WIFI_STATE_ENABLED){
						requestRealInfo(context);
					}
				}
				
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Starts an asynchronous JSON lookup unless one was started within the last 60 seconds; the
	 * reply updates the KDeviceReal* fields and the preferences, and failures are ignored.
	 */
	public static void requestRealInfo(final Context context) {
		
		try {
			
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					DeviceTestSharedPreferences, Context.MODE_PRIVATE
							+ Context.MODE_MULTI_PROCESS);
			
			// A stored value of 0 makes the first call pass the throttle, since the current time
			// is far more than a minute after the epoch.
			Long wifiEnableTime = sharedPreferences.getLong(DeviceTestWifiStateTag, 0l);
			Long now = new Date().getTime();
			// Example: stored 1,000,000 and now 1,045,000 gives 45,000 ms, below 60,000, so the
			// call returns; at now 1,061,000 the gap is 61,000 and the lookup proceeds.
			if(now - wifiEnableTime < 60 * 1000 ){
				return;
			}
			// The timestamp is saved before the request is sent, so any call in the next minute
			// returns early, whether or not this request succeeds.
			sharedPreferences.edit().putLong(DeviceTestWifiStateTag, now).apply();
			
			String url2 = "http://geoip.sample-vendor.example/";

			// getCountryCode gives the last lookup result or, before any, the locale country; the
			// regional endpoint is chosen from that.
			if (getCountryCode().equalsIgnoreCase("cn")) {
				url2 = "http://geoip-cn.sample-vendor.example/";
			}
			// The setting "photoplus.server" (see RP.Url) points the lookup at the local stub server.
			if (System.getProperty("photoplus.server") != null) {
				url2 = System.getProperty("photoplus.server") + "/";
			}
			
			AsyncRequest ar = new unnamed.AsyncRequest();
			
			// Only the success callback does work; a failure reply changes nothing, and the next
			// attempt waits for the throttle to lapse.
			ar.execute(context, url2, new JsonResponseHandler() {

				@Override
				public void onSuccess(int statusCode, JSONObject jsonObj) {
					if (statusCode == 200) {

						try {
							
							SharedPreferences sharedPreferences = context.getSharedPreferences(
									DeviceTestSharedPreferences, Context.MODE_PRIVATE
											+ Context.MODE_MULTI_PROCESS);
							
							// getString throws when "countryCode" or "countryName" is missing,
							// which skips every later field; the catch logs it, and fields already
							// saved stay saved.
							String CuntryCode = jsonObj.getString("countryCode");
							sharedPreferences.edit().putString("countryCode", CuntryCode).apply();
							
							KDeviceRealCuntryCode = CuntryCode;
							
							String CuntryName = jsonObj.getString("countryName");
							sharedPreferences.edit().putString("countryName", CuntryName).apply();

							KDeviceRealCuntryName = CuntryName;

							// City is optional; when absent, the previous in-memory and stored
							// city names stay as they were.
							if(jsonObj.has("cityName")){
								String CityName = jsonObj.getString("cityName");
								sharedPreferences.edit().putString("cityName", CityName).apply();
								
								KDeviceRealCityName = CityName;
							}
							
							// The IP is held only in memory; getIP returns it first whenever it is
							// non-empty.
							String IP = jsonObj.getString("ip");
							KDeviceRealIP = IP;
							

						} catch (Throwable e) {
							e.printStackTrace();
							Crashlytics.logException(e);
							
						}
					}
				}

				@Override
				public void onFailure(int statusCode, String content) {
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Restores country code, name and city from values saved by an earlier lookup reply; keys
	 * never written read back as "".
	 */
	private static void setRealCountryInfo(Context ctx){
		try {
			SharedPreferences sharedPreferences = ctx.getSharedPreferences(
					DeviceTestSharedPreferences, Context.MODE_PRIVATE
							+ Context.MODE_MULTI_PROCESS);
			
			String countryCode = sharedPreferences.getString("countryCode", "");
		    KDeviceRealCuntryCode = countryCode;
		    
		    String countryName = sharedPreferences.getString("countryName", "");
		    KDeviceRealCuntryName = countryName;
		    
		    String cityName = sharedPreferences.getString("cityName", "");
		    KDeviceRealCityName = cityName;
		    
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void setDeviceUniqueID(Context ctx, String uniqueID) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				DeviceTestSharedPreferences, Context.MODE_PRIVATE
						+ Context.MODE_MULTI_PROCESS);
		Editor ed = sharedPreferences.edit();
		ed.putString(DeviceTestUniqueIDTag, uniqueID);
		ed.apply();
	}

	public static String getDeviceUniqueID(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				DeviceTestSharedPreferences, Context.MODE_PRIVATE
						+ Context.MODE_MULTI_PROCESS);
		// Returns "" when no ID has been stored.
		return sharedPreferences.getString(DeviceTestUniqueIDTag, "");
	}

	public static String getAppID(Context ctx) {
		return getPackageName(ctx);
	}

	/**
	 * Returns whatever the package manager reports as the installer; the platform can report null,
	 * and that null is passed on unchanged.
	 */
	public static String getAppInstallId(Context ctx) {
		String vs = "";
		try {
			String packageName = ctx.getPackageName();
			vs = ctx.getPackageManager().getInstallerPackageName(packageName);
		} catch (Exception e) {
		}
		return vs;
	}

	/**
	 * Returns the package name only when the package manager can resolve this package; otherwise
	 * "".
	 */
	public static String getPackageName(Context ctx) {
		String result = "";
		PackageInfo pkInfo = null;
		try {
			pkInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		if (pkInfo != null) {
			result = ctx.getPackageName();
		}

		return result;
	}

	public static String getAppVer(Context ctx) {
		String result = "";
		PackageInfo pkInfo = null;
		try {
			pkInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		if (pkInfo != null) {
			result = pkInfo.versionName;
		}

		return result;
	}

	public static String getAppVerNum(Context ctx) {
		String result = "";
		PackageInfo pkInfo = null;
		try {
			pkInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		if (pkInfo != null) {
			// versionCode is an int, so this yields its decimal digits, e.g. "42"; on lookup
			// failure the result is "".
			result = pkInfo.versionCode + "";
		}

		return result;
	}

	public static String getSystemName() {
		return "android";
	}

	public static String getSystemVersion() {
		String vs = "";
		try {
			// SDK_INT as a decimal string, e.g. "23".
			vs = String.format("%d", android.os.Build.VERSION.SDK_INT);
		} catch (Exception e) {
		}
		return vs;
	}

	public static String getSystemVersionName() {
		String vs = "";
		try {
			vs = String.format("%s", android.os.Build.VERSION.RELEASE);
		} catch (Exception e) {
		}
		return vs;
	}

	/**
	 * Values of length 0 or 1 are treated as unset, and the locale country is copied into the
	 * field, so later lookup replies overwrite it but repeated calls do not.
	 */
	public static String getRealCountryCode() {
		String container = "";

		try {
			
			if(KDeviceRealCuntryCode == null || KDeviceRealCuntryCode.length() <= 1){
				KDeviceRealCuntryCode = getLocalCountryCode();
			}
			
			container = KDeviceRealCuntryCode;
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return container;
	}
	
	public static String getRealCountryName() {
		String container = "";

		try {
			
			// Uses the same length rule as the code; the fallback name comes from
			// getDisplayCountryName, which reads the country code rather than the name.
			if(KDeviceRealCuntryName == null || KDeviceRealCuntryName.length() <= 1){
				KDeviceRealCuntryName = getDisplayCountryName();
			}
			
			container = KDeviceRealCuntryName;
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return container;
	}
	
	public static String getCityName() {
		return KDeviceRealCityName;
	}

	/**
	 * Other methods route their country test through here, so they see the lookup result or the
	 * locale fallback.
	 */
	public static String getCountryCode() {
		return getRealCountryCode();
	}
	
	public static String getLocalCountryCode() {
		return Locale.getDefault().getCountry();
	}

	public static String getLangCode() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Example: locale zh_CN gives "zh-Hans", zh_TW gives "zh-Hant", and en_US gives "en", since
	 * only Chinese is split by region.
	 */
	public static String getPrelang() {
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		String lang = locale.getLanguage();
		if (lang.equalsIgnoreCase("zh")) {
			if (country.equalsIgnoreCase("CN")) {
				lang = "zh-Hans";
			} else {
				lang = "zh-Hant";
			}
		}
		return lang;
	}

	/**
	 * Maps seven country codes, case-insensitively, to fixed English names; any other code,
	 * including an empty one, gives "Others". Example: "jp" gives "Japan".
	 */
	public static String getDisplayCountryName() {
		if (FDeviceInfos.getCountryCode().equalsIgnoreCase("CN")) {
			return "China";
		} else if (FDeviceInfos.getCountryCode().equalsIgnoreCase("JP")) {
			return "Japan";
		} else if (FDeviceInfos.getCountryCode().equalsIgnoreCase("TH")) {
			return "Thailand";
		} else if (FDeviceInfos.getCountryCode().equalsIgnoreCase("BR")) {
			return "Brazil";
		} else if (FDeviceInfos.getCountryCode().equalsIgnoreCase("US")) {
			return "America";
		} else if (FDeviceInfos.getCountryCode().equalsIgnoreCase("RU")) {
			return "Russia";
		} else if (FDeviceInfos.getCountryCode().equalsIgnoreCase("IN")) {
			return "India";
		} else {
			return "Others";
		}
	}

	/**
	 * Left-pads the numeric version code to three digits. Example: "7" gives "007" and "42" gives
	 * "042"; a non-digit character, an empty string or a code longer than three digits keeps
	 * "000".
	 */
	public static String getAppVerCodeByContext(Context ctx) {
		String appvercode = "000";
		String ns = getAppVerNum(ctx);

		if (ns != null) {
			char[] cs = ns.toCharArray();
			for (char a : cs) {
				if (!Character.isDigit(a)) {
					return "000";
				}
			}

			if (ns.length() == 1) {
				appvercode = "00" + ns;
			} else if (ns.length() == 2) {
				appvercode = "0" + ns;
			} else if (ns.length() == 3) {
				appvercode = ns;
			}
		}

		return appvercode;
	}

	/**
	 * Returns the same value as getShortFotouuid: KGoogleAdID when it is non-empty, else
	 * KDeviceUniqueID.
	 */
	public static String getFotouuid(Context ctx) {
		if(KGoogleAdID != null && KGoogleAdID.length() > 0){
			return KGoogleAdID;
		}
		return KDeviceUniqueID;
	}

	public static String getShortFotouuid(Context ctx) {
		if(KGoogleAdID != null && KGoogleAdID.length() > 0){
			return KGoogleAdID;
		}
		return KDeviceUniqueID;
	}

	/**
	 * Wraps getIMEI so any exception yields null.
	 */
	public static String getDeviceIMEI(Context ctx) {
		String ret = null;
		try {
			ret = getIMEI(ctx);
		} catch (Throwable e) {

		}
		return ret;
	}

	public static boolean isNexus() {
		boolean val = false;
		try {
			// Case-insensitive substring test on Build.MODEL, e.g. "Nexus 5" gives true.
			val = getDeviceName().toUpperCase().contains("NEXUS");
		} catch (Throwable e) {

		}

		return val;
	}

	public static String getDeviceName() {
		String ret = "";
		try {
			ret = Build.MODEL;
		} catch (Throwable e) {

		}
		return ret;
	}

	public static String getDeviceType() {
		String ret = "";
		try {
			ret = Build.MANUFACTURER;
		} catch (Throwable e) {

		}
		return ret;
	}

	public static int getScreenWidth(Context ctx) {
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context ctx) {
		return ctx.getResources().getDisplayMetrics().heightPixels;
	}

	public static String getTimezone(Context ctx) {
		String tz = "";
		try {
			TimeZone timeZone = TimeZone.getDefault();
			if (timeZone != null) {
				// Short, non-daylight display name of the default zone; errors are logged and ""
				// is returned.
				tz = timeZone.getDisplayName(false, TimeZone.SHORT);
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}

		return tz;
	}

	/**
	 * Formats the current moment to get today's local date, appends 23:59:59 and parses it back in
	 * the default time zone, giving epoch milliseconds of the last whole second of today (its .000
	 * mark); 0 on failure.
	 */
	public static long getTodayEndTime() {

		long du = 0l;
		try {

			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String date = format.format(new Date());

			String todayEndString = date.split(" ")[0] + " 23:59:59";

			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date newdate = format.parse(todayEndString);
			du = newdate.getTime();

		} catch (Throwable e) {
			e.printStackTrace();
		}

		return du;
	}

	/**
	 * Tries four sources in order: the looked-up IP, the Wi-Fi address, the local end of a socket,
	 * then the first network interface. Returns null when all fail.
	 */
	public static String getIP(Context ctx) {
		
		if(KDeviceRealIP != null && KDeviceRealIP.length() > 0){
			return KDeviceRealIP;
		}
		
		String ret = null;
		try {
			WifiManager wifiManager = (WifiManager) ctx
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfor = wifiManager.getConnectionInfo();
			int ipval = wifiInfor.getIpAddress();
			// 0 means no Wi-Fi address, so the fallbacks below are tried.
			if (ipval != 0) {
				ret = int2ip(ipval);
			}
		} catch (Throwable e) {
		}

		if (ret == null) {
			try {
				// Opens a TCP connection to a fixed address on port 80 only to learn which local
				// address the system picks for it; if the connect fails, the next source is tried.
				Socket s = new Socket("10.40.73.41", 80);
				// getHostAddress() gives the same form as the other sources, without the leading
				// "/" of InetAddress.toString().
				ret = s.getLocalAddress().getHostAddress();
				s.close();
			} catch (Throwable e) {
			}
		}

		if (ret == null) {
			try {
				// only the first network interface is inspected
				Enumeration<NetworkInterface> ifaces = NetworkInterface
						.getNetworkInterfaces();
				NetworkInterface iface = ifaces.nextElement();
				Enumeration<InetAddress> iaddress = iface
						.getInetAddresses();
				// The last non-link-local address in the loop wins; if every address is
				// link-local, ret stays null.
				while (iaddress.hasMoreElements()) {
					InetAddress nextElement = iaddress.nextElement();
					if (!nextElement.isLinkLocalAddress()) {
						ret = nextElement.getHostAddress();
					}
				}
			} catch (Throwable e) {
				// Covers an empty interface list, where nextElement throws, and any other failure,
				// so the method returns null.
				ret = null;
			}
		}

		return ret;
	}

	/**
	 * Reads the int as four bytes, lowest byte first. Example: 0x0100A8C0 gives 192.168.0.1.
	 * Masking with 0xFF keeps each octet in 0..255, even for a negative int.
	 */
	private static String int2ip(int ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}

	public static String getIMEI(Context ctx) {
		String ret = null;

		try {
			TelephonyManager tm = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception, such as a missing permission, is swallowed, so the result is null.
			ret = tm.getDeviceId();
		} catch (Throwable e) {

		}

		return ret;
	}

	public static String getIMSI(Context ctx) {
		String ret = "";
		try {
			TelephonyManager tm = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Returns "" on exception, unlike getIMEI, which returns null.
			ret = tm.getSubscriberId();
		} catch (Throwable e) {

		}
		return ret;
	}

	public static String getAndroidID(Context ctx) {
		String ret = null;

		try {
			ret = Secure.getString(ctx.getContentResolver(),
					Secure.ANDROID_ID);
		} catch (Throwable e) {

		}

		return ret;
	}

	public static String getWLANMAC(Context ctx) {
		String ret = null;
		try {
			WifiManager wifiMan = (WifiManager) ctx
					.getSystemService(Context.WIFI_SERVICE/* Wifi */);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			ret = wifiInf.getMacAddress();
		} catch (Throwable e) {

		}
		return ret;
	}

	/**
	 * Builds "35" plus one digit per Build field (its length mod 10), 15 characters in all. The
	 * UUID takes that string's hash as its high 64 bits and the serial's hash as its low 64 bits,
	 * each a sign-extended int.
	 */
	public static String getUniquePsuedoID() {
		String ret = "";
		try {
			String m_szDevIDShort = "35"
					+ (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
					+ (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)
					+ (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
					+ (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10)
					+ (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
					+ (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
					+ (Build.USER.length() % 10); // 13 digits
			String serial = "samplevendor";
			try {
				// Reflection keeps a missing SERIAL field from failing the method; any error keeps
				// the default string.
				serial = Build.class.getField("SERIAL").get(null)
						.toString();
			} catch (Throwable e) {

			}
			
			UUID deviceUuid = new UUID(m_szDevIDShort.hashCode(), serial.hashCode());
			ret = deviceUuid.toString();
		} catch (Throwable e) {

		}
		return ret;
	}

	/**
	 * Two separate try blocks, so the receiver is still registered when the first lookup throws.
	 */
	public static void loadRealInfo(Context ctx) {
		
		try {
			requestRealInfo(ctx);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		try {
			registWifiState(ctx);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public enum NetWork {
		None, Wifi, _2G, _3G, _4G
	}

	/**
	 * Returns None when there is no active connected network, for a connection that is neither
	 * Wi-Fi nor mobile, and on any exception.
	 */
	public static NetWork getNetworkType(Context ctx) {

		NetWork nw = NetWork.None;
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo ni = cm.getActiveNetworkInfo();

			if (ni != null && ni.isConnected()) {
				if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
					nw = NetWork.Wifi;
				} else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {

					String name = ni.getSubtypeName();
					int n = ni.getSubtype();
					switch (n) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						nw = NetWork._2G;
						break;

					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
						nw = NetWork._3G;
						break;

					case TelephonyManager.NETWORK_TYPE_LTE:
						nw = NetWork._4G;
						break;

					case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					// An unlisted subtype whose name matches none of the three names leaves the
					// result at None, even though a network is connected; a null subtype name
					// throws and is caught as None.
					default:
						// 中国移动 联通 电信 三种3G制式
						if (name.equalsIgnoreCase("TD-SCDMA")
								|| name.equalsIgnoreCase("WCDMA")
								|| name.equalsIgnoreCase("CDMA2000")) {
							nw = NetWork._3G;
						}
						break;

					}
				}
			}
		} catch (Throwable e) {
			nw = NetWork.None;
		}
		
		return nw;
	}

	public enum NetCarrier {
		None, CMCC, CDMA, CHINANET
	}

	/**
	 * Matches the start of the subscriber ID against the listed five-digit prefixes, e.g. an ID
	 * starting "46001" gives CDMA. A null ID, or one with no match, gives None.
	 */
	public static NetCarrier getNetCarrier(Context ctx) {

		NetCarrier nc = NetCarrier.None;
		try {
			TelephonyManager telManager = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			String IMSI = telManager.getSubscriberId();
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")
					|| IMSI.startsWith("46007")) {
				// 中国移动
				nc = NetCarrier.CMCC;
			} else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) {
				// 中国联通
				nc = NetCarrier.CDMA;
			} else if (IMSI.startsWith("46003") || IMSI.startsWith("46005")) {
				// 中国电信
				nc = NetCarrier.CHINANET;
			}
		} catch (Throwable e) {
			nc = NetCarrier.None;
		}
		return nc;
	}
	
	/**
	 * Maps the network type to the digit string sent as "network" in deviceMsg: None "0", Wifi
	 * "1", then "2", "3" and "4" for the mobile generations.
	 */
	private static String getMadConn(Context ctx){
		String dfConnt = "0";
		NetWork nw = getNetworkType(ctx);
		switch (nw) {
		case None:
			dfConnt = "0";
			break;

		case Wifi:
			dfConnt = "1";
			break;
		case _2G:
			dfConnt = "2";
			break;
		case _3G:
			dfConnt = "3";
			break;
		case _4G:
			dfConnt = "4";
			break;
		default:
			break;
		}
		return dfConnt;
	}
	
	/**
	 * Same digit scheme for carriers: None "0", CMCC "1", CDMA "2", CHINANET "3".
	 */
	private static String getMadCarrier(Context ctx){
		String dfCarr = "0";
		NetCarrier nc = getNetCarrier(ctx);
		switch (nc) {
		case None:
			dfCarr = "0";
			break;
		case CMCC:
			dfCarr = "1";
			break;
			
		case CDMA:
			dfCarr = "2";
			break;
			
		case CHINANET:
			dfCarr = "3";
			break;
		default:
			break;
		}
		return dfCarr;
	}
	
	private static void registWifiState(Context ctx){
		
		try {
			
			if(hasRegistWifiState){
				return;
			}
			hasRegistWifiState = true;
			
			WifiStateReceiver receiver = new WifiStateReceiver();
			IntentFilter filter = new IntentFilter();
				
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			// The receiver stays registered for the life of the given context; nothing here
			// unregisters it.
			ctx.registerReceiver(receiver, filter);
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}

	public static String inputStreamToString(InputStream is) {

		String ret = null;

		try {
			byte[] buffer = new byte[2048];

			// Read data from buffer
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int i = 0;
			// The bytes are decoded once, at the end, with the platform default charset, so a
			// character split between reads stays whole. A read that returns 0 also ends the
			// loop. Returns null on error, and the stream is left open.
			while ((i = is.read(buffer)) > 0) {
				bytes.write(buffer, 0, i);
			}

			ret = bytes.toString();
		} catch (Throwable e) {
		}

		return ret;
	}

	public static boolean checkIfWifiState(Context ctx) {
		boolean ret = false;

		try {
			ConnectivityManager connMgr = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (connMgr == null) {
				ret = false;
			} else {
				NetworkInfo netInfo = connMgr
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// getNetworkInfo can return null, and the exception that follows leaves the result
				// false.
				ret = netInfo.isConnected();
			}

		} catch (Throwable e) {
		}

		return ret;
	}

	public static String getCpuName() {

		String str = null;
		BufferedReader br = null;
		try {

			FileReader fr = new FileReader("/proc/cpuinfo");
			br = new BufferedReader(fr);
			String text = "";
			str = "";
			
			boolean next = true;
			do {

				text = br.readLine();

				if ( text == null) {
					next = false;
				} else {
					// Splits at the first colon followed by whitespace. Example: "Hardware\t: ABC"
					// gives key "Hardware\t" and value "ABC".
					String[] array = text.split(":\\s+", 2);
					
					// The first line whose key contains "hardware" in any case ends the scan. With
					// no such line the result stays "". A matching line without a colon and
					// whitespace has no second part; that throws, and the result is null.
					if(array[0].toLowerCase().contains("hardware")){
						str = array[1];
						next = false;
					}
				}
				

			} while (next);

		} catch (Throwable e) {
			e.printStackTrace();
			str = null;
		} finally {
			try {
				if (br != null) br.close();
			} catch (Throwable e) {
			}
		}

		return str;
	}

	/**
	 * Returns null below Honeycomb or on any exception; otherwise a JSON string with userId,
	 * deviceInfo and the four app lists.
	 */
	private static String deviceMsg(Context ctx, List<String> fbApps,
			List<String> installedApps, List<String> uninstalledApps,
			List<String> usedApps) {

		String msg = null;

		try {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				
				JSONObject screen = new JSONObject();
				screen.put("width", getScreenWidth(ctx));
				screen.put("height", getScreenHeight(ctx));
				JSONObject deviceInfo = new JSONObject();
				deviceInfo.put("country", getCountryCode());
				// These key strings form the message format as the receiver reads it, spelling
				// included, so renaming them changes the message.
				deviceInfo.put("lauguage", getLangCode());
				deviceInfo.put("os", "android");
				deviceInfo.put("osVer", Build.VERSION.RELEASE);
				deviceInfo.put("screen", screen);
				deviceInfo.put("RAM", TCommUtil.getTotalRAM());
				deviceInfo.put("CPU", getCpuName());
				deviceInfo.put("network", getMadConn(ctx));
				deviceInfo.put("type", Build.MODEL);

				JSONObject userId = new JSONObject();

				String androidID = getAndroidID(ctx);
				if (androidID != null) {
					// androidId and imei are added only when non-null, while gaid is always
					// present.
					userId.put("androidId", androidID);
				}

				userId.put("gaid", KGoogleAdID);

				String imei = getIMEI(ctx);
				if (imei != null) {
					userId.put("imei", imei);
				}

				JSONObject json = new JSONObject();
				json.put("userId", userId);
				json.put("deviceInfo", deviceInfo);
				json.put("fbApps", new JSONArray(fbApps));
				json.put("installedApps", new JSONArray(installedApps));
				json.put("uninstalledApps", new JSONArray(uninstalledApps));
				json.put("usedApps", new JSONArray(usedApps));

				msg = json.toString();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return msg;
	}

	/**
	 * Lists package names of apps without FLAG_SYSTEM. Below Honeycomb the list stays empty, and
	 * an exception partway through returns the names gathered so far.
	 */
	private static List<String> getAllInstallApps(Context ctx) {

		List<String> ret = new ArrayList<String>();

		try {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				PackageManager pm = ctx.getPackageManager();
				List<PackageInfo> packages = pm.getInstalledPackages(0);
				for (PackageInfo packageInfo : packages) {
					if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						ret.add(packageInfo.packageName);
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return ret;
	}
	
	
}
