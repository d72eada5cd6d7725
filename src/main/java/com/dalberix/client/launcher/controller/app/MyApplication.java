/*
 * Sets up the map SDK, the global image loader and the push service when the process starts. It
 * also holds process-wide static state that screens use to pass data to each other: the current
 * folder, contact and memory, the selection lists and one shared FinalHttp client. All of it lasts
 * as long as the process. ImageLoader.getInstance() can be used only after initImageLoader has run
 * here.
 */
package com.dalberix.client.launcher.controller.app;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.data.ContactsInfo;
import com.dalberix.client.launcher.controller.data.Folder;
import com.dalberix.client.launcher.controller.data.Memory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;

public class MyApplication extends Application {

	public MyApplication app;

	public MyApplication getInsten() {
		return app;
	}

	public static Folder selectedFolder;
	public static ContactsInfo selectedContact;
	public static Memory selectedMemory;
	public static boolean isRefresh = false;
	public static List<ContactsInfo> myContacts;
	public static List<Folder> photoGallery;
	
	/**
	 * A single FinalHttp client shared by every caller for the life of the process.
	 */
	public static FinalHttp httpUtils = new FinalHttp();

	//选中上传的文件
	public static List<String> selectBits = new ArrayList<String>();
	//点选查看图片
	public static List<String> selectBits2 = new ArrayList<String>();

	/**
	 * Built in onCreate, so it is null if read before the Application starts; unlike the adapter's
	 * options, it also caches to disk.
	 */
	public static DisplayImageOptions options;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		// 在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
		SDKInitializer.initialize(this);
		// Must run before any screen calls displayImage, which needs an initialised loader.
		initImageLoader(MyApplication.this);
		
		//极光推送设置
		JPushInterface.init(this);
		JPushInterface.setDebugMode(true);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default1)// 加载中显示图片
				.showImageForEmptyUri(R.drawable.default1)
				.showImageOnFail(R.drawable.default1)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
	
	/**
	 * The memory cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes and keeps the most used
	 * images. Three loader threads run at NORM_PRIORITY - 2 = 3, and LIFO order loads the most
	 * recently requested image first, which suits a fast-scrolling grid. Disk files are named by
	 * the MD5 of their URI, and the connect and read timeouts are 5,000 and 30,000 ms.
	 */
	private void initImageLoader(MyApplication application) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(application,
				"dalberix/Cache");// 获取到缓存的目录地址

		// 创建配置ImageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				application)
				// 内存缓存文件的最大长宽
				.memoryCacheExtraOptions(480, 800)
				// 线程池内加载的数量
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				// 50 Mb sd卡(本地)缓存的最大值
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.imageDownloader(
						// connectTimeout (5 s), readTimeout (30 s)超时时间
						new BaseImageDownloader(application, 5 * 1000,
								30 * 1000)).writeDebugLogs()
				.build();
		// 全局初始化此配置
		ImageLoader.getInstance().init(config);
	}
}
