package com.brarimex.nbgy.unionpay.utils;

import com.brarimex.nbgy.utils.HttpUtils;

/**
 * Posts name=value&... to the gateway and returns the reply text, or null when it fails.
 */
public class UmdpHttpUtil {

	public static String post(String url, String nvp) {
		try {
			return new String(HttpUtils.post(url, nvp, "application/x-www-form-urlencoded; charset=UTF-8"), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
