/*
 * Serializable seat type with id, name and note, all empty by default.
 */
package com.brarimex.nbgy.models;

import java.io.Serializable;

public class SeatType implements Serializable
{

	public String id = "";
	public String name ="";
	public String note ="";
	
}
