package com.selnelix.housead;

import android.net.Uri;

/**
 * A fallback ad shipped with the app: its store link and its image resource.
 */
public class HouseAd {

	private final Uri mPlayStoreLink;
	private final int mImageDrawable;

	public HouseAd(Uri playStoreLink, int imageDrawable) {
		mPlayStoreLink = playStoreLink;
		mImageDrawable = imageDrawable;
	}

	public Uri getPlayStoreLink() {
		return mPlayStoreLink;
	}

	public int getmImageDrawable() {
		return mImageDrawable;
	}
}
