package com.selnelix.housead;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Request parameters, kept in the order they were added.
 */
public class HttpRequestParams {

	private final StringBuilder mQuery = new StringBuilder();

	public void addParam(String name, String value) {
		if (mQuery.length() > 0)
			mQuery.append('&');
		mQuery.append(encode(name)).append('=').append(encode(value));
	}

	public void addParam(String name, int value) {
		addParam(name, String.valueOf(value));
	}

	/**
	 * The URL-encoded query string, without the leading '?'. A null value is sent as empty.
	 */
	public String toQueryString() {
		return mQuery.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
