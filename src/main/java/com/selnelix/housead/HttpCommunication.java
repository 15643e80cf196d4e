package com.selnelix.housead;

import android.os.Handler;
import android.os.Looper;

/**
 * Sends a GET request on a background thread and answers on the main thread.
 */
public class HttpCommunication {

	public interface HttpCommListener {
		void onNetworkResult(boolean success, String id, String content);
	}

	/**
	 * Requests url + "?" + params. success is false when no body came back (HttpBase returns null
	 * on any failure). With a null listener the request is only sent.
	 */
	public static void sendRequest(String url, HttpRequestParams params, final String id,
			final HttpCommListener listener) {
		final String fullUrl = params == null ? url : url + "?" + params.toQueryString();
		final Handler handler = listener == null ? null : new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String content = HttpBase.requestTextFromURL(fullUrl);
				if (handler == null)
					return;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onNetworkResult(content != null, id, content);
					}
				});
			}
		}).start();
	}
}
