package com.brarimex.nbgy.unionpay.utils;

/**
 * UnionPay settings: the "pay_result" values of the payment control and the trade gateway.
 */
public class UmdpConfig {
	public static final String R_SUCCESS = "success";
	public static final String R_FAIL = "fail";
	public static final String R_CANCEL = "cancel";

	public static final String TRADE_URL = "http://upay.example/gateway/merchant/trade";
	public static final String MER_ID = "898340149000001";
	public static final String MER_KEY = "upay-merchant-key";
	public static final String VERSION = "1.0.0";
	public static final String CHARSET = "UTF-8";
	public static final String CURRENCY = "156";
}
