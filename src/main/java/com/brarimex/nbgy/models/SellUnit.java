/*
 * Holds a sell unit's id, name and presale date range, all null until set.
 */
package com.brarimex.nbgy.models;

public class SellUnit {
	public String UnitID;
	public String UnitName;
	public String presellBeginDate;
	public String presellEndDate;
}
