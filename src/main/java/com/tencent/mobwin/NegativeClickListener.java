/*
 * Dialog "no" button: it finishes the hosting activity without calling cancelDownload, so the
 * download thread keeps running.
 */
package com.tencent.mobwin;

import android.content.DialogInterface;

/**
 * 否: 关闭, 下载继续
 */
class NegativeClickListener implements DialogInterface.OnClickListener {
	private final DialogActivity dialog;

	NegativeClickListener(DialogActivity dialog) {
		this.dialog = dialog;
	}

	public void onClick(DialogInterface d, int which) {
		dialog.activity.finish();
	}
}
