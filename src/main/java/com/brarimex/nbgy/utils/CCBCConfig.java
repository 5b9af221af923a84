package com.brarimex.nbgy.utils;

import java.util.Map;

/**
 * 建行支付参数, taken from the bank's P1 ("TXCODE=...,MERCHANTID=...,...").
 * URL is the payment page the query string is appended to.
 */
public class CCBCConfig {
	public static String TXCODE = "";
	public static String MERCHANTID = "";
	public static String BRANCHID = "";
	public static String POSID = "";
	public static String WAPVER = "";
	public static String URL = "";

	public static void Init(Map<String, String> params) {
		TXCODE = get(params, "TXCODE", TXCODE);
		MERCHANTID = get(params, "MERCHANTID", MERCHANTID);
		BRANCHID = get(params, "BRANCHID", BRANCHID);
		POSID = get(params, "POSID", POSID);
		WAPVER = get(params, "WAPVER", WAPVER);
		URL = get(params, "URL", URL);
	}

	private static String get(Map<String, String> params, String key, String old) {
		String value = params.get(key);
		return value == null ? old : value;
	}
}
