package com.selnelix.housead;

import android.graphics.Bitmap;

/**
 * One ad as the server describes it, with the banners once they are downloaded.
 */
public class AdInfo {

	public String AdId;
	public String FullscreenBannerUrl;
	public String FullscreenLink;
	public String PopupBannerUrl;
	public String PopupLink;
	public boolean ShowPG;

	public Bitmap FullScreenImage;
	public Bitmap PopupImage;

	public DownloadTask FullScreenTask;
	public DownloadTask PopupTask;
}
