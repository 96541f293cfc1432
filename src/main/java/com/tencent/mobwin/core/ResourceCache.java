/*
 * Decodes PNG images bundled as class-path resources beside this class and keeps each result in a
 * map, so a name that has been decoded is returned from memory on later calls.
 */
package com.tencent.mobwin.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * SDK自带的图片, 随jar发布(name.png), 解码后缓存
 */
public class ResourceCache {
	private static ResourceCache instance = null;

	private final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public static synchronized ResourceCache getInstance() {
		if (instance == null) {
			instance = new ResourceCache();
		}
		return instance;
	}

	/**
	 * Synchronized so that two threads never decode the same name at once; the name is resolved
	 * relative to this class's package, so "forward_disable" reads forward_disable.png from there.
	 */
	public synchronized Bitmap getBitmap(String name) {
		Bitmap bitmap = bitmaps.get(name);
		if (bitmap == null) {
			try {
				InputStream in = ResourceCache.class.getResourceAsStream(name + ".png");
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				bitmaps.put(name, bitmap);
			} catch (IOException e) {
				// The put above is skipped on a read error, so nothing is cached and the next call
				// reads the resource again.
				Logger.d("ResourceCache", "cannot read " + name + ": " + e);
			}
		}
		return bitmap;
	}
}
