/*
 * Plain mutable fields, which ReportSender writes into each report as actionType, reportType and
 * adId.
 */
package com.tencent.mobwin.model;

/**
 * 上报请求
 */
public class AdRequest {
	public int actionType;
	public int adId;
	public int reportType;
}
