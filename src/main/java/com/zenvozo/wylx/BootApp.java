/*
 * Sets up process-wide services at startup and exposes the application object and its context to
 * code that has no Context. onCreate stores the instance and context first, then loads local data,
 * installs the crash handler, creates the root directory, configures the image loader, records the
 * network type in networkType and registers two connectivity receivers. getAppContext and getImei
 * rely on onCreate having already run.
 */
package com.zenvozo.wylx;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.seldenia.logger.Logg;
import com.zenvozo.wylx.receiver.NetWorkReceiver;

import unnamed.AppConfig;
import unnamed.AppInfo;
import unnamed.CrashHandler;
import unnamed.DeviceInfo;
import unnamed.FileUtil;
import unnamed.DownloadTaskManager;
import unnamed.LocalDataReader;
import unnamed.NetworkUtils;

public class BootApp extends Application {

	/**
	 * Set in onCreate and null before it, so the static accessors must not be used earlier.
	 */
	private static BootApp instance;
	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = getApplicationContext();
		LocalDataReader.init(appContext);
		// Installed before the remaining setup so that uncaught exceptions from the later steps
		// reach this handler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());// 注册全局异常捕获
		FileUtil.createFile(AppConfig.getRootDir() + "/");
		initImageLoader(appContext);// 加载图片初始化
		initNetworkType();
		// Connectivity broadcasts reach only receivers registered at run time.
		IntentFilter connectivity = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// This receiver is registered while the filter holds only the connectivity action; the two
		// Wi-Fi actions are added afterwards, for NetWorkReceiver.
		registerReceiver(DownloadTaskManager.networkReceiver, connectivity);
		connectivity.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		connectivity.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(new NetWorkReceiver(), connectivity);
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);// 腾讯错误统计
	}

	public static BootApp getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		// Refilled from instance, which throws NullPointerException if onCreate has not run yet.
		if (appContext == null) {
			appContext = instance.getApplicationContext();
		}
		return appContext;
	}

	public void initImageLoader(Context context) {
		// Disc cache is capped at 20 * 1024 * 1024 = 20,971,520 bytes under wylx/img-cache with
		// MD5-named files, and LIFO order serves the most recent requests first on 10
		// minimum-priority threads.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.MIN_PRIORITY).denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).memoryCacheSizePercentage(20) // 控制在该应用的可使用内存20%
		        .tasksProcessingOrder(QueueProcessingType.LIFO).discCache(new TotalSizeLimitedDiscCache(StorageUtils.getOwnCacheDirectory(context, "wylx/img-cache"), 20 * 1024 * 1024)).threadPoolSize(10) // 线程池线程数量
		        .build();
		ImageLoader.getInstance().init(config);
	}

	public static int networkType;

	public void initNetworkType() {
		if (NetworkUtils.isNetworkAvailable(getAppContext())) {
			networkType = NetworkUtils.getNetworkType(getAppContext());
		}
		else {
			// 未联网时使用的默认类型
			networkType = 7;
		}
		Logg.i("BootApp", "current network-type:" + networkType);
	}

	/**
	 * 退出应用
	 */
	public void exitApp() {
		Logg.e("BootApp", "onFC");

		// 系统选择退出
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * 获取设备 imei
	 */
	public static String getImei() {
		// A cached id wins; otherwise the id is read from TelephonyManager only when
		// READ_PHONE_STATE is granted, and that value goes to DeviceInfo.imei, not back into
		// AppInfo here.
		if (AppInfo.hasCachedDeviceId())
			return AppInfo.getCachedDeviceId();
		if (getAppContext().checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			DeviceInfo.imei = ((TelephonyManager) getAppContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return DeviceInfo.imei;
		}
		else {
			return AppInfo.getCachedDeviceId();
		}
	}

}
