/*
 * Serializable sell-station record made only of string fields, all empty by default.
 */
package com.brarimex.nbgy.models;

import java.io.Serializable;

public class SellStation implements Serializable {

	public String ID = "";
	public String Name = "";
	public String StationID = "";
	public String StationName = "";
	public String UnitID = "";
	public String UnitName = "";

	public String CityName = "";
	public String CityCode = "";
	public String SaleEnabled = "";
	public String PresellBeginDate = "";
	public String PresellEndDate = "";
	public String CheckTicketEnabled = "";
	public String CheckTicketNote = "";

	/**
	 * Returns a new station whose UnitID is uId and whose other fields all stay "".
	 */
	public static SellStation getEmptySellStation(String uId) {
		SellStation station = new SellStation();
		station.UnitID = uId;
		return station;
	}
}
