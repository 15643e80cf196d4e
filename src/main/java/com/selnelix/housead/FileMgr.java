package com.selnelix.housead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Banner cache: one folder per ad type under the app's files dir, one file per banner id.
 */
public class FileMgr {

	public enum HouseAdType { FULL_SCREEN, RIGHT_CORNER }

	private static FileMgr sInstance;

	public static synchronized FileMgr getInstance() {
		if (sInstance == null)
			sInstance = new FileMgr();
		return sInstance;
	}

	/**
	 * Returns null when the banner is not cached or does not decode.
	 */
	public Bitmap getPicture(String id, Context context, HouseAdType type) {
		File file = new File(getFolder(context, type), id);
		return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/**
	 * Writes to a temporary file first, so a reader never sees half a banner.
	 */
	public boolean savePicture(String id, byte[] data, Context context, HouseAdType type) {
		File folder = getFolder(context, type);
		File tmp = new File(folder, id + ".tmp");
		folder.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return tmp.renameTo(new File(folder, id));
		} catch (IOException e) {
			tmp.delete();
			return false;
		}
	}

	private static File getFolder(Context context, HouseAdType type) {
		return new File(context.getFilesDir(), "housead_" + type.name().toLowerCase());
	}
}
