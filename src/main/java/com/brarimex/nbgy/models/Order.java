/*
 * Holds one ticket order as strings: identifiers and status, bus and route, ticket counts and
 * prices per category, and passenger contact data. Count and price fields default to "0" and most
 * others to "", while error, busID, busTime, startName, endName, busPrice and buyTime start as
 * null. Both the order number and its pass are cut from orderID.
 */
package com.brarimex.nbgy.models;

import java.io.Serializable;

public class Order implements Serializable{
	public String orderID = "";
	public String orderStatus = "";
	public String orderPass = "";
	public String error;

	// 车次号
	public String busID;
	public String busTime;
	public String startName;
	public String endName;
	public String busPrice;
	public String buyTime;

	public String routerName = "";
	public String typeName = "";
	public String vehicleModel = "";

	/**
	 * Counts and prices are kept as text and start at "0", so a fresh order reads as zero tickets.
	 */
	public String fullTicketCount = "0";
	public String fullTicketPrice = "0";
	public String halfTicketCount = "0";
	public String halfTicketPrice = "0";
	public String childTicketCount = "0";
	public String sellStationID = "";
	public String unitID = "";

	public String idCard = "";
	public String telphone = "";
	
	public String CheckGate = "";
	public String SeatNum = "";
	public String IfReturn = "0";

	public void setOrderStatus(String orderstatus) {
		this.orderStatus = orderstatus;
	}

	// 订单号
	public void setOrderID(String orderid) {
		this.orderID = orderid;
	}
	
	/**
	 * 错误信息
	 * @param error
	 */
	public void setError(String error) {
		this.error = error;
	}
	/**
	 * 车次发车时间
	 * @param bustime
	 */
	public void setBusTime(String bustime) {
		this.busTime = bustime;
	}
	/**
	 * 起点站点名称
	 * @param startname
	 */
	public void setStartName(String startname) {
		this.startName = startname;
	}
	/**
	 * 终点站名称
	 * @param endname
	 */
	public void setEndName(String endname) {
		this.endName = endname;
	}
	/**
	 * 车次
	 * @param busid
	 */
	public void setBusID(String busid) {
		this.busID = busid;
	}
	/**
	 * 车次标准票价
	 */
	public void setBusPrice(String busprice) {
		this.busPrice = busprice;
	}
	/**
	 * 购票时间
	 * @param buytime
	 */
	public void setBuyTime(String buytime) {
		this.buyTime = buytime;
	}

	/**
	 * @return the OrderID
	 */
	public String getOrderID() {
		return this.orderID;
	}
	/**
	 * @return the OrderStatus
	 */
	public String getOrderStatus() {
		return this.orderStatus;
	}
	
	/**
	 * @return the Orderid  订单号
	 */
	public String getOrderid() {
		// Drops the last six characters of orderID, so "ABC123456789" gives "ABC123". An orderID
		// shorter than six characters, including the default "", makes substring throw
		// StringIndexOutOfBoundsException.
		return this.orderID.substring(0, this.orderID.length() - 6);
	}

	/**
	 * @return the OrderPass 订单号后6位
	 */
	public String getOrderPass() {
		// Returns the last six characters, read from orderID rather than the orderPass field, so
		// "ABC123456789" gives "456789"; the same short-length exception applies.
		return this.orderID.substring(this.orderID.length() - 6, this.orderID.length());
	}
	
	/**
	 * 错误信息
	 */
	public String getError() {
		return this.error;
	}
	/**
	 * 车次发车时间
	 */
	public String getBusTime() {
		return this.busTime;
	}
	/**
	 * 起点站点名称
	 */
	public String getStartName() {
		return this.startName;
	}
	/**
	 * 终点站名称
	 */
	public String getEndName() {
		return this.endName;
	}
	/**
	 * 车次
	 */
	public String getBusID() {
		return this.busID;
	}
	/**
	 * 车次标准票价
	 */
	public String getBusPrice() {
		return this.busPrice;
	}
	/**
	 * 购票时间
	 */
	public String GetBuyTime() {
		return this.buyTime;
	}
}
