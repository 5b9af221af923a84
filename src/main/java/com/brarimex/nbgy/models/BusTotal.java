/*
 * Result of a bus count: the total and an error message.
 */
package com.brarimex.nbgy.models;

public class BusTotal {
	public int total = 0;
	public String errorMsg = "";
}
