package com.renvomex.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Xml;
import android.widget.Toast;

import com.renvomex.activity.BaseActivity;

/**
 * 公共工具：服务器请求、提示、图片处理、坐标转换等，全部为静态方法。
 */
public class CommonUtil {

	/** 服务地址，测试可直接改写 */
	public static String SERVICE_URL = System.getProperty("renvomex.service", "http://127.0.0.1:8080/renvomex");

	/** 上传图片大小上限（字节） */
	public static long regist_bitmap_max_size = 2 * 1024 * 1024;

	/** 大陆手机号 */
	public static String phoneNUmberRegular = "^1[3-9]\\d{9}$";

	private static final String NAMESPACE = "http://service.renvomex.com/";

	// 压缩后图片的最长边（像素）
	private static final int IMAGE_MAX_SIDE = 800;

	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	private CommonUtil() {
	}

	/**
	 * 调用服务器接口 method，阻塞。失败时返回 ""（BaseActivity.serviceIsError 由 getData 设置）。
	 */
	public static String getConnectionData(String method, Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		sb.append("<").append(method).append(" xmlns=\"").append(NAMESPACE).append("\">");
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append("<").append(entry.getKey()).append(">");
				sb.append(escapeXml(entry.getValue()));
				sb.append("</").append(entry.getKey()).append(">");
			}
		}
		sb.append("</").append(method).append(">");
		sb.append("</soap:Body></soap:Envelope>");
		String result = BaseActivity.getData(SERVICE_URL, sb.toString());
		return result == null ? "" : result;
	}

	private static String escapeXml(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 解析操作类接口的返回：returncode 为 "1" 时返回 true，有 errormsg 时提示。
	 */
	public static boolean parseOperatedXml(String xmlStr, Context context) {
		boolean isRight = false;
		if (isEmpty(xmlStr)) {
			return false;
		}
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(xmlStr));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tagName = parser.getName();
					if ("returncode".equals(tagName)) {
						isRight = "1".equals(parser.nextText());
					} else if ("errormsg".equals(tagName)) {
						String errormsg = parser.nextText();
						if (!isEmpty(errormsg)) {
							toast(context, errormsg);
						}
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isRight;
	}

	/**
	 * 提示信息，后台线程调用时转到主线程显示。
	 */
	public static void toast(final Context context, final String text) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNetConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 32 位小写 md5 */
	public static String md5(String raw) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(raw.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** 图片转上传字符串：JPEG 压缩后 Base64（不换行） */
	public static String ImageToBytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * 缩小图片（最长边不超过 IMAGE_MAX_SIDE），总是返回新的 Bitmap，调用者可回收原图。
	 */
	public static Bitmap compressImage(Bitmap src) {
		int w = src.getWidth();
		int h = src.getHeight();
		int max = Math.max(w, h);
		if (max > IMAGE_MAX_SIDE) {
			w = Math.max(1, w * IMAGE_MAX_SIDE / max);
			h = Math.max(1, h * IMAGE_MAX_SIDE / max);
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawBitmap(src, null, new Rect(0, 0, w, h), null);
		return out;
	}

	/** content Uri 的字节数，读取失败返回 0 */
	public static long geturisize(Context context, Uri uri) {
		long size = 0;
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in != null) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					size += n;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return size;
	}

	public static boolean isGoogleMapsInstalled(Context context) {
		try {
			context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 百度坐标(BD-09)转火星坐标(GCJ-02)：纬度 */
	public static double Convert_BD09_To_GCJ02_Lat(double lat, double lng) {
		double x = lng - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return z * Math.sin(theta);
	}

	/** 百度坐标(BD-09)转火星坐标(GCJ-02)：经度 */
	public static double Convert_BD09_To_GCJ02_Lng(double lat, double lng) {
		double x = lng - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return z * Math.cos(theta);
	}

	/** 把 drawable 缩放到 w x h */
	public static Drawable zoomDrawable(Drawable drawable, int w, int h) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		if (width <= 0) {
			width = w;
		}
		if (height <= 0) {
			height = h;
		}
		Bitmap oldbmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(oldbmp);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		Bitmap newbmp = Bitmap.createScaledBitmap(oldbmp, w, h, true);
		return new BitmapDrawable(newbmp);
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
