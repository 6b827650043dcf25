/*
 * Static helpers for an Android app, grouped loosely: unit and temperature conversion, locale and
 * country checks, screen and hardware queries, package-manager lookups, network state, files,
 * rectangles and bitmaps, and opening a store page. The methods share no state beyond the two
 * public static fields, and none needs to be called in any order. Locale checks read
 * Locale.getDefault() on every call, so they follow a locale change at once. Many methods catch
 * failures and return a fallback such as 0, "", null or false instead of throwing, so callers must
 * treat those values as "unknown". The resize methods walk a view tree recursively and scale
 * explicit sizes, margins and text in place.
 */
package com.brinedor.photoplus.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.brinedor.photoplus.common.NLog;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class TCommUtil {

	/**
	 * 1 << 30 is computed as an int, 1073741824, and then widened to long; that is the byte count
	 * of one gibibyte, the same unit as getAvailMemory's result.
	 */
	public static long KMEMORY_1G = 1 << 30;
	
	public static String currentResourcePath;
	
	
	/**
	 * 将HashMap转换为url参数字符串，出错时返回空字符串
	 * 
	 * @param hashMap
	 * @return
	 */
	public static String hashMapToUrl(HashMap<String, String> hashMap) {
		// Every pair gets a leading "&", so {a=1} gives "&a=1" and an empty map gives an empty
		// string; pair order follows HashMap iteration and is not predictable.
		String params = "";
		// A null value makes URLEncoder.encode throw, and the catch then discards pairs already
		// built, so the whole result becomes an empty string.
		try {
			for (String key : hashMap.keySet()) {
				String child = "&" + key + "="
						+ URLEncoder.encode(hashMap.get(key), "utf-8");
				params += child;
			}
		} catch (Exception e) {
			params = "";
		}
		return params;
	}

	/**
	 * 逐段比较版本号，otherVersion不低于version时返回true
	 * 
	 * @param version
	 * @param otherVersion
	 * @return
	 */
	public static boolean checkVersionIsLatest(String version, String otherVersion) {
		boolean result = false;
		try {
			// Segments are split on literal dots; a non-numeric segment or a null argument throws,
			// and the catch leaves the result false.
			String[] parts = version.split("\\.");
			String[] otherParts = otherVersion.split("\\.");
			int max = Math.max(parts.length, otherParts.length);
			// Each list starts as max zeros; add(i, ...) inserts the parsed segments ahead of
			// them, so the segments come first in order and zeros follow, padding the shorter
			// version.
			List<Integer> numbers = new ArrayList<>(Collections.nCopies(max, Integer.valueOf(0)));
			List<Integer> otherNumbers = new ArrayList<>(Collections.nCopies(max, Integer.valueOf(0)));
			for (int i = 0; i < parts.length; i++) {
				numbers.add(i, Integer.valueOf(parts[i]));
			}
			for (int i = 0; i < otherParts.length; i++) {
				otherNumbers.add(i, Integer.valueOf(otherParts[i]));
			}
			// Only the first max positions are compared, and the first difference decides.
			// Example: "1.2" against "1.10" gives 2 against 10, so true; "1.2" against "1.2.1"
			// compares the padded 0 with 1, so true.
			for (int i = 0; i < max; i++) {
				int otherNumber = otherNumbers.get(i);
				int number = numbers.get(i);
				if (otherNumber != number) {
					return otherNumber > number;
				}
			}
			// All segments equal, including "1.0" against "1", counts as not lower.
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 华氏度转摄氏度，保留一位小数
	 * 
	 * @param fVal
	 * @return
	 */
	public static Number fToc(float fVal) {
		Number result = 0;

		try {
			// "#.0" keeps one fractional digit, rounded with DecimalFormat's default half-even
			// mode; the separator is forced to '.' so that format and parse agree in every locale.
			DecimalFormat df = new DecimalFormat("#.0");

			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			symbols.setDecimalSeparator('.');
			df.setDecimalFormatSymbols(symbols);

			// Example: 100F gives 37.77…, formatted "37.8" and parsed to a Double 37.8; a whole
			// result such as 212F gives "100.0", which parse returns as a Long 100, so callers
			// should read it through Number accessors.
			fVal = (fVal - 32f) / 1.8f;
			String strNum = df.format(fVal);
			result = df.parse(strNum);
		} catch (Throwable e) {
			result = 0;
		}
		return result;
	}

	public static Number cTof(float fVal) {
		Number result = 0;
		try {
			// Same formatting as fToc, e.g. 37C gives 98.6; only ParseException is caught here, so
			// other failures reach the caller.
			DecimalFormat df = new DecimalFormat("#.0");

			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			symbols.setDecimalSeparator('.');
			df.setDecimalFormatSymbols(symbols);

			fVal = fVal * 1.8f + 32f;
			String strNum = df.format(fVal);
			result = df.parse(strNum);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before the int cast rounds positive values to the nearest whole number; e.g.
		// 46px at scaledDensity 3 gives 15.83, which becomes 15sp.
		return (int) (pxValue / fontScale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Example: 10dp at density 2.75 gives 27.5 + 0.5 = 28px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Example: 100px at density 3 gives 33.33 + 0.5, truncated to 33dp.
		return (int) (pxValue / scale + 0.5f);
	}

	public static int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		
			// Looks up the framework's own status_bar_height dimension; if the id is not found the
			// height stays 0. getDimensionPixelOffset truncates to whole pixels.
			int id = context.getResources().getIdentifier("status_bar_height",
					"dimen", "android");
			if (id > 0) {
				statusBarHeight = context.getResources().getDimensionPixelOffset(id);
			}

		return statusBarHeight;
	}

	public static boolean isExistFileFromAssets(Context ctx, String pFile) {
		AssetManager am = ctx.getResources().getAssets();
		try {
			// Opening and then closing the asset serves as the existence test; any IOException,
			// including not found, means false.
			am.open(pFile).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 当前语言是否为中文
	 * 
	 * @return
	 */
	public static boolean WTIsChinese() {
		Locale l = Locale.getDefault();
		String language = l.getLanguage();
		String country = l.getCountry();
		// Only the language is compared, so Chinese in any region counts.
		return language.equalsIgnoreCase("zh");
	}

	/**
	 * 当前语言是否为日文
	 * 
	 * @return
	 */
	public static boolean WTIsJapanese() {
		Locale l = Locale.getDefault();
		String language = l.getLanguage();
		String country = l.getCountry();
		return language.equalsIgnoreCase("ja");
	}

	/**
	 * 据当前语言是否为简体
	 * 
	 * @return
	 */
	public static boolean WTIsSimpleChinese() {
		Locale l = Locale.getDefault();
		String language = l.getLanguage();
		String country = l.getCountry();
		// Only zh with region CN counts; zh with any other region, such as SG, gives false.
		return language.equalsIgnoreCase("zh")
				&& country.equalsIgnoreCase("cn");
	}

	/**
	 * 据当前语言是否为繁体
	 * 
	 * @return
	 */
	public static boolean WTIsTraditionalChinese() {
		Locale l = Locale.getDefault();
		String language = l.getLanguage();
		String country = l.getCountry();
		// True for zh with region TW or HK only.
		return (language.equalsIgnoreCase("zh") && country
				.equalsIgnoreCase("TW"))
				|| (language.equalsIgnoreCase("zh") && country
						.equalsIgnoreCase("HK"));
	}

	public static int screenWidthDp(Context context) {
		// Pixel sizes are turned into dp through px2dip, so they carry its rounding.
		return px2dip(context, context.getResources().getDisplayMetrics().widthPixels);
	}

	public static int screenHeightDp(Context context) {
		return px2dip(context, context.getResources().getDisplayMetrics().heightPixels);
	}

	public static float screenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int screenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int screenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
	
	public static int geRealScreenHeight(Context context){
		
		int realHeight = 0;
		
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);   
		Display display = windowManager.getDefaultDisplay();   
		
		DisplayMetrics metrics = new DisplayMetrics();  
		// The invoke call fills metrics, whose heightPixels then includes the system bars; on any
		// failure the exception is sent to Crashlytics and 0 is returned, so callers must treat 0
		// as unknown.
		try {  
			// 通过反射调用getRealMetrics获取包含虚拟按键在内的真实高度
			Class.forName("android.view.Display").getMethod("getRealMetrics", DisplayMetrics.class).invoke(display, metrics);
			realHeight = metrics.heightPixels;
		} catch (Exception e) {  
			Crashlytics.logException(e);
			realHeight = 0;
		} 
		
		return realHeight;
	}

	public static float fontFactory(Context context) {
		// scaledDensity is the display density multiplied by the user's font scale, which is why
		// the sp conversions use it instead of density.
		return context.getResources().getDisplayMetrics().scaledDensity;
	}
	
	public static int getScreenHeight(Context context) {
	    return context.getResources().getDisplayMetrics().heightPixels;
	}
	public static int getCPUNum() {
		// Counts the entries in /sys/devices/system/cpu that CpuFilter accepts; if the directory
		// can't be listed, listFiles returns null, files.length throws, and the catch returns 1.
		try{
        // Get directory containing CPU info
        File dir = new File("/sys/devices/system/cpu/");
        // Filter to only list the devices we care about
        File[] files = dir.listFiles(new CpuFilter());
        // Return the number of cores (virtual CPU devices)
        return files.length;
		}catch(Exception e){
			e.printStackTrace();
			return 1;
		}
    }

	public static long getAvailMemory(Context context) {// 获取android当前可用内存大小
		try {
			// availMem is reported in bytes; any failure returns 0.
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);
			// mi.availMem; 当前系统的可用内存
			return mi.availMem;
		} catch (Exception e) {
			return 0l;
		}
	}

	public static int getTotalRAM() {// 单位MB，读取失败时为1024
		int memTotal = 1024;
		// An IOException keeps the default of 1024, but a line that can't be split or parsed ends
		// in the Throwable branch, which returns 0.
		try {
			// Only the first line of /proc/meminfo is read, and it is taken to be the MemTotal
			// line.
			RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
			String load = reader.readLine();
			reader.close();
			// Example: "MemTotal:  3882012 kB" splits on ':' and then on 'k' to "  3882012 ", and
			// removing spaces leaves "3882012".
			String[] items = load.split(":");// MemTotal: xxxxxx kB
			String[] temp = items[1].split("k");
			String kitems = temp[0].replace(" ", "");// kB数值
			memTotal = Integer.parseInt(kitems);
			// kB to MB by dividing by 1024 and truncating; 3882012 gives 3791.
			memTotal = (int) ((double) memTotal / 1024);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			memTotal = 0;
		}
		return memTotal;
	}

	/**
	 * 适配屏幕的方案，通过修改相关view的图片大小，大小位置和字体大小进行适配。
	 * 
	 * @param child
	 * @param scaleFactor
	 * @param context
	 */
	public static void resizeChildRecursive(ViewGroup child, float scaleFactor, Context context) {
		// Only the children are resized, never the group passed in; a nested group has its own
		// params scaled first and then its children handled by recursion, so each view is scaled
		// once per call.
		int childCount = child.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View mchild = child.getChildAt(i);

			// 对mview中TextView控件的字体进行缩放
			if (mchild instanceof TextView) {
				// getTextSize returns pixels; the scaled size goes through px2sp and is rounded,
				// and setTextSize(float) reads it as sp. Example: 30px at 1.5 gives 45px, which at
				// scaledDensity 3 is 15sp.
				float curSzie = ((TextView) mchild).getTextSize();
				((TextView) mchild).setTextSize(TCommUtil.px2sp(context, curSzie * scaleFactor));
			}
			if (mchild instanceof View) {
				// 对mUIView中View控件的大小进行缩放
				ViewGroup.LayoutParams layoutParams = mchild.getLayoutParams();
				// Negative widths are the MATCH_PARENT (-1) and WRAP_CONTENT (-2) constants and
				// stay as they are; only explicit pixel sizes are scaled.
				if (layoutParams.width >= 0) {

					int newWidth = (int) (layoutParams.width * scaleFactor);
					// Truncation can turn a small explicit size into 0, e.g. 3px at 0.2 gives 0.6
					// and then 0; it is raised to 1 so an explicit size never becomes zero.
					if (newWidth == 0) {

						newWidth = 1;

					}

					layoutParams.width = newWidth;
				}
				if (layoutParams.height >= 0) {

					int newHeigth = (int) (layoutParams.height * scaleFactor);
					if (newHeigth == 0) {
						newHeigth = 1;
					}

					layoutParams.height = newHeigth;

				}

				// Margins are scaled, with truncation, only for these three container param types;
				// any other params type keeps its margins. Each check runs on its own.
				if (layoutParams instanceof FrameLayout.LayoutParams) {
					FrameLayout.LayoutParams fParams = (FrameLayout.LayoutParams) layoutParams;
					int newLeftMargin = (int) (fParams.leftMargin * scaleFactor);
					int newRightMargin = (int) (fParams.rightMargin * scaleFactor);
					int newTopMargin = (int) (fParams.topMargin * scaleFactor);
					int newBottomMargin = (int) (fParams.bottomMargin * scaleFactor);
					fParams.setMargins(newLeftMargin, newTopMargin, newRightMargin, newBottomMargin);
				}
				if (layoutParams instanceof RelativeLayout.LayoutParams) {
					RelativeLayout.LayoutParams fParams = (RelativeLayout.LayoutParams) layoutParams;
					int newLeftMargin = (int) (fParams.leftMargin * scaleFactor);
					int newRightMargin = (int) (fParams.rightMargin * scaleFactor);
					int newTopMargin = (int) (fParams.topMargin * scaleFactor);
					int newBottomMargin = (int) (fParams.bottomMargin * scaleFactor);
					fParams.setMargins(newLeftMargin, newTopMargin, newRightMargin, newBottomMargin);
				}
				if (layoutParams instanceof LinearLayout.LayoutParams) {
					LinearLayout.LayoutParams fParams = (LinearLayout.LayoutParams) layoutParams;
					int newLeftMargin = (int) (fParams.leftMargin * scaleFactor);
					int newRightMargin = (int) (fParams.rightMargin * scaleFactor);
					int newTopMargin = (int) (fParams.topMargin * scaleFactor);
					int newBottomMargin = (int) (fParams.bottomMargin * scaleFactor);
					fParams.setMargins(newLeftMargin, newTopMargin, newRightMargin, newBottomMargin);
				}
				// The changed params are set again so the view requests a new layout with them.
				mchild.setLayoutParams(layoutParams);

				if (mchild instanceof ViewGroup) {
					ViewGroup groupView = (ViewGroup) mchild;
					if (groupView.getChildCount() > 0) {
						resizeChildRecursive(groupView, scaleFactor, context);
					}

				}
			}
		}
	}

	/**
	 * 适配屏幕的方案，通过修改相关view的图片大小，大小位置和字体大小进行适配。
	 * 
	 * @param mview
	 * @param scaleFactor
	 * @param context
	 */
	public static void resizeChildRecursive(View mview, float scaleFactor, Context context) {
		// This overload casts mview to ViewGroup, so passing a plain view throws
		// ClassCastException; otherwise it does the same work as the ViewGroup overload.
		int childCount = ((ViewGroup) mview).getChildCount();
		for (int i = 0; i < childCount; i++) {
			View mchild = ((ViewGroup) mview).getChildAt(i);

			// 对mview中TextView控件的字体进行缩放
			if (mchild instanceof TextView) {
				float curSzie = ((TextView) mchild).getTextSize();
				((TextView) mchild).setTextSize(TCommUtil.px2sp(context, curSzie * scaleFactor));
			}
			if (mchild instanceof View) {
				// 对mUIView中View控件的大小进行缩放
				ViewGroup.LayoutParams layoutParams = mchild.getLayoutParams();
				if (layoutParams.width >= 0) {

					int newWidth = (int) (layoutParams.width * scaleFactor);
					if (newWidth == 0) {

						newWidth = 1;

					}

					layoutParams.width = newWidth;
				}
				if (layoutParams.height >= 0) {

					int newHeigth = (int) (layoutParams.height * scaleFactor);
					if (newHeigth == 0) {
						newHeigth = 1;
					}

					layoutParams.height = newHeigth;

				}

				if (layoutParams instanceof FrameLayout.LayoutParams) {
					FrameLayout.LayoutParams fParams = (FrameLayout.LayoutParams) layoutParams;
					int newLeftMargin = (int) (fParams.leftMargin * scaleFactor);
					int newRightMargin = (int) (fParams.rightMargin * scaleFactor);
					int newTopMargin = (int) (fParams.topMargin * scaleFactor);
					int newBottomMargin = (int) (fParams.bottomMargin * scaleFactor);
					fParams.setMargins(newLeftMargin, newTopMargin, newRightMargin, newBottomMargin);
				}
				if (layoutParams instanceof RelativeLayout.LayoutParams) {
					RelativeLayout.LayoutParams fParams = (RelativeLayout.LayoutParams) layoutParams;
					int newLeftMargin = (int) (fParams.leftMargin * scaleFactor);
					int newRightMargin = (int) (fParams.rightMargin * scaleFactor);
					int newTopMargin = (int) (fParams.topMargin * scaleFactor);
					int newBottomMargin = (int) (fParams.bottomMargin * scaleFactor);
					fParams.setMargins(newLeftMargin, newTopMargin, newRightMargin, newBottomMargin);
				}
				if (layoutParams instanceof LinearLayout.LayoutParams) {
					LinearLayout.LayoutParams fParams = (LinearLayout.LayoutParams) layoutParams;
					int newLeftMargin = (int) (fParams.leftMargin * scaleFactor);
					int newRightMargin = (int) (fParams.rightMargin * scaleFactor);
					int newTopMargin = (int) (fParams.topMargin * scaleFactor);
					int newBottomMargin = (int) (fParams.bottomMargin * scaleFactor);
					fParams.setMargins(newLeftMargin, newTopMargin, newRightMargin, newBottomMargin);
				}
				mchild.setLayoutParams(layoutParams);

				if (mchild instanceof ViewGroup) {
					ViewGroup groupView = (ViewGroup) mchild;
					if (groupView.getChildCount() > 0) {
						// groupView is declared as ViewGroup, so this call resolves to the
						// ViewGroup overload and not to this one.
						resizeChildRecursive(groupView, scaleFactor, context);
					}

				}
			}
		}
	}

	/*
	 * 屏幕的宽和高相加小于 1280 像素即为小尺寸手机
	 */
	public static boolean isSmallSizePhone(Context context) {
		// A null context, or any exception while reading metrics, gives false.
		if (context == null) {
			return false;
		}
		try {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
			int smallSize = 1280;
			// Example: 480x800 sums to 1280, which is not below the limit, so not small; 480x720
			// sums to 1200, so small.
			int phonePixlsI = displayMetrics.heightPixels + displayMetrics.widthPixels; // h+w
			if (phonePixlsI < smallSize){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static String getAppVersion(Context context) {
		String appVersion = "";
		PackageInfo packageInfo = null;
		try {
			// An empty string is returned when the lookup fails; getVersion returns null in that
			// case.
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (null != packageInfo) {
			appVersion = packageInfo.versionName;
		}
		return appVersion;
	}

	public static Drawable getAppIcon(Context context) {
		Drawable result = null;
		// Looks up this app's own icon; any failure leaves null.
		String packageName = getAppPackageNames(context);
		if (!packageName.equals("-1")) {
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
				result = info.loadIcon(context.getPackageManager());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static Drawable getAppIcon(Context context,String packageName) {
		Drawable result = null;
		// A null packageName throws NullPointerException here, before the try is reached.
		if (!packageName.equals("-1")) {
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
				result = info.loadIcon(context.getPackageManager());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static String getAppPackageNames(Context context) {
		// An empty string is returned when package info can't be read.
		String packageName = "";
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (null != packageInfo) {
			packageName = packageInfo.packageName;
		}
		return packageName;
	}

	public static String getAppName(Context context) {
		String packageName = getAppPackageNames(context);
		String result = null;
		if (!packageName.equals("-1")) {
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
				// getApplicationLabel returns a CharSequence; if the label is not a String, the
				// cast throws, the catch handles it, and null is returned.
				result = (String) context.getPackageManager().getApplicationLabel(info);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static String getAppName(Context context, String packageName) {
		String result = null;
		if (!packageName.equals("-1")) {
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
				result = (String) context.getPackageManager().getApplicationLabel(info);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static String getCountryCode() {
		Locale l = Locale.getDefault();
		// The region code of the default locale, which may be empty when the locale has no region.
		String country = l.getCountry();
		return country;
	}

	/**
	 * 根据assets路径获取图片
	 */
	public static Bitmap getBitmapByAssetPath(Context context, String path) {
		Bitmap bitmap = null; // 创建图像对象
		// A null or empty path returns null at once; a failure to open or decode also gives null,
		// and a stream that was opened is closed either way.
		if (path == null || path.length() == 0) {
			return null;
		}

		AssetManager assetManager = context.getAssets(); // 创建资源管理器

		InputStream inputStream = null;
		try {
			inputStream = assetManager.open(path);
			if(inputStream != null){
				bitmap = BitmapFactory.decodeStream(inputStream); // 调用资源管理器获取图像
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(inputStream != null){
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	public static void removeFromParent(View view) {
		try {
			// The parent is cast to ViewGroup; a failed cast or any other throwable is only
			// printed, and the view stays attached.
			if (view != null && view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 当前国家是否属于下列国家之一
	 */
	public static boolean otherCountry() {
		boolean imageFull = false;
		Locale l = Locale.getDefault();
		String country = l.getCountry();
		// Country codes are matched ignoring case, and "USA" is accepted along with "US"; any
		// other code, empty included, gives false.
		if (country.equalsIgnoreCase("US") || country.equalsIgnoreCase("USA")) {
			imageFull = true;
		} else if (country.equalsIgnoreCase("CA")) {
			imageFull = true;
		} else if (country.equalsIgnoreCase("FR")) {
			imageFull = true;
		} else if (country.equalsIgnoreCase("DE")) {
			imageFull = true;
		} else if (country.equalsIgnoreCase("FI")) {
			imageFull = true;
		} else if (country.equalsIgnoreCase("IE")) {
			imageFull = true;
		} else if (country.equalsIgnoreCase("DK")) {
			imageFull = true;
		} else if (country.equalsIgnoreCase("NO")) {
			imageFull = true;
		} else if (country.equalsIgnoreCase("SE")) {
			imageFull = true;
		} else if (country.equalsIgnoreCase("CH")) {
			imageFull = true;
		} else if (country.equalsIgnoreCase("BE")) {
			imageFull = true;
		} else if (country.equalsIgnoreCase("IL")) {
			imageFull = true;
		} else if (country.equalsIgnoreCase("NL")) {
			imageFull = true;
		} else if (country.equalsIgnoreCase("JP")) {
			imageFull = true;
		} else if (country.equalsIgnoreCase("KR")) {
			imageFull = true;
		} else if (country.equalsIgnoreCase("NZ")) {
			imageFull = true;
		} else if (country.equalsIgnoreCase("SG")) {
			imageFull = true;
		} else if (country.equalsIgnoreCase("AU")) {
			imageFull = true;
		} else if (country.equalsIgnoreCase("GB")) {
			imageFull = true;
		}
		return imageFull;
	}

	public static boolean WTIsTempF() {
		Locale l = Locale.getDefault();
		String country = l.getCountry();
		// Only US regions ("US" or "USA") get true here.
		return (country.equalsIgnoreCase("US") || country.equalsIgnoreCase("USA"));
	}

	/**
	 * 当前语言是否为阿拉伯语
	 * @return
	 */
	public static boolean WTIsAR()
	{
		Locale l = Locale.getDefault();
		String language = l.getLanguage();
		String country = l.getCountry();
		// Only the language is checked, so Arabic in any region counts.
		return (language.equalsIgnoreCase("ar"));
	}
	
	/**
	 * 是否已经安装对应package
	 * 
	 * @param context
	 * @param packageStr
	 * @return
	 */
	public static boolean isInstalled(Context context, String packageStr) {
		boolean result = false;
		// A null name returns false before the lookup; every exception and Error from the lookup
		// is swallowed, leaving info null and the result false.
		if (packageStr == null) {
			return false;
		}
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(packageStr, 0);
		} catch (PackageManager.NameNotFoundException e) {
		} catch (Exception e) {
		} catch (Error e) {
		}
		if (info == null) {
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	public static boolean isFastDoubleClick(long lastTime) {
		// Example: a lastTime 400ms ago gives true; exactly 1000ms, or a lastTime equal to or
		// later than now, gives false.
		long time = System.currentTimeMillis();
		long timeD = time - lastTime;
		if (timeD > 0 && timeD < 1000) {
			return true;
		}
		return false;
	}

	public static int getAppVersionCode(Context context){
		int appVersionCode = 0;
		try {
			// Stays 0 when this package can't be found.
			appVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersionCode;
	}

	public static String getAppVersionName(Context context){
		String versionName = "";
		try {
			// The name is trimmed of surrounding whitespace; it stays an empty string when the
			// package can't be found.
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			versionName = versionName.trim();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static String getVersion(Context context) {
		PackageInfo pinfo;
		try {
			// Returns null on lookup failure, unlike getAppVersion, which returns an empty string.
			pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			pinfo = null;
			e.printStackTrace();
		}
		if(pinfo != null){
			return pinfo.versionName;
		}
		return null;
	}
	
	/*
	 * 检查网络在wifi环境中
	 */
	public static boolean isWifiConnected(Context context) {
		if (context != null) {
			try {
				// Checks the Wi-Fi network's own state, whatever the active network is; a null
				// context or any throwable gives false.
				ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mWifiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (mWifiNetworkInfo != null) {
					return mWifiNetworkInfo.isConnected();
				}
			} catch (Throwable e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * 检查网络连接状态
	 * @param mContext
	 * @return
	 */
	public static boolean checkNetWorkConnection(Context mContext) {
		boolean isConnectiviy = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Only the active network counts, and a network still connecting counts as connected.
			NetworkInfo activenetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (activenetworkInfo != null && activenetworkInfo.isConnectedOrConnecting()) {
				isConnectiviy = true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return isConnectiviy;
	}

	public static boolean checkNetWork4G_Wifi(Context mContext) {
		boolean isConnectiviy = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activenetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (activenetworkInfo != null && activenetworkInfo.isConnectedOrConnecting()) {
				// True for Wi-Fi, or for a connection whose subtype is LTE; other mobile subtypes,
				// no active network, or any exception or Error all give false.
				if (activenetworkInfo.getType() == ConnectivityManager.TYPE_WIFI
						|| activenetworkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
					isConnectiviy = true;
				} else {
					isConnectiviy = false;
				}
			} else {
				isConnectiviy = false;
			}
		} catch (Exception e) {

		} catch (Error e) {

		}
		return isConnectiviy;
	}

	/**
	 * 将数据写入指定路径
	 */
	public static void WriteData2Path(byte[] data, String path) {
		// A null or empty path does nothing.
		if (path == null || path.length() <= 0) {
			return;
		}
		File file = new File(path); // 将数据写入指定路径
		try {
			// createNewFile does nothing if the file exists; FileOutputStream then truncates it,
			// so earlier content is replaced. IOExceptions are only printed.
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file); // 获取文件输出流对象
			fos.write(data);// 写入数据
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void deleteFile(File file) {
		if (file == null) {
			return;
		}
		// Files are deleted at once; a directory is emptied depth-first before it is deleted,
		// since File.delete fails on a directory that is not empty.
		if (file.exists() == true) { // 判断文件是否存在
			if (file.isFile() == true) { // 判断是否是文件
				file.delete(); // 删除文件
			}
			if (file.isDirectory() == true) { // 否则如果它是一个目录
				File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
				// listFiles returns null for a directory it can't read; that case and an empty
				// directory both go straight to deleting the directory.
				if (files == null || files.length == 0) {
					file.delete();
					return;
				}
				for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
					deleteFile(files[i]); // 把每个文件用这个方法进行迭代
				}
				file.delete(); // 删除文件夹
			}
		}
	}

	public static String formatToStringWithFormatLocal(Date date, String format){
		if(date == null){
			return "";
		}

		// The pattern is applied in the default locale; an invalid pattern makes SimpleDateFormat
		// throw IllegalArgumentException.
		SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());

		return formatter.format(date);
	}

	/**
	 * Pattern.matches must match the whole name, so cpu0 to cpu9 pass while names such as cpufreq
	 * or cpuidle are rejected.
	 */
	static class CpuFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            // Check if filename is "cpu", followed by a single digit number
            if(Pattern.matches("cpu[0-9]", pathname.getName())) {
                return true;
            }
            return false;
        }
    }

	public static RectF CGRectMake(float x, float y, float width, float height){
		// Turns origin and size into edges; e.g. (10, 20, 30, 40) gives left 10, top 20, right 40,
		// bottom 60.
		float x2 = x + width;
		float y2 = y + height;
		RectF rectF = new RectF(x, y, x2, y2);
		return rectF;
	}

	public static RectF CGRectMakeByCenter(float x, float y, float width, float height){
		// Treats x and y as the center; e.g. (50, 50, 20, 10) gives left 40, top 45, right 60,
		// bottom 55.
		float leftX = x - width/2.0f;
		float topY = y - height/2.0f;

		float x2 = x + width/2.0f;
		float y2 = y + height/2.0f;
		RectF rectF = new RectF(leftX, topY, x2, y2);
		return rectF;
	}
	/**
	 * 将一个Drawable转换乘一个Bitmap
	 * @param drawable
	 * {@link Drawable}
	 * @return
	 * Bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		try {
			if (drawable != null) {
				// Uses the intrinsic size; a drawable with none reports -1, createBitmap then
				// throws IllegalArgumentException, and the catch leaves null.
				int w = drawable.getIntrinsicWidth();
				int h = drawable.getIntrinsicHeight();
				// An opaque drawable uses RGB_565 at 2 bytes per pixel; any other opacity needs
				// ARGB_8888 to keep alpha.
				Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ?
						Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
						bitmap = Bitmap.createBitmap(w, h, config);
						Canvas canvas = new Canvas(bitmap);
						// The bounds must cover the whole bitmap before draw, or the drawable
						// paints at its old bounds.
						drawable.setBounds(0, 0, w, h);
						drawable.draw(canvas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	public static boolean checkDeviceHasNavigationBarExeMeiZu(Context activity){
		boolean hasNavigationBar = false;
		try {
			// Below API 14 the result stays false; otherwise it is true only when the device
			// reports neither a permanent menu key nor a back key.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
				boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
				if(!hasMenuKey && !hasBackKey){
					hasNavigationBar = true;
				}
			}
		} catch (Exception e) {
		}
		return hasNavigationBar;
	}


	public static void openGooglePlayMarket(Context context, String packageName){
		
		if(context == null){
			return;
		}
		
		NLog.i(String.format("packageName:%s", packageName));
		
		String url = "market://details?id="+packageName;
		try{
			// The Play Store is detected by its package name through isInstalled.
			boolean installedGooglePlay = TCommUtil.isInstalled(context, "com.android.vending");
			if(installedGooglePlay){

				Uri marketUri = Uri.parse(url);
				// Resolves the Play Store's launcher activity so the market intent can be sent
				// straight to that class; a null, empty or "null" class name leaves the intent
				// implicit.
				Intent resolveIntent = new Intent(Intent.ACTION_MAIN);
				resolveIntent.setPackage("com.android.vending");
				resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName name = resolveIntent.resolveActivity(context.getPackageManager());
				String className = name == null? null : name.getClassName();
		
				Intent it = new Intent(Intent.ACTION_VIEW, marketUri);
				// Starting an activity from a context that is not an Activity needs
				// FLAG_ACTIVITY_NEW_TASK.
				if(!(context instanceof Activity)){
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				if(className != null && !className.equals("") && !className.equals("null")){
					it.setClassName("com.android.vending", className);
				}
				
				context.startActivity(it);
				
			}else{
				// Without the Play Store, the market URI is left to any app that handles it; if
				// none does, the ActivityNotFoundException is only printed.
				Uri marketUri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, marketUri);
				if(!(context instanceof Activity)){
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}

				context.startActivity(it);
			}
		}catch(ActivityNotFoundException ex){
			ex.printStackTrace();
		}catch (Throwable e) {
			e.printStackTrace();
		}
		
		
	}


}
