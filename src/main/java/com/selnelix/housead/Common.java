/*
 * Shared helpers for house ads: endpoint URLs, reporting a clicked ad and opening its link, and
 * turning a banner URL into a hash key for cached images.
 */
package com.selnelix.housead;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

public class Common {  
	
    /**
     * Both endpoints can be overridden by system properties, which are read once when the class
     * loads.
     */
    public final static String ADINFO_URL = System.getProperty("housead.adinfo.url", "http://ads.example/ad");    
    public final static String FINISH_INFO_URL = System.getProperty("housead.finish.url", "http://ads-finish.example/ad");    
   
    
	public final static String GOOGLE_PLAY = "google";
	public final static String AMAZON_STORE = "amazon";
	
	/**
	 * The finish report is sent only when adid is non-null. It is fire-and-forget, with no
	 * listener. The URI is opened either way.
	 */
	public static void successAd(Context mContext, String adid, Uri mUri ) {	
		if (adid != null) {
			HttpRequestParams params = new HttpRequestParams();
			params.addParam("id", adid);		
			HttpCommunication.sendRequest(FINISH_INFO_URL, params, null, null);

		}
		
		Intent intent = new Intent(Intent.ACTION_VIEW);	
		intent.setData(mUri);
		mContext.startActivity(intent);		
	}
	
	// RS Hash Function
	public static int RSHash(String str) {
		// RS hash: each character is added to hash times a multiplier, and the multiplier is then
		// scaled by b. For example, "a" gives 0 * 63689 + 97 = 97.
		int b = 378551;
		int a = 63689;
		int hash = 0;
		for (int i = 0; i < str.length(); i++) {
			hash = hash * a + str.charAt(i);
			a = a * b;
		}
		Log.i("HASH VALUE : ", hash + "");
		// Products wrap around in int arithmetic. Masking the sign bit keeps the result between 0
		// and 2^31 - 1.
		return (hash & 0x7FFFFFFF);
	}
	
	public static Bitmap getCachedBitmap(String banner_url, Context mContext, FileMgr.HouseAdType adType) {
		if(banner_url == null || banner_url.trim().length()==0){
			return null;
		}
		// The key is the decimal hash of the trimmed, lower-cased URL, so URLs that differ only in
		// case or outer spaces share one cached file.
		String pid = Common.RSHash(banner_url.trim().toLowerCase())+"";
		return FileMgr.getInstance().getPicture(pid, mContext, adType);
	}

}
