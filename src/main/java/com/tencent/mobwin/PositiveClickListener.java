/*
 * Dialog "yes" button: it asks the dialog screen to cancel its download first, and only then
 * finishes the hosting activity.
 */
package com.tencent.mobwin;

import android.content.DialogInterface;

/**
 * 是: 取消下载并关闭
 */
class PositiveClickListener implements DialogInterface.OnClickListener {
	private final DialogActivity dialog;

	PositiveClickListener(DialogActivity dialog) {
		this.dialog = dialog;
	}

	public void onClick(DialogInterface d, int which) {
		dialog.cancelDownload();
		dialog.activity.finish();
	}
}
