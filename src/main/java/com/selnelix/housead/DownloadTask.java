package com.selnelix.housead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

/**
 * Downloads one banner on a background thread, caches it through FileMgr under the key that
 * Common.getCachedBitmap looks up, and hands the bitmap to the listener on the main thread.
 */
public class DownloadTask {

	public interface DownloadListener {
		void onDownloadResult(String key, Bitmap bmp);
	}

	/** Cleared by GetAdUtil.clearAdData; the listener is then no longer called. */
	public volatile boolean mIsRunning = true;

	private final String mUrl;
	private final String mKey;
	private final DownloadListener mListener;
	private final Context mContext;
	private final FileMgr.HouseAdType mType;

	public DownloadTask(String url, String key, DownloadListener listener, Context context,
			FileMgr.HouseAdType type) {
		mUrl = url;
		mKey = key;
		mListener = listener;
		mContext = context;
		mType = type;
	}

	public void execute() {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] data = HttpBase.requestURL(mUrl);
				if (data == null || !mIsRunning)
					return;
				final Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bmp == null)
					return;
				FileMgr.getInstance().savePicture(Common.RSHash(mUrl.trim().toLowerCase()) + "",
						data, mContext, mType);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mIsRunning && mListener != null)
							mListener.onDownloadResult(mKey, bmp);
					}
				});
			}
		}).start();
	}
}
