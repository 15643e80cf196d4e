/*
 * Sets up process-wide state when the app starts: it publishes itself and an AppConfig through
 * static fields, then sets up the shared image loader and analytics trackers from the application
 * context. Code that reads mApp or config statically sees null until onCreate has run.
 */
package com.selnelix.puzzlekitchen.app;

import android.app.Application;
import android.content.Context;

import com.selnelix.analytics.AnalyticsTrackers;
import com.selnelix.puzzlekitchen.utils.AppConfig;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class SelnelixApp extends Application {
	private static final String TAG = "SelnelixApp";
	public static SelnelixApp mApp = null;
	
	public static AppConfig config = null;
	
	@Override
	public void onCreate() {
		super.onCreate();

		mApp = this;
		
		Context applicationContext = getApplicationContext();
		
		config = new AppConfig(applicationContext);
		
		
		onImageLoaderInit(applicationContext);
		
		AnalyticsTrackers.initialize(applicationContext);

	}

	
	/**
	 * Images are cached on disk at most 480x800, memory holds one size per image in a 2 MB LRU
	 * cache, and the disk cache is capped at 50 MB or 100 files.
	 */
	private void onImageLoaderInit(Context applicationContext) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(applicationContext)
				.diskCacheExtraOptions(480, 800, null)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileCount(100)
				.build();
		ImageLoader.getInstance().init(config);
	}
}
