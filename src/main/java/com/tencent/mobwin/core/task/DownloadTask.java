/*
 * A thread that copies a URL into a file in 8192-byte chunks and checks a cancel flag between
 * chunks. On success, it posts the completion runnable to the main looper. On a cancel or any
 * failure, it deletes the partial file and never runs the runnable. extras lets the creator attach
 * data, such as the package key, to the task.
 */
package com.tencent.mobwin.core.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mobwin.core.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 下载线程: 把url下载到file, 完成后在主线程执行onComplete
 */
public class DownloadTask extends Thread {
	private static final String TAG = "DownloadTask";

	public final Bundle extras = new Bundle();

	private final String url;
	private final File file;
	private final Runnable onComplete;
	/**
	 * volatile, so a cancel() called from the main thread is seen by the download loop without any
	 * locking.
	 */
	private volatile boolean cancelled = false;

	public DownloadTask(String url, File file, Runnable onComplete) {
		this.url = url;
		this.file = file;
		this.onComplete = onComplete;
	}

	/**
	 * 停止下载, 下载线程随即删除未完成的文件
	 */
	public void cancel() {
		// Takes effect at the next chunk boundary, so a read already blocked on the socket
		// finishes first.
		cancelled = true;
	}

	@Override
	public void run() {
		// If the directory cannot be created, opening the output stream fails, and the catch below
		// handles it like any other error.
		file.getParentFile().mkdirs();
		try (InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int count;
			// The flag is tested before each read, so a cancel lets at most one more chunk be
			// written.
			while (!cancelled && (count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} catch (Exception e) {
			Logger.d(TAG, "download failed: " + e);
			// Any failure, including an HTTP error status that openStream reports as an
			// IOException, is treated like a cancel so that the cleanup below deletes the file.
			cancelled = true;
		}

		// Deleting and posting exclude each other: a cancel that lands just after the loop hit -1
		// still deletes the file and skips the completion.
		if (cancelled) {
			file.delete();
		} else {
			new Handler(Looper.getMainLooper()).post(onComplete);
		}
	}
}
