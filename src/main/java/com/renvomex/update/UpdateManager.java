package com.renvomex.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renvomex.app.R;
import com.renvomex.utils.CommonUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the service (same host as CommonUtil.SERVICE_URL) for the newest version in
 * /update/version.xml and, when it is newer than this app's versionCode, offers to download and
 * install the apk.
 */
public class UpdateManager {

	private Context mContext;
	/** tell the user "no update" too (both callers pass true) */
	private boolean showNoUpdate;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private String apkName;
	private String apkUrl;
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private AlertDialog mDownloadDialog;

	public UpdateManager(Context context, boolean showNoUpdate) {
		this.mContext = context;
		this.showNoUpdate = showNoUpdate;
	}

	/** Runs the version check in the background; the answer is shown on the main thread. */
	public void checkUpdate() {
		new Thread() {
			@Override
			public void run() {
				final Boolean newer = isUpdate();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (newer == null) {
							return; // service not reached: say nothing
						}
						if (newer) {
							showNoticeDialog();
						} else if (showNoUpdate) {
							Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	/** true when the service offers a higher version than the installed one; null on any error */
	private Boolean isUpdate() {
		HttpURLConnection conn = null;
		try {
			int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			URL service = new URL(CommonUtil.SERVICE_URL);
			URL url = new URL(service.getProtocol(), service.getHost(), service.getPort(), "/update/version.xml");
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			String version = null;
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(conn.getInputStream(), "UTF-8");
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG) {
					if ("version".equals(parser.getName())) {
						version = parser.nextText().trim();
					} else if ("name".equals(parser.getName())) {
						apkName = parser.nextText().trim();
					} else if ("url".equals(parser.getName())) {
						apkUrl = parser.nextText().trim();
					}
				}
			}
			if (version == null || apkUrl == null) {
				return null;
			}
			return Integer.parseInt(version) > versionCode;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		downloadApk();
	}

	/** Downloads the apk into the app's files dir, then starts the installer. */
	private void downloadApk() {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				boolean done = false;
				File apkFile = null;
				try {
					File dir = mContext.getExternalFilesDir(null);
					if (dir == null) {
						dir = mContext.getFilesDir();
					}
					apkFile = new File(dir, (apkName == null ? "update" : apkName) + ".apk");
					conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					conn.setConnectTimeout(10 * 1000);
					conn.setReadTimeout(10 * 1000);
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte[] buf = new byte[4096];
					int n;
					while (!cancelUpdate && (n = is.read(buf)) != -1) {
						fos.write(buf, 0, n);
						count += n;
						final int progress = length > 0 ? (int) (count * 100L / length) : 0;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mProgress.setProgress(progress);
							}
						});
					}
					fos.close();
					is.close();
					done = !cancelUpdate;
				} catch (Exception e) {
					done = false;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				final boolean ok = done;
				final File file = apkFile;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mDownloadDialog.dismiss();
						if (ok) {
							installApk(file);
						}
					}
				});
			}
		}.start();
	}

	private void installApk(File apkFile) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
