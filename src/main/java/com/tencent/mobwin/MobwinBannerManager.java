/*
 * Static entry points: init only logs, while destroy releases the shared AdManager instance and
 * then logs.
 */
package com.tencent.mobwin;

import com.tencent.mobwin.core.AdManager;
import com.tencent.mobwin.core.Logger;

public class MobwinBannerManager {
	private static final String TAG = "MobwinBannerManager";
	
	public static void init() {
		Logger.d(TAG, "MobwinBannerManager init");
	}

	public static void destroy()
	{
		AdManager.getInstance().release();
		Logger.d(TAG, "MobwinBannerManager destroy");
	}
}
