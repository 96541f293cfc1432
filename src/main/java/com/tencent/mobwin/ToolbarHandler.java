/*
 * A Handler bound to the main looper, so anything posted to it runs on the UI thread.
 */
package com.tencent.mobwin;

import android.os.Handler;
import android.os.Looper;

/**
 * 工具栏的消息Handler
 */
class ToolbarHandler extends Handler {
	ToolbarHandler(MobwinActivity browser) {
		super(Looper.getMainLooper());
	}
}
