/*
 * Sets up every screen derived from it with no title bar, sensor-driven portrait orientation, a
 * reusable confirmation dialog and a 42 dp icon size, and registers it with ExitApplication.
 * Pressing back shows that dialog instead of closing the screen, and confirming calls
 * ExitApplication's exit. The static getData helper posts an XML string over HTTP on the calling
 * thread and returns the response body. It reports failure through the shared serviceIsError flag,
 * which each call resets first, so the flag must be read right after the call.
 */
package com.renvomex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.renvomex.app.R;
import com.renvomex.utils.CommonUtil;
import com.renvomex.view.RenvomexDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;

public class BaseActivity extends Activity {
	private RenvomexDialog dialog;
	/**
	 * Shared by all activities; set true on a connect timeout, a non-200 status or an IOException.
	 */
	public static boolean serviceIsError;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	protected String result; // 接口请求数据
	protected int iconSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before a subclass calls setContentView, or Android rejects the feature request.
		this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dialog = new RenvomexDialog(this);
		this.iconSize = CommonUtil.dip2px(BaseActivity.this, 42);
		this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		imageLoader.stop();
		super.onDestroy();
	}

	public static String getData(String urlInfo, String sendStr) {
		serviceIsError = false;
		String strResult = "";
		OutputStream out = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlInfo);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(30 * 1000);
			// Connecting may take up to 30 s, but each read may stall only 5 s.
			conn.setReadTimeout(5 * 1000);
			conn.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
			try {
				conn.connect();
				out = conn.getOutputStream();
				out.write(sendStr.getBytes("utf-8"));
			} catch (ConnectTimeoutException e) {
				serviceIsError = true;
			}
			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
				is = conn.getInputStream();
				InputStreamReader inStream = new InputStreamReader(is);
				BufferedReader buffer = new BufferedReader(inStream);
				String strLine = "";
				while ((strLine = buffer.readLine()) != null) {
					// Lines are joined without separators, so line breaks in the response are
					// lost.
					strResult += strLine;
				}
				// Unescapes only &lt; and &gt;; other entities such as &amp; stay encoded.
				strResult = strResult.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
			} else {
				serviceIsError = true;
			}
		} catch (IOException e) {
			serviceIsError = true;
		} catch (Throwable e) {
		}
		// Runs on success and failure alike so the stream and connection are released.
		try {
			if (out != null) {
				out.flush();
				out.close();
			}
			if (is != null)
				is.close();
			if (conn != null)
				conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strResult;
	}

	@Override
	public void onBackPressed() {
		// Back press asks for confirmation; the left button exits the app, the right one only
		// closes the dialog.
		dialog.setMyTitle(this.getResources().getString(R.string.app_name));
		dialog.setMyMessage(this.getResources().getString(R.string.str_confirm_exit));
		dialog.setMyLeftBtn("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ExitApplication.getInstance().AppExit();
			}
		});
		dialog.setMyRightBtn(this.getResources().getString(R.string.str_cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}
}
