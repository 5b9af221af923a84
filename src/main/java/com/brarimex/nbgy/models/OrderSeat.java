/*
 * One passenger seat in an order, with the child and half flags held as ints that default to 0.
 */
package com.brarimex.nbgy.models;

public class OrderSeat {
	public String IDCard = "";
	public String Name = "";
	public String Mobile = "";
	public String FullPrice = "";
	public String HalfPrice = "";
	public int IsChild = 0;// 是否儿童
	public int IsHalf = 0;// 是否填写全票半票
}
