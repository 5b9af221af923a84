/*
 * Serializable bus search criteria: start and end station names with their ids, the bus date,
 * timeHour and timeSplitMinutes.
 */
package com.brarimex.nbgy.models;

import java.io.Serializable;

public class BusSearcher implements Serializable {
	public String fromStation = "";
	public String fromStationId = "";
	public String toStation = "";
	public String toStationId = "";
	public String busDate = "";
	public String timeHour = "";
	public String timeSplitMinutes = "";
}
