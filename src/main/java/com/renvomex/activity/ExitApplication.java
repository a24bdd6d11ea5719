/*
 * Application object that sets up the image loader once per process and keeps a static handle to
 * itself. It also records activities so that AppExit can finish them all together. Activities must
 * call addActivity themselves to be covered, and the list is cleared after each exit pass.
 * MyGeneralListener reports map SDK network and key-check failures with a toast through the same
 * static instance.
 */
package com.renvomex.activity;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.Application;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renvomex.utils.CommonUtil;

/**
 * 应用入口：记录打开的页面，AppExit 时全部关闭；保存共用的百度地图管理器。
 */
public class ExitApplication extends Application {

	private static ExitApplication instance;

	private List<Activity> activityList = new LinkedList<Activity>();

	public BMapManager mBMapManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Until this runs, getInstance returns null, which the listener below checks before
		// toasting.
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this)); // 列表与资料页的图片加载
	}

	public static ExitApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 关闭所有登记的页面（不结束进程） */
	public void AppExit() {
		for (Activity activity : activityList) {
			// Null entries and activities already finishing are skipped, so finish is not called
			// twice.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clearing drops the references, so finished activities are not kept alive by this list.
		activityList.clear();
	}

	/** 百度地图初始化结果 */
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// Any non-zero code is treated as a failure; zero shows nothing.
			if (iError != 0 && instance != null) {
				CommonUtil.toast(instance, "网络出错啦！");
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			if (iError != 0 && instance != null) {
				CommonUtil.toast(instance, "地图授权Key验证失败！");
			}
		}
	}
}
