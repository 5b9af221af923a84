/*
 * Holds a single day count that defaults to 5.
 */
package com.brarimex.nbgy.models;

public class UserCanSaleDays {
	public int userCanSaleDay = 5;

}
