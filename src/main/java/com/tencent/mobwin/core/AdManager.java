/*
 * Holds a lazily created shared instance and reads the report endpoint from a JVM system property,
 * which is null until something sets it.
 */
package com.tencent.mobwin.core;

/**
 * SDK的共享实例
 */
public class AdManager {
	/** 系统属性: 广告服务器的上报地址 */
	public static final String REPORT_URL_PROPERTY = "mobwin.report.url";

	private static AdManager instance = null;

	public static synchronized AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	/**
	 * Clearing the static field makes the next getInstance build a new instance.
	 */
	public synchronized void release() {
		instance = null;
	}

	/**
	 * 上报地址, 取自系统属性
	 */
	public static String getReportUrl() {
		return System.getProperty(REPORT_URL_PROPERTY);
	}
}
