/*
 * Shows a yes/no dialog about cancelling a download, and can stop that download's thread and
 * remove its notification. The host calls setParams first to hand over the activity, app name,
 * thread id and notification id. onCreate then fills any still-empty value from the saved Bundle
 * and shows the dialog, and onSaveInstanceState writes the same four keys back. cancelDownload
 * finds the running thread by id across thread groups. If it finds it, it cancels it and passes
 * the task's KEY extra to DownloadManager2.
 */
package com.tencent.mobwin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.tencent.mobwin.core.DownloadManager2;
import com.tencent.mobwin.core.Logger;
import com.tencent.mobwin.core.task.DownloadTask;

/**
 * 取消下载的提示框
 */
public class DialogActivity implements ProxyScreen {
	private static final String logTag = "DialogActivity";
	Activity activity; // activity

	private AlertDialog dialog = null;

	private String appName = ""; // 应用名称
	private String apkName = ""; // apk文件名称
    private int notificationId = 0;
    
    private DownloadTask downloadTask = null;
    private long threadId = 0;
    private Handler handler = null;
	
	/**
	 * Searches the current thread group, then each ancestor group, for a live thread with the
	 * given id. Returns null if none matches, for example when the download thread has already
	 * ended.
	 */
	private Thread findThreadById(long tid) {
		ThreadGroup t = Thread.currentThread().getThreadGroup();
		while (t != null) {
			// activeCount is only an estimate and enumerate silently drops threads that don't fit,
			// so 20% headroom is added: 10 active threads give an array of 12. Passing true makes
			// enumerate also walk subgroups.
			Thread[] tArray = new Thread[(int)(t.activeCount() * 1.2)];
			int count = t.enumerate(tArray, true);
			for(int i=0; i<count; i++) {
				if (tid == tArray[i].getId()) {
					return tArray[i];
				}
			}

			t = t.getParent();
		}

		return null;
	}

	/**
	 * Does nothing while activity is null, that is, before setParams or after onDestroy has
	 * cleared it.
	 */
	final void cancelDownload() {
		if (activity != null) {
        	try {
        		// 取消下载
            	Logger.d(logTag, "tid: " + threadId);
            	// Any failure here, including a found thread that is not a DownloadTask, is caught
            	// and printed, so the notification below is still cancelled.
            	downloadTask = (DownloadTask)findThreadById(threadId);
            	if (downloadTask != null) {
            		downloadTask.cancel();
            		
            		// 向观察者发通知
        			 final Bundle data = downloadTask.extras; 
        			 if (data != null) {
        				 final String key = data.getString("KEY");
        				 DownloadManager2.getInstance().notifyCancel(key);
        			 }
            	}
			} catch (Exception e) {
				 e.printStackTrace();
			}

			// Runs whether or not the thread was found, removing the notification posted under
			// notificationId.
			NotificationManager notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(notificationId);
 		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		Logger.d(logTag, "onConfigurationChanged");
	}

	/**
	 * Values from setParams win; the saved Bundle only fills a field that is still empty or zero.
	 * Without an activity nothing is shown.
	 */
	public void onCreate(Bundle savedInstanceState) {
        if (activity != null) {
        	if("".equals(apkName) || apkName == null) {
        		if (savedInstanceState != null) {
        			apkName = savedInstanceState.getString("APK_NAME");
        		}
        	}
        	
        	if("".equals(appName) || appName == null) {
        		if (savedInstanceState != null) {
        			appName = savedInstanceState.getString("APP_NAME");
        		}
        	}
        	
        	if (threadId == 0) {
        		if (savedInstanceState != null) {
        			threadId = savedInstanceState.getLong("THREAD_ID");
        		}
        	}
        	
        	if (notificationId == 0) {
        		if (savedInstanceState != null) {
        			notificationId = savedInstanceState.getInt("NOTIFICATION_ID");
        		}
        	}
        	
        	// The dialog is built once per instance, and a repeated onCreate only shows it again.
        	// For example, appName "Foo" is inserted into the title just before the question mark.
        	if (dialog == null) {
        		String dialogTitle = "是否取消下载 ?";
        		if (appName != null && !"".equals(appName)) {
	           		dialogTitle = "是否取消下载 " + appName +"?";
        		}
        		dialog = new AlertDialog.Builder(activity).setIcon(null)//设置图标
                .setTitle(dialogTitle)//设置对话框标题
                .setPositiveButton("是", new PositiveClickListener(this)).setNegativeButton("否", new NegativeClickListener(this))
                .setOnCancelListener(new CancelListener(this)).create();
        	}

        	dialog.show();
           	
        }
	}

	/**
	 * activity is cleared only when a dialog existed, which also turns later cancelDownload calls
	 * into no-ops.
	 */
	public void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
			activity = null;
		}

		Logger.d(logTag, "onDestroy");
	}

	/**
	 * Consumes every key press. The release then finishes the activity in onKeyUp, whichever key
	 * it was.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.d(logTag, "onKeyDown");
		return true;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Logger.d(logTag, "onKeyUp");
		if (activity != null) {
			activity.finish();
		}
		
		return true;
	}

	public void onPause() {
		Logger.d(logTag, "onPause");
	}

	public void onRestart() {
		Logger.d(logTag, "onRestart");
	}

	public void onResume() {
		Logger.d(logTag, "onResume");
	}

	/**
	 * Writes exactly the keys that onCreate reads back when its fields are still empty.
	 */
	public void onSaveInstanceState(Bundle outState) {
		Logger.d(logTag, "onSaveInstanceState");

		outState.putString("APP_NAME", appName);
		outState.putString("APK_NAME", apkName);
		outState.putLong("THREAD_ID", threadId);
		outState.putInt("NOTIFICATION_ID", notificationId);
	}

	public void onStart() {
		Logger.d(logTag, "onStart");
	}

	public void onStop() {
		Logger.d(logTag, "onStop");
	}
	 
	/**
	 * params must be non-null, because it is read without a check.
	 */
	public void setParams(Bundle params, Activity activity, Handler handler, String effectiveType) {
		appName = params.getString("APP_NAME");
		apkName = params.getString("APK_NAME");
		notificationId = params.getInt("NOTIFICATION_ID");
		threadId = params.getLong("THREAD_ID");
		
		this.activity = activity;
		this.handler = handler;
	}
}
