/*
 * Performs process-wide setup when the app starts. onCreate stores the application as a static
 * singleton, then sets up the CCPAppManager context, the Baidu map SDK, ShareSDK and SmackAndroid.
 * It then starts a service by action string, saves an empty chatting contact id and configures the
 * global ImageLoader. The adapters call ImageLoader.getInstance() and display images with it, so
 * the initialization here has to happen before any list is shown. Two getters read boolean flags
 * from the manifest meta-data.
 */
package com.pribenor.dahuo.application;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.yuntongxun.ecdemo.common.CCPAppManager;
import com.yuntongxun.ecdemo.common.utils.ECPreferenceSettings;
import com.yuntongxun.ecdemo.common.utils.ECPreferences;
import com.yuntongxun.ecdemo.common.utils.LogUtil;

import java.io.File;
import java.io.InvalidClassException;

import org.jivesoftware.smack.SmackAndroid;

public class DHApplication extends Application {

	private static DHApplication instance;

	/**
	 * Returns null, after logging a warning, when called before onCreate has assigned the
	 * instance.
	 */
	public static DHApplication getInstance() {
		if (instance == null) {
			LogUtil.w("[ECApplication] instance is null.");
		}
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before any other setup step, so getInstance() is non-null from this point on.
		instance = this;
		
		// 初始化CCPAppManager上下文
		CCPAppManager.setContext(instance);

		// 百度地图
		SDKInitializer.initialize(getApplicationContext());

		// sharesdk
		ShareSDK.initSDK(getApplicationContext());

		SmackAndroid.init(getApplicationContext());

		// The service is started by an action name rather than a class, so it only starts if a
		// service declares a matching intent filter.
		startService(new Intent("com.pribenor.dahuo.service"));

		setChattingContactId();

		initImageLoader();
	}

	private void setChattingContactId() {
		try {
			// Saves an empty string under the chatting-contact key at every launch. An
			// InvalidClassException is only printed, so startup continues either way.
			ECPreferences.savePreference(
					ECPreferenceSettings.SETTING_CHATTING_CONTACTID, "", true);
		} catch (InvalidClassException e) {
			e.printStackTrace();
		}
	}

	private void initImageLoader() {

		// The cache directory is named ECSDK_Demo/image, and the disk cache below keeps files
		// there.
		File cacheDir = StorageUtils.getOwnCacheDirectory(
				getApplicationContext(), "ECSDK_Demo/image");

		// Uses one loader thread at reduced priority with LIFO ordering, so the most recently
		// requested image is fetched first. The weak memory cache lets the garbage collector
		// reclaim bitmaps. The disk cache has no size limit and names its files with the same md5
		// generator used for cache keys.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPoolSize(1)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(new WeakMemoryCache())
				.diskCacheFileNameGenerator(CCPAppManager.md5FileNameGenerator)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCache(
						new UnlimitedDiscCache(cacheDir, null,
								CCPAppManager.md5FileNameGenerator))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();
		ImageLoader.getInstance().init(config);
	}

	public boolean getLoggingSwitch() {
		boolean is_logging = false;

		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getBoolean returns false for an absent key, so missing LOGGING meta-data
			// means logging is off.
			is_logging = appInfo.metaData.getBoolean("LOGGING");
			LogUtil.w("[ECApplication - getLogging] logging is: " + is_logging);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return is_logging;
	}

	public boolean getAlphaSwitch() {
		boolean is_alpha = false;

		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			// Reads the ALPHA meta-data in the same way as LOGGING; an absent key yields false.
			is_alpha = appInfo.metaData.getBoolean("ALPHA");
			LogUtil.w("[ECApplication - getAlpha] Alpha is: " + is_alpha);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return is_alpha;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
}
