/*
 * Performs blocking HTTP GET requests and returns the body as bytes or trimmed text, with null
 * standing for any failure. requestURL opens a connection through getConnection and accepts only
 * status 200. It reads the stream into an array sized from Content-Length, which grows when more
 * data arrives than announced.
 */
package com.selnelix.housead;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class HttpBase {
	
	private static final String TAG = "HttpBase";
	
	
	/**
	 * Timeouts in milliseconds: 10 s to connect and 20 s to wait for data on a read.
	 */
	protected static final int TIMEOUT_CONNECTION = 10000;
	protected static final int TIMEOUT_READ = 20000;
	
	public static String requestTextFromURL(String fileURL){
		
		String mstr = null;
		
		byte[] rsp = requestURL(fileURL);
		
		if (rsp!=null){
			// Decodes with the platform default charset; trim also drops trailing zero bytes left
			// when fewer bytes arrived than Content-Length announced.
			mstr = new String(rsp).trim();
		}
		
		return mstr;
	}
	
	public static byte[] requestURL(String fileURL){
		HttpURLConnection conn = null;
		
		
		byte[] larr = null;
		
		
		try {
			conn = getConnection(fileURL);
			if (conn == null )
				return null;
			
			// Any status other than 200 closes the connection and yields null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK){
				conn.disconnect();
				conn = null;
				return null;
			}
			
			
			//Get content length 
			int content_length = conn.getContentLength();
			// A missing length (-1) starts the buffer at zero bytes and lets the loop grow it.
			if (content_length <0 )
				content_length = 0;
			
			
			//Initialize data
			BufferedInputStream is = new BufferedInputStream(conn.getInputStream() ) ;	
			
			larr = new byte[content_length];
			
			//Read data, growing the buffer when more arrives than announced
			byte[] temp = new byte[1024*20];
			int len;
			int pos = 0;
			while ((len = is.read(temp, 0, temp.length)) > 0) {				
				
				// Example: with no length given, a first read of 20480 bytes grows the array to
				// 20480 and a next read of 5000 grows it to 25480; a length that matches the body
				// never triggers growth.
				if (pos + len > content_length){
					
					content_length = pos + len;
					
					byte[] oldArr = larr;
					larr = new byte[content_length];
					System.arraycopy(oldArr, 0, larr, 0, oldArr.length);
				}
				
				System.arraycopy(temp, 0, larr, pos, len);
				pos += len;
			}
			
			is.close();
			conn.disconnect();
			conn = null;
			
			
			return larr;
		} catch (Exception e) {
			Log.e(TAG, "requestURL" + e);
		
			if (conn != null)
				conn.disconnect();
			
			conn = null;
		}
		return null;
	}

	/**
	 * Returns null for a malformed URL or when opening fails; no request is sent until
	 * getResponseCode is called in requestURL.
	 */
	private static HttpURLConnection getConnection(String strUrl) throws ProtocolException{

		URL url = null;
		HttpURLConnection conn = null;				


		//Create connection 
		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e) {
			return null;
		}

		try {
			conn = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			return null;
		}
		
		Log.i("Flisko", "getConnection");
		conn.setConnectTimeout(TIMEOUT_CONNECTION);
		conn.setReadTimeout(TIMEOUT_READ);
		conn.setDoInput(true);
		conn.setDoOutput(false);
		conn.setUseCaches(false);
		conn.setRequestMethod("GET"); 
		// Asks the server to close the connection after the response instead of keeping it alive.
		conn.setRequestProperty("connection", "close");

		return conn;

	}
	
}
