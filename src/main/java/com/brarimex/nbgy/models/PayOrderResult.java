/*
 * Holds a payment reply's result code and error message, both empty by default.
 */
package com.brarimex.nbgy.models;

/**
 * 支付结果
 */
public class PayOrderResult {
	public String ResultCode = "";
	public String ErrorMsg = "";
}
