/*
 * Describes one payment bank: its type, enabled flag, note, P1, P2 and OrderID.
 */
package com.brarimex.nbgy.models;

public class BankType {
	public String BankType = "";
	public String Enabled = "";
	public String Note = "";
	public String P1 = "";
	public String P2 = "";
	public int OrderID = 0;
}
