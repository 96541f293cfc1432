/*
 * Handles the cancel dialog being dismissed by finishing the hosting activity only; nothing here
 * calls cancelDownload, so the download keeps running.
 */
package com.tencent.mobwin;

import android.content.DialogInterface;

/**
 * 提示框取消: 关闭, 下载继续
 */
class CancelListener implements DialogInterface.OnCancelListener {
	private final DialogActivity dialog;

	CancelListener(DialogActivity dialog) {
		this.dialog = dialog;
	}

	public void onCancel(DialogInterface d) {
		dialog.activity.finish();
	}
}
