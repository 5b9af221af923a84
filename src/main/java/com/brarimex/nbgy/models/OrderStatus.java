/*
 * Status of an order, with an error message, check gate and seat number.
 */
package com.brarimex.nbgy.models;

public class OrderStatus {
	public String Status = "";
	public String EoorMsg = "";
	public String CheckGate = "";
	public String SeatNum = "";
}
