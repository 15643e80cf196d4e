/*
 * Fetches house-ad metadata for an app id and keeps it, with its banner images, in a static map
 * keyed by that id. loadAdData sends the request. Its callback parses the JSON into an AdInfo,
 * stores it only when it differs from the previous entry, then loads the fullscreen and popup
 * banners from the cache or by download. Download listeners write the finished bitmaps into
 * whichever entry is under the key, so images appear some time after the call. The isValid checks
 * tell callers when an ad is ready, and clearAdData stops tasks, recycles images and empties the
 * map.
 */
package com.selnelix.housead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAdUtil {

	private static Context mContext ;
	/**
	 * Keyed by the adid given to loadAdData. The callback and the download listeners guard it with
	 * synchronized blocks.
	 */
	private static HashMap<String, AdInfo> adLists = new HashMap<String, AdInfo>();
	/**
	 * Entry that existed before the latest request. It is compared with the response to decide
	 * whether to replace the entry and whether cached images can be reused.
	 */
	private static AdInfo currentAdInfo;
	
	public static AdInfo getAdData(String adid) {
		return adLists.get(adid);
	}

	public static void loadAdData(String adid, int width, int height, String isFree, Context mainContext) {			
		mContext = mainContext;
		
		Locale locale = Locale.getDefault();
		HttpRequestParams params = new HttpRequestParams();
		params.addParam("requestingAppId", adid);
		params.addParam("country", locale.getCountry());
		params.addParam("language", locale.getLanguage());
		params.addParam("screenOrientation", "Landscape");
		params.addParam("screenWidth", width);
		params.addParam("screenHeight", height);
		params.addParam("os", "Android");
		params.addParam("osversion", Build.VERSION.SDK_INT);
		params.addParam("sdkVersion", 1);
		params.addParam("purchaseInfo", isFree);
		
		// Taken before sending, so it holds the previous response, or null on the first load.
		currentAdInfo = adLists.get(adid);
		
		HttpCommunication.sendRequest(Common.ADINFO_URL, params, adid,
				new HttpCommunication.HttpCommListener() {
					@Override
					public void onNetworkResult(boolean success, String id, String content) {
						// On failure nothing changes, and any earlier entry stays in the map.
						if (success) {
							try {
								JSONObject parser = new JSONObject(content);
								AdInfo newAd = new AdInfo();
								newAd.AdId = parser.optString("AdId");
								newAd.FullscreenBannerUrl = parser.optString("FullscreenBannerImage");
								newAd.FullscreenLink = parser.optString("FullscreenLink");
								newAd.PopupBannerUrl = parser.optString("PopupBannerImage");
								newAd.PopupLink = parser.optString("PopupLink");
								newAd.ShowPG = parser.optBoolean("ShowPG");
								
								Log.i("ADINFO", newAd.AdId );
								// The id echoed by the request is the adid, so it is the map key.
								final String hashKey = id;
								
								DownloadTask.DownloadListener fullListener = new DownloadTask.DownloadListener() {									
									@Override
									public void onDownloadResult(String key, Bitmap bmp) {
										// Looks the entry up by key at delivery time, so a result
										// arriving after clearAdData finds null and is dropped.
										synchronized (adLists) {
											AdInfo data = adLists.get(key);
											if (data != null)
												data.FullScreenImage = createRoundedBitmap(bmp) ;
										}
									}
								};
								
								DownloadTask.DownloadListener popupListener = new DownloadTask.DownloadListener() {
									@Override
									public void onDownloadResult(String key, Bitmap bmp) {
										synchronized (adLists) {
											AdInfo data = adLists.get(key);
											if (data != null)
												data.PopupImage = bmp ;
										}
									}
								};

								synchronized(adLists) {
									// Replaced only on change. An identical response keeps the old
									// entry and its loaded images, and the loads below write into
									// that entry.
									if (!adsTheSame(currentAdInfo, newAd)){										
										adLists.put(hashKey, newAd);
									} 
								}

								Log.i("HOUSE AD img", newAd.PopupBannerUrl);
								Log.i("HOUSE AD link", newAd.PopupLink);		
								
								// Loading proceeds only for a non-empty URL that is not the
								// literal text "null".
								if (!newAd.FullscreenBannerUrl.equalsIgnoreCase("null") && newAd.FullscreenBannerUrl != null && !newAd.FullscreenBannerUrl.isEmpty()) {
									
									Bitmap fullScreenBitmap = null;
									
									//In order to avoid loop of download, load from resource if the same
									if (adsTheSame(currentAdInfo, newAd)
											&& (fullScreenBitmap = Common.getCachedBitmap(newAd.FullscreenBannerUrl, mContext, FileMgr.HouseAdType.FULL_SCREEN)) != null){
										// Same ad with a cached file: the cached bitmap goes
										// straight to the listener and nothing is downloaded.
										// Otherwise a download task is started.
										fullListener.onDownloadResult(hashKey, fullScreenBitmap);
									} else {	
										newAd.FullScreenTask = new DownloadTask(newAd.FullscreenBannerUrl, hashKey, fullListener, mContext, FileMgr.HouseAdType.FULL_SCREEN);
										newAd.FullScreenTask.execute();
									}								
								}
								
								//PopUp

								if (!newAd.PopupBannerUrl.equalsIgnoreCase("null") && newAd.PopupBannerUrl != null && !newAd.PopupBannerUrl.isEmpty()) {
									
									
									//In order to avoid loop of download, load from resource if the same
									if (adsTheSame(currentAdInfo, newAd)){								
										// The popup banner follows the same cache-or-download
										// rule, but its image is stored without rounding.
										Bitmap cornerBitmap = Common.getCachedBitmap(newAd.PopupBannerUrl, mContext, FileMgr.HouseAdType.RIGHT_CORNER);
										if (cornerBitmap != null){
											popupListener.onDownloadResult(hashKey, cornerBitmap);
										} else {			
											newAd.PopupTask = new DownloadTask(newAd.PopupBannerUrl, hashKey, popupListener, mContext, FileMgr.HouseAdType.RIGHT_CORNER);
											newAd.PopupTask.execute();
										}
															
									} else {
										newAd.PopupTask = new DownloadTask(newAd.PopupBannerUrl, hashKey, popupListener, mContext, FileMgr.HouseAdType.RIGHT_CORNER);
										newAd.PopupTask.execute();
									}
								}
								
							} catch (JSONException e) {
								Log.d("GetAdUtil", "JSON AdInfo Exception", e);
							}
						}
					}

				});
	}


	/**
	 * Compares only the four URL and link fields; AdId and ShowPG are ignored. A null on either
	 * side gives false, so the first load always downloads.
	 */
	private static boolean adsTheSame(AdInfo mCurrentAd, AdInfo mNewAdd) {
		return ((mCurrentAd != null && mNewAdd != null) 
				&& (TextUtils.equals(mCurrentAd.FullscreenBannerUrl, mNewAdd.FullscreenBannerUrl) 
				&& TextUtils.equals(mCurrentAd.FullscreenLink, mNewAdd.FullscreenLink)
				&& TextUtils.equals(mCurrentAd.PopupBannerUrl, mNewAdd.PopupBannerUrl)
				&& TextUtils.equals(mCurrentAd.PopupLink, mNewAdd.PopupLink)));
		
	}

	private static void recycleBitmap(Bitmap bmp)
	{
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();						
		}
	}
	
	/**
	 * Clears the running flags on unfinished tasks and frees both bitmaps. Entries must not be
	 * used after this.
	 */
	public static void clearAdData() {
		for (Map.Entry<String, AdInfo> item : adLists.entrySet()) {
			AdInfo value = item.getValue();
			
			if (value.FullScreenTask != null)
				value.FullScreenTask.mIsRunning =false;
			if (value.PopupTask != null)
				value.PopupTask.mIsRunning = false;			
			
			recycleBitmap(value.FullScreenImage);
			recycleBitmap(value.PopupImage);			
		}

		adLists.clear();
	}

	// Check if image is OK.
	public static boolean isPopupValid(AdInfo adInfo) {		
		// The link must be non-empty and not "null", and the image must have arrived. Right after
		// loadAdData this is usually false.
		return !(adInfo == null || adInfo.PopupLink == null || adInfo.PopupLink.isEmpty() 
				|| adInfo.PopupLink.equalsIgnoreCase("null") || adInfo.PopupImage == null);		 
	}	
	
	public static boolean isFullscreenValid(AdInfo adInfo) {
		return !(adInfo == null || adInfo.FullscreenLink == null || adInfo.FullscreenLink.isEmpty() 
				|| adInfo.FullscreenLink.equalsIgnoreCase("null") || adInfo.FullScreenImage == null);
	}
	
	/**
	 * Makes a bitmap with the same size and config, then draws the source through a clamped shader
	 * into a rectangle with 10-pixel corner radii. Pixels outside the rounded shape are not drawn,
	 * and the source bitmap is left as is.
	 */
	private static Bitmap createRoundedBitmap(Bitmap bitmap) {
		Bitmap bitmapRounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
		Canvas canvas = new Canvas(bitmapRounded);
	 
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
	 
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), 10, 10, paint);
		
		return bitmapRounded;
	}

}
