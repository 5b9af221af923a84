/*
 * Serializable order request: bus, date, start and end stations, seat type, the buyer's ID card
 * and phone, and counts and prices of full, half and child tickets.
 */
package com.brarimex.nbgy.models;

import java.io.Serializable;

public class MakeOrder implements Serializable {
	public String busdate = "";
	public String busid = "";
	public String startStationID = "";
	public String endStationgID = "";
	public String seatTypeID = "";
	public String IDCard = "";
	public String Telphone = "";

	public int fullTicketCount = 0;
	public int halfTicketCount = 0;
	public int childrenCount = 0;
	public double fullTicketPrice = 0;
	public double halfTicketPrice = 0;
}
